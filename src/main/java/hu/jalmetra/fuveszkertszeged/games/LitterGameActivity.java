/*
 * Runs a timed sorting game in which the player drags five litter items along a path. The path has
 * two horizontal lanes joined by a drop at a marker column, then five bin columns leading down
 * from the lower lane. Layout math waits until the window first gains focus, when views are
 * measured: newGame derives lane heights and column x values, places items, bins and check marks,
 * and starts a one-second Timer whose ticks are posted to the UI thread. Touches go to a
 * GestureDetector, whose onDown picks an item and onScroll moves it while snapping it to lanes and
 * columns. When every item has dropped past the path bottom, results are marked, the timer stops
 * and a dialog offers another game or leaving.
 */
package hu.jalmetra.fuveszkertszeged.games;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lane and column fields are valid only after newGame has run, and every touch handler reads them.
 */
public class LitterGameActivity extends Activity
{
    //region Members
    private GestureDetector gd;
    /**
     * Device width at index 0 and height at index 1, read once in onCreate; only index 0 is read,
     * to center the logo.
     */
    int[] screen;
    private FrameLayout fl;
    private View vPaper, vBanana, vMetal, vPet, vGlass, vPath, vPaperBin, vCompostBin, vMetalBin, vPetBin, vGlassBin, vMarker;
    private ImageView ivCheckPaper, ivCheckCompost, ivCheckPet, ivCheckMetal, ivCheckGlass, ivLogo, ivBack;

    private TextView tvHelp, tvTime;

    /**
     * Both are rebuilt by initTimer for each game, because a cancelled java.util.Timer cannot
     * schedule tasks again.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * time is the tick-counted elapsed milliseconds shown live; start is the wall-clock time taken
     * in newGame, used for the final time in the dialog.
     */
    private long time, start;
    private String sTime;

    /**
     * Set when all items are finished; the focus handler also requires a null timer, so after the
     * first game focus changes never start one.
     */
    private boolean endGame;

    /**
     * Item chosen by the last onDown, or null when that touch hit no item; onScroll moves only
     * this one.
     */
    Litter activeLitter;
    Litter litterPaper, litterBanana, litterMetal, litterPet, litterGlass;

    /**
     * Frame-relative y values: height1 is the top lane at the top of the path view, height2 the
     * lower lane at 72.1% of the path height, height3 the path bottom where a drop finishes.
     */
    int height1, height2, height3;
    /**
     * Screen x values: width1, width2, width4, width5 and width6 are the bin columns at 0, 1/4,
     * 1/2, 3/4 and all of the path width; width3 is the marker column halfway between width2 and
     * width4.
     */
    int width1, width2, width3, width4, width5, width6;

    boolean gotcha = false;

    /**
     * Screen position of the game area, refreshed by initDimensions and initLitters; index 1 turns
     * screen y into frame y.
     */
    int [] flLoc = new int[2];
    //endregion

    //region on**() methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // remove title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Force mode to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The content view is set only after the no-title feature is requested, which Android
        // requires before content is added.
        setContentView(R.layout.activity_litter_game);

        // Every touch event except ACTION_UP reaches this detector through onTouchEvent.
        gd = new GestureDetector(this, new GestureListener());

        // Get device dimensions
        screen = new int[] { ApplicationContext.getDeviceWidth(), ApplicationContext.getDeviceHeight() };

        // Label prefix reused on every timer tick.
        sTime = getString(R.string.your_time);

        // Views are only looked up here; their positions are set later in initLitters, once they
        // have been measured.
        fl = (FrameLayout) findViewById(R.id.fl_game);
        vPaper = findViewById(R.id.v_paper);
        vBanana = findViewById(R.id.v_banana);
        vMetal = findViewById(R.id.v_metal);
        vPet = findViewById(R.id.v_pet);
        vGlass = findViewById(R.id.v_glass);
        vPath = findViewById(R.id.v_path);
        vPaperBin = findViewById(R.id.v_bin_paper);
        vCompostBin = findViewById(R.id.v_bin_compost);
        vMetalBin = findViewById(R.id.v_bin_metal);
        vPetBin = findViewById(R.id.v_bin_pet);
        vGlassBin = findViewById(R.id.v_bin_glass);

        vMarker = findViewById(R.id.v_marker);

        ivCheckPaper = (ImageView) findViewById(R.id.iv_check_paper);
        ivCheckCompost = (ImageView) findViewById(R.id.iv_check_compost);
        ivCheckPet = (ImageView) findViewById(R.id.iv_check_pet);
        ivCheckMetal = (ImageView) findViewById(R.id.iv_check_metal);
        ivCheckGlass = (ImageView) findViewById(R.id.iv_check_glass);

        tvHelp = (TextView) findViewById(R.id.tv_help);
        tvTime = (TextView) findViewById(R.id.tv_time);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);

        // The back image leaves the game; onDestroy then cancels any running timer.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Lifting the finger clears the active item's gotcha flag, so later scrolls leave it in place
     * until a new onDown grabs it; the up event itself is not passed to the detector. Every other
     * event goes to the GestureDetector, which calls onDown and onScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean result = false;

        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            if (activeLitter != null)
            {
                activeLitter.gotcha = false;
            }
            result = true;
        }
        else
        {
            result = gd.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Runs on every focus change: the logo is centered horizontally and its bottom aligned with
     * the game area's bottom, using the frame offset last stored in flLoc.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        ivLogo.setX((screen[0] - ivLogo.getMeasuredWidth()) / 2);
        ivLogo.setY(flLoc[1] + fl.getMeasuredHeight() - ivLogo.getMeasuredHeight());

        // The first game starts when the window first gains focus; later focus changes keep it.
        if (hasFocus && !endGame && timer == null)
        {
            // Views are measured by the time focus arrives, so the layout math in newGame sees
            // real sizes.
            newGame();
        }
    }
    //endregion

    //region Init
    private void initDimensions()
    {
        // Derives lanes and columns from the path view's measured size and screen position.
        // Example: path at screen x 40, frame-relative top 100, 800 by 1000 px gives width1=40,
        // width2=240, width4=440, width5=640, width6=840, width3=340, height1=100, height2=821,
        // height3=1100.
        int[] loc = new int[2];

        fl.getLocationOnScreen(flLoc);
        vPath.getLocationOnScreen(loc);

        height1 = loc[1] - flLoc[1];
        height2 = (int) (height1 + vPath.getMeasuredHeight() * 0.721);
        height3 = height1 + vPath.getMeasuredHeight();

        width1 = loc[0];
        width2 = loc[0] + vPath.getMeasuredWidth() / 4;
        width4 = loc[0] + vPath.getMeasuredWidth() / 2;
        // Integer division runs before the multiply: an 802 px path gives 802/4*3 = 600, not 601.
        width5 = loc[0] + vPath.getMeasuredWidth() / 4 * 3;
        width6 = loc[0] + vPath.getMeasuredWidth();

        // marker
        width3 = width2 + (width4 - width2) / 2;
    }

    /**
     * Places the five items on the top lane, paper and banana from the left end and metal, PET and
     * glass from the right end, with y set to height1 minus half the paper item's height. It then
     * puts the bins below the path and the check marks at height3 on the five columns, and resets
     * every mark.
     */
    private void initLitters()
    {
        litterPaper = new Litter();
        litterPaper.setView(vPaper);
        litterPaper.gotcha = false;
        litterPaper.type = Litter.TYPE_PAPER;

        litterPaper.setX(width1);
        litterPaper.setY(height1 - litterPaper.getHeight() / 2);

        litterBanana = new Litter();
        litterBanana.setView(vBanana);
        litterBanana.gotcha = false;
        litterBanana.type = Litter.TYPE_COMPOST;

        litterBanana.setX(litterPaper.getX() + litterPaper.getWidth());
        litterBanana.setY(height1 - litterPaper.getHeight() / 2);

        litterMetal = new Litter();
        litterMetal.setView(vMetal);
        litterMetal.gotcha = false;
        litterMetal.type = Litter.TYPE_METAL;

        litterMetal.setX(width6 - litterMetal.getWidth());
        litterMetal.setY(height1 - litterPaper.getHeight() / 2);

        litterPet = new Litter();
        litterPet.setView(vPet);
        litterPet.gotcha = false;
        litterPet.type = Litter.TYPE_PET;

        // PET and glass are chained leftward from metal, each placed one item width left of the
        // previous one.
        litterPet.setX(litterMetal.getX() - litterPet.getWidth());
        litterPet.setY(height1 - litterPaper.getHeight() / 2);

        litterGlass = new Litter();
        litterGlass.setView(vGlass);
        litterGlass.gotcha = false;
        litterGlass.type = Litter.TYPE_GLASS;

        litterGlass.setX(litterPet.getX() - litterGlass.getWidth());
        litterGlass.setY(height1 - litterPaper.getHeight() / 2);

        int[] loc = new int[2];

        fl.getLocationOnScreen(flLoc);
        vPath.getLocationOnScreen(loc);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vPath.getLayoutParams();
        int topMargin = params.topMargin;

        // Bins go at the path's bottom, its measured height plus its top margin, in frame
        // coordinates.
        vPaperBin.setY(vPath.getMeasuredHeight() + topMargin);
        vCompostBin.setY(vPath.getMeasuredHeight() + topMargin);
        vPetBin.setY(vPath.getMeasuredHeight() + topMargin);
        vMetalBin.setY(vPath.getMeasuredHeight() + topMargin);
        vGlassBin.setY(vPath.getMeasuredHeight() + topMargin);

        // Bin columns mirror isCorrect: metal at width1, glass at width2, PET at width4, paper at
        // width5, compost at width6.
        vMetalBin.setX(width1 - vPaperBin.getMeasuredWidth() / 2);
        vGlassBin.setX(width2 - vCompostBin.getMeasuredWidth() / 2);
        vPetBin.setX(width4 - vPetBin.getMeasuredWidth() / 2);
        vPaperBin.setX(width5 - vMetalBin.getMeasuredWidth() / 2);
        vCompostBin.setX(width6 - vGlassBin.getMeasuredWidth() / 2);

        // The marker's top sits on the top lane; its x is left to the layout.
        vMarker.setY(height1);

        // Check marks sit at height3 on the same columns as the bins, one per bin type.
        ivCheckMetal.setX(width1 - ivCheckMetal.getMeasuredWidth() / 2);
        ivCheckMetal.setY(height3);

        ivCheckGlass.setX(width2 - ivCheckGlass.getMeasuredWidth() / 2);
        ivCheckGlass.setY(height3);

        ivCheckPet.setX(width4 - ivCheckPet.getMeasuredWidth() / 2);
        ivCheckPet.setY(height3);

        ivCheckPaper.setX(width5 - ivCheckPaper.getMeasuredWidth() / 2);
        ivCheckPaper.setY(height3);

        ivCheckCompost.setX(width6 - ivCheckCompost.getMeasuredWidth() / 2);
        ivCheckCompost.setY(height3);

        // Each mark starts hidden and showing failure; checkResult reveals all of them but
        // switches only the correct ones, so a new game must reset them here.
        ivCheckPaper.setVisibility(View.INVISIBLE);
        ivCheckPaper.setImageResource(R.drawable.ic_failed);
        ivCheckCompost.setVisibility(View.INVISIBLE);
        ivCheckCompost.setImageResource(R.drawable.ic_failed);
        ivCheckMetal.setVisibility(View.INVISIBLE);
        ivCheckMetal.setImageResource(R.drawable.ic_failed);
        ivCheckPet.setVisibility(View.INVISIBLE);
        ivCheckPet.setImageResource(R.drawable.ic_failed);
        ivCheckGlass.setVisibility(View.INVISIBLE);
        ivCheckGlass.setImageResource(R.drawable.ic_failed);
    }

    /**
     * The task runs on the Timer's background thread: it adds one second to time and posts
     * updateTimer to the UI thread, because views may only be changed there.
     */
    private void initTimer()
    {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run()
            {
                time += 1000;

                LitterGameActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTimer();
                    }
                });
            }
        };
    }
    //region Timer
    private void updateTimer()
    {
        // Splits the tick count into minutes and seconds; e.g. time=125000 gives min=2 and
        // sec=(125000-120000)/1000=5, shown as 02:05 after the label.
        int min;
        int sec;

        min = (int) (time / 1000 / 60);
        sec = (int) ((time - min * 1000 * 60 ) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", min) + ":" + String.format("%02d", sec));
    }
    //endregion

    //endregion

    //region New Game
    private void newGame()
    {
        // Order matters: initDimensions fills the lane and column values that initLitters uses to
        // place everything, and the timer starts last. The dialog's onSend also calls this to
        // replay.
        start = System.currentTimeMillis();
        // The count restarts at zero, but the label keeps its old text until the first tick one
        // second later.
        time = 0;
        initDimensions();
        initLitters();
        startTimer();
    }
    //endregion

    //region Show Completed Dialog
    private void showCompletedDialog(int correctCount)
    {
        // Final time comes from the wall clock since start, not from the tick counter, so it also
        // counts the part of a second no tick covered; e.g. 83500 ms gives min=1, sec=23, shown as
        // 01:23.
        int min;
        int sec;

        long fullTime = System.currentTimeMillis() - start;
        min = (int) (fullTime / 60000);
        sec = (int) ((fullTime - min * 1000 * 60) / 1000);

        // onSend replays inside this same activity; onNegativeButtonClicked closes it.
        BaseDialog mCompletedDialog = new BaseDialog(this,
                getString(R.string.new_game),
                getString(R.string.new_game),
                getString(R.string.share))
        {
            @Override
            public void onSend()
            {
                newGame();
            }

            @Override
            public void onNegativeButtonClicked()
            {
                LitterGameActivity.this.finish();
            }
        };
        // Only a full score of five gets the success text; any other count gets the failed text,
        // both with the mm:ss time.
        mCompletedDialog.setQuestion(correctCount == 5 ?
                getString(R.string.litter_success, String.format("%02d", min) + ":" + String.format("%02d", sec)) :
                getString(R.string.litter_failed, String.format("%02d", min) + ":" + String.format("%02d", sec)));
        // Not cancelable, so the player must pick one of the dialog's actions.
        mCompletedDialog.setCancelable(false);

        // Gravity TOP places the dialog at the top of the screen.
        Window window = mCompletedDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);

        mCompletedDialog.show();
    }
    //endregion

    @Override
    protected void onDestroy()
    {
        // Cancels the timer so its thread stops posting updates once the activity is gone; timer
        // is null if no game ever started.
        super.onDestroy();
        if (timer != null)
        {
            timer.cancel();
        }
    }

    //region Timer methods
    private void startTimer()
    {
        // a previous game's timer would otherwise keep adding to the time
        if (timer != null)
        {
            timer.cancel();
        }
        initTimer();
        // First tick after one second, then one every second.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Cancels without clearing the field, so timer stays non-null afterwards; it assumes
     * startTimer has already run.
     */
    private void stopTimer()
    {
        timer.cancel();
    }
    //endregion

    //region private methods
    private boolean contains(View view, int x, int y)
    {
        // Hit test in screen coordinates, matching the raw touch coordinates from onDown; the
        // rectangle includes its left and top edges and excludes its right and bottom edges.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        Rect bounds = new Rect(loc[0], loc[1], loc[0] + view.getMeasuredWidth(), loc[1] + view.getMeasuredHeight());

        if (bounds.contains(x, y))
        {
            return true;
        }
        return false;
    }
    //endregion

    //region private Litter methods
    private Litter getActiveLitter(int x, int y)
    {
        // Where items overlap, the first match in this fixed order wins: banana, paper, PET,
        // glass, metal. Finished items are still returned; onScroll then leaves them alone.
        if (contains(litterBanana.getView(), x, y))
            return litterBanana;
        if (contains(litterPaper.getView(), x, y))
            return litterPaper;
        if (contains(litterPet.getView(), x, y))
            return litterPet;
        if (contains(litterGlass.getView(), x, y))
            return litterGlass;
        if (contains(litterMetal.getView(), x, y))
            return litterMetal;

        return null;
    }

    /**
     * True only when all five items have dropped past height3; checked after each finish to end
     * the game.
     */
    private boolean allFinished()
    {
        return litterBanana.finished && litterGlass.finished && litterMetal.finished && litterPaper.finished && litterPet.finished;
    }

    /**
     * Reveals every mark, switches the mark of each correctly sorted item to the correct image and
     * returns how many there were, from 0 to 5.
     */
    private int checkResult()
    {
        int count = 0;

        ivCheckMetal.setVisibility(ImageView.VISIBLE);
        ivCheckGlass.setVisibility(ImageView.VISIBLE);
        ivCheckPet.setVisibility(ImageView.VISIBLE);
        ivCheckPaper.setVisibility(ImageView.VISIBLE);
        ivCheckCompost.setVisibility(ImageView.VISIBLE);

        if (litterPaper.correct)
        {
            ivCheckPaper.setImageResource(R.drawable.ic_correct);
            count += 1;
        }
        if (litterBanana.correct)
        {
            ivCheckCompost.setImageResource(R.drawable.ic_correct);
            count += 1;
        }
        if (litterPet.correct)
        {
            ivCheckPet.setImageResource(R.drawable.ic_correct);
            count += 1;
        }
        if (litterGlass.correct)
        {
            ivCheckGlass.setImageResource(R.drawable.ic_correct);
            count += 1;
        }
        if (litterMetal.correct)
        {
            ivCheckMetal.setImageResource(R.drawable.ic_correct);
            count += 1;
        }
        return count;
    }

    /**
     * Judges a finished item by matching its x exactly against the snapped x of the one column its
     * type belongs to. Exact equality works because onScroll sets x to that column minus half the
     * item width on entering it, and moves inside a column change only y. Example: a PET item 60
     * px wide in column width4=440 has x=410 and passes; the same x with type glass fails.
     */
    private boolean isCorrect()
    {
        if (activeLitter != null && activeLitter.finished)
        {
            // metal is ok
            if (activeLitter.getX() == width1 - activeLitter.getWidth() / 2 && activeLitter.type == Litter.TYPE_METAL)
            {
                return true;
            }
            // glass is ok
            else if (activeLitter.getX() == width2 - activeLitter.getWidth() / 2 && activeLitter.type == Litter.TYPE_GLASS)
            {
                return true;
            }

            // pet is ok
            else if (activeLitter.getX() == width4 - activeLitter.getWidth() / 2 && activeLitter.type == Litter.TYPE_PET)
            {
                return true;
            }

            // paper is ok
            else if (activeLitter.getX() == width5 - activeLitter.getWidth() / 2 && activeLitter.type == Litter.TYPE_PAPER)
            {
                return true;
            }

            // compost is ok
            else if (activeLitter.getX() == width6 - activeLitter.getWidth() / 2 && activeLitter.type == Litter.TYPE_COMPOST)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns detector callbacks into picking and moving items; both return true so the detector
     * keeps reporting the gesture.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // raw screen coordinates, matching getLocationOnScreen()
            int x = (int) e.getRawX();
            // Raw coordinates are truncated to ints for the pixel hit test.
            int y = (int) e.getRawY();

            activeLitter = getActiveLitter(x, y);

            if (activeLitter != null)
            {
                activeLitter.gotcha = true;
            }
            return true;
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so subtracting
         * them moves the item with the finger. The item's y picks the segment: on a lane only x
         * changes, between lanes or in a column only y changes, and a lane can be left only inside
         * a column window, where x snaps to that column.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (activeLitter != null && activeLitter.gotcha && !activeLitter.finished)
            {
                // Lane tests compare y with the lane minus half the item height, the same value
                // every lane setY below writes.
                int litterY = activeLitter.getY();
                // height1
                if (litterY == height1 - activeLitter.getHeight() / 2)
                {
                    // On the top lane x follows the finger; the only way down is the marker
                    // column.
                    activeLitter.setX(activeLitter.getX() - (int) distanceX);
                    // marker
                    if (activeLitter.getX() > width3 - activeLitter.getWidth() / 2 && activeLitter.getX() < width3)
                    {
                        // mostly horizontal scroll
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            // The window is x strictly between width3 minus half the item width
                            // and width3; with width 60 and width3=340 that is 311 to 339, so one
                            // scroll step larger than the window carries the item past it.
                            activeLitter.setY(height1 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            // A mostly vertical move may go down but never above the lane, and x
                            // snaps to width3 minus half the width.
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height1 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width3 - activeLitter.getWidth() / 2);
                        }
                    }
                }
                // height1 < litterY < height2
                else if (litterY > height1 - activeLitter.getHeight() / 2 && litterY < height2 - activeLitter.getHeight() / 2)
                {
                    // Between the lanes only y moves, never above the top lane here and, below,
                    // never past the lower lane, so the item lands on exactly the lane values the
                    // equality tests expect.
                    activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height1 - activeLitter.getHeight() / 2));

                    if (activeLitter.getY() > height2 - activeLitter.getHeight() / 2)
                        activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                }

                // hit height2
                else if (litterY == height2 - activeLitter.getHeight() / 2)
                {
                    // On the lower lane x moves again and five bin windows, then the marker
                    // window, are checked in order; the first one containing x is used.
                    activeLitter.setX(activeLitter.getX() - (int) distanceX);
                    // bin at width1
                    if (activeLitter.getX() > width1 - activeLitter.getWidth() / 2 && activeLitter.getX() < width1)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            // In a bin column the max lets the item move only downward from the
                            // lane, and x snaps onto the column.
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width1 - activeLitter.getWidth() / 2);
                        }
                    }
                    // bin at width2
                    else if (activeLitter.getX() > width2 - activeLitter.getWidth() / 2 && activeLitter.getX() < width2)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width2 - activeLitter.getWidth() / 2);
                        }
                    }
                    // bin at width4
                    else if (activeLitter.getX() > width4 - activeLitter.getWidth() / 2 && activeLitter.getX() < width4)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width4 - activeLitter.getWidth() / 2);
                        }
                    }
                    // bin at width5
                    else if (activeLitter.getX() > width5 - activeLitter.getWidth() / 2 && activeLitter.getX() < width5)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width5 - activeLitter.getWidth() / 2);
                        }
                    }
                    // bin at width6
                    else if (activeLitter.getX() > width6 - activeLitter.getWidth() / 2 && activeLitter.getX() < width6)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            activeLitter.setY(Math.max(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width6 - activeLitter.getWidth() / 2);
                        }
                    }
                    // marker
                    else if (activeLitter.getX() > width3 - activeLitter.getWidth() / 2 && activeLitter.getX() < width3)
                    {
                        if (Math.abs(distanceX) > Math.abs(distanceY))
                        {
                            activeLitter.setY(height2 - activeLitter.getHeight() / 2);
                        }
                        else
                        {
                            // At the marker the min lets the item move only up toward the top
                            // lane, never down into a bin from here.
                            activeLitter.setY(Math.min(activeLitter.getY() - (int) distanceY, height2 - activeLitter.getHeight() / 2));
                            activeLitter.setX(width3 - activeLitter.getWidth() / 2);
                        }
                    }
                }

                // below height2, down to height3
                else if (litterY > height2 - activeLitter.getHeight() / 2)
                {
                    // Inside a bin column only y changes; it may climb back to the lower lane but
                    // not above it.
                    activeLitter.setY(activeLitter.getY() - (int) distanceY);

                    if (activeLitter.getY() < height2 - activeLitter.getHeight() / 2)
                        activeLitter.setY(height2 - activeLitter.getHeight() / 2);

                    if (activeLitter.getY() > height3)
                    {
                        // Passing height3 pins the item there and finishes it; finished must be
                        // set before isCorrect, which returns false for unfinished items.
                        activeLitter.setY(height3);
                        activeLitter.finished = true;
                        activeLitter.correct = isCorrect();

                        // The last drop ends the game: marks are shown, the timer stops, endGame
                        // is set and the dialog opens with the score.
                        if (allFinished())
                        {
                            int correctCount = checkResult();
                            stopTimer();
                            endGame = true;
                            showCompletedDialog(correctCount);
                        }
                    }
                }
            }
            // The scroll is consumed even when no item moved.
            return true;
        }
    }
    //endregion
}
