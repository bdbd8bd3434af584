/*
 * Runs a timed picture-pairing round. A left column of fixed images stays ordered by each item's
 * order value, and the player drags images in a right column to swap them into matching rows.
 * onCreate loads one randomly chosen item set, builds the control bar and the board, then starts a
 * one-second countdown on a Timer thread that reports back through the UI thread; the volatile
 * pause flag and the remaining time are the state shared between those threads. The tvs array
 * mirrors the on-screen order of the draggable views, because evaluation reads their tags in that
 * order and scores all-or-nothing. The completion, timeout and quit dialogs each write a GameState
 * entry to Prefs when confirmed and finish with RESULT_OK.
 */
package hu.jalmetra.fuveszkertszeged.Activity.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.SpinnerTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.InfoDialog;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PairingPictureGameActivity extends Activity {
    /**
     * Scale factor for a picked-up image, so it grows by ten percent while held and returns to 1
     * on release.
     */
    public static final float GRAB_ZOOM = 1.1f;
    /**
     * Length in milliseconds of the slide that moves swapped or returned images into place.
     */
    public static final int SWAP_DURATION = 200;

    private int gameLevelId;
    private int gameId;
    private String lang;
    private TaskItemPairText taskItem;
    /**
     * The player's final right-column order, filled from the view tags by getScore and read by
     * showQuiz after evaluation.
     */
    private List<TaskItemPairText.OrderItem> myOrder;
    /**
     * Fixed left-column views by row; indexes run from 0 to the item count minus one.
     */
    private TextView[] tvsfix;
    /**
     * Draggable right-column views; swapInArray keeps each slot equal to the view shown in that
     * row, which is the order getScore checks.
     */
    private TextView[] tvs;
    private GameTask task;
    private List<TaskItemPairText> taskItems;
    /**
     * Square image side, 40 percent of the screen width; on a 720 px wide screen this is 288 px.
     */
    private final int ITEM_WIDTH = (int) (0.4 * ApplicationContext.getScreenDimension()[0]);
    private final int ITEM_HEIGHT = ApplicationContext.getScreenDimension()[0] / 9;
    /**
     * Spacing used for padding and margins, one sixtieth of the screen width, so 12 px on a 720 px
     * screen.
     */
    private final int MARGIN = ApplicationContext.getScreenDimension()[0] / 60;

    private TextView tvQuestion;
    private RelativeLayout rlContainer;
    private RelativeLayout rlButtons;
    private Timer timer;
    private TimerTask timerTask;
    private TextView tvTime;
    private TextView tvEvaluate;

    /**
     * Written on the UI thread and read by the Timer thread, hence volatile; while it is true each
     * tick is skipped and the countdown holds.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Remaining time, decremented by 1000 on each unpaused tick.
     */
    private volatile long time; //ms
    private GameItem gameItem;
    private Integer[] answerItem;
    /**
     * One flag per row, set by getScore where the row holds the right image; showQuiz uses it to
     * pick the tick or cross icon.
     */
    private boolean[] correctAnswers;
    private TextView tvTarget;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    /**
     * Last raw touch point of a drag; 0 means there is no point yet, so the next move starts from
     * the current position.
     */
    private float lastX;
    private float lastY;
    /**
     * Screen y of the board's top as if unscrolled, subtracted from touch y to get board-relative
     * positions.
     */
    private float headerHeight;
    private LinearLayout[] lls;
    private String sTime;
    /**
     * Where the held image sat when it was picked up, used to send it back or to place its swap
     * partner there.
     */
    private int grabX;
    private int grabY;
    private TextView tvGrab;
    /**
     * Switches the evaluate button from scoring to leaving, and switches showQuiz from the drag
     * board to the result rows.
     */
    private boolean evaluated = false;
    private int score;
    /**
     * Timestamps in ms; the elapsed time shown at the end is gameEndTime minus start.
     */
    private long gameEndTime;
    private long start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_order_game);
        sTime = getString(R.string.your_time);
        // The order matters: getQuiz loads the task and sizes the view arrays, initBoard reads the
        // task and gameItem, showQuiz fills the arrays, and start reads gameItem again.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        // For type 2 items with HTML, the intro dialog opens at once with the countdown paused.
        // Either way of closing it unpauses and resets start, so the time shown at the end leaves
        // out the reading time.
        if (gameItem.getTypeId() == 2) {
            GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String html = item.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(html)) {
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, html, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                dialog.setButtonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    /**
     * Sizes the bar from the board art, then places the info, help, timer and evaluate controls on
     * it at fractions of the art's size.
     */
    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        int screenWidth = ApplicationContext.getScreenDimension()[0];

        int targetWidth = screenWidth;
        // Keeps the art's aspect ratio at full screen width; a 1080 x 360 bitmap on a 720 px
        // screen becomes 720 x 240.
        int targetHeight = (int) (h * targetWidth / (float) w);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, false);

        int height = scaledBitmap.getHeight();

        // Control sizes follow the scaled art: in that 720 x 240 example each button is 120 px
        // wide and 128 px high.
        int buttonWidth = (int) (screenWidth * 0.1667);
        int buttonHeight = (int) (height * 0.5357);


        // The cast requires rl_buttons to sit inside a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        lp.width = screenWidth;
        lp.height = scaledBitmap.getHeight();
        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), scaledBitmap));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);

        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));

        // The added views get no RelativeLayout rules, so each starts at the bar's top-left corner
        // and only its translation places it.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(lp2);
        // Centres the clock horizontally: with a 720 px screen and 120 px buttons it moves 300 px
        // right.
        tvTime.setTranslationX((screenWidth - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 3);

        tvEvaluate = new TextView(this);
        lp2 = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(lp2);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(0.0657f * screenWidth);
        tvEvaluate.setTranslationY(0.0255f * height);

        tvTaskDescription = new TextView(this);
        lp2 = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(lp2);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(0.5009f * screenWidth);
        tvTaskDescription.setTranslationY(0.4413f * height);

        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        String description = "";
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        if (gameType != null && gameType.getDescription() != null)
            description += gameType.getDescription();
        // The help button gets text and a listener only for a game type with a non-empty
        // description; otherwise it is made invisible but keeps its slot.
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText(R.string.help3);
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } else {
            tvTaskDescription.setVisibility(View.INVISIBLE);
        }

        tvInfo = new TextView(this);
        lp2 = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(lp2);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(screenWidth * 0.675f);
        tvInfo.setTranslationY(0.4413f * height);

        // Only types 2 and 3 get an info label and listener, and only when the item has HTML; for
        // any other type the button keeps its background with no text or listener.
        switch (gameItem.getTypeId()) {
            case 2:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String html = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(html)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });

                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                html = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(html)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                break;
        }

        // Added in this order, so later views draw above earlier ones where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getHeaderHeight();
    }

    /**
     * Reads the level, game, task and game item ids from the intent extras, each defaulting to 0,
     * and loads the task with them.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        taskItems = (List<TaskItemPairText>) task.getTaskItems();

        // Picks one item set at random; an empty list makes nextInt throw
        // IllegalArgumentException.
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));

        // All per-row arrays take the item count as their length.
        tvsfix = new TextView[taskItem.getItems().size()];
        tvs = new TextView[taskItem.getItems().size()];
        lls = new LinearLayout[taskItem.getItems().size()];
        correctAnswers = new boolean[taskItem.getItems().size()];

        // Shuffles the item list in place; the draggable column, the fixed-column lookups and
        // getScore all read this same list.
        shuffleAnswers();


        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);


        // answerItem[order - 1] holds the position of that item in the shuffled list
        answerItem = new Integer[taskItem.getItems().size()];
        // Expects the orders to be exactly 1 to n. With shuffled orders 3, 1, 2 this gives
        // answerItem 1, 2, 0; an order above n throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < taskItem.getItems().size(); i++) {
            answerItem[taskItem.getItems().get(i).getOrder() - 1] = i;
        }

    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getItems());
    }

    private void initUI() {
        initBoard();

        tvQuestion = (TextView) findViewById(R.id.tv_question);
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        // The scroll view's offset is read by the touch code and by getHeaderHeight to map touches
        // onto the board.
        customScrollView = (ScrollView) findViewById(R.id.custom_scrollview);
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

        // Runs after initBoard, which creates the evaluate button this sets up.
        showEvaluateButton();
    }

    /**
     * One listener serves both phases: before evaluation it stops the clock and scores, and after
     * it opens the summary dialog.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    private void getHeaderHeight() {
        int[] location = new int[2];
        // getLocationOnScreen gives the container's current top, which moves up as the scroll view
        // scrolls; a top at 300 with a scroll of 100 gives 400.
        rlContainer.getLocationOnScreen(location);
        // The edge as it is with the board not scrolled; the touch code adds the scroll itself.
        headerHeight = location[1] + customScrollView.getScrollY();
    }

    private ScrollView customScrollView;
    private ImageView ivQuit;


    /**
     * Rebuilds the board from scratch on each call, so it can switch from the drag board to the
     * result rows after evaluate.
     */
    private void showQuiz() {
        rlContainer.removeAllViews();
        tvQuestion.setText(taskItem.getQuestion());

        if (!evaluated) {
            // Row i pairs the item whose order is i+1 on the left with shuffled item i on the
            // right; with shuffled orders 3, 1, 2, row 0 shows order 1's fixed image beside order
            // 3's draggable one.
            for (int i = 0; i < taskItem.getItems().size(); i++) {
                int index = 0;
                // The scan keeps the last match; if no item has order i+1, index stays 0.
                for (int k = 0; k < taskItem.getItems().size(); k++) {
                    if (taskItem.getItems().get(k).getOrder() == i + 1) {
                        index = k;
                    }
                }

                TextView fix = getFixElement(taskItem.getItems().get(index), i);
                rlContainer.addView(fix);
                tvsfix[i] = fix;
                final TextView tv = getElement(taskItem.getItems().get(i), i);
                // Only the draggable views get the touch listener; the fixed column never moves.
                tv.setOnTouchListener(touchListener);
                rlContainer.addView(tv);
                tvs[i] = tv;
            }


        } else {
            LinearLayout ll;
            // Each result row shows the expected fixed image, a tick or cross, and the image the
            // player left in that row.
            for (int i = 0; i < myOrder.size(); i++) {
                int index = 0;
                for (int k = 0; k < taskItem.getItems().size(); k++) {
                    if (taskItem.getItems().get(k).getOrder() == i + 1) {
                        index = k;
                    }
                }

                ll = getElementWithCheck(myOrder.get(i), taskItem.getItems().get(index), i);
                // Child 1 is the icon slot because getElementWithCheck adds the fixed image, then
                // the icon, then the player's image.
                ImageView result = (ImageView) ll.getChildAt(1);

                if (correctAnswers[i]) {
                    result.setBackground(getResources().getDrawable(R.drawable.ic_correct));
                } else {
                    result.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                }

                rlContainer.addView(ll);
                lls[i] = ll;
            }
        }


    }

    /**
     * Hit testing uses raw screen coordinates against every draggable, so the view that received
     * the event need not be the one moved.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {

            // Events that arrive during a swap animation are dropped entirely, including the lift
            // that ends a drag.
            if (!isAnimating) {
                float x = motionEvent.getRawX();
                // Adding the scroll offset turns raw y into a position on the unscrolled board,
                // matching how headerHeight is measured.
                float y = motionEvent.getRawY() + customScrollView.getScrollY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the scroll view from taking over the gesture as a scroll while an
                    // image is being dragged.
                    rlContainer.requestDisallowInterceptTouchEvent(true);
                    tvGrab = getGrabbed(x, y);
                    if (tvGrab != null) {
                        // Raised so it draws over the other images as it moves.
                        tvGrab.bringToFront();
                        grabX = (int) tvGrab.getX();
                        grabY = (int) tvGrab.getY();
                        grab(tvGrab);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (tvGrab != null) {
                        // Interception is handed back to the scroll view only when a drag was in
                        // progress.
                        rlContainer.requestDisallowInterceptTouchEvent(false);
                        // When a partner overlaps, the two slide into each other's places and swap
                        // in tvs; otherwise the held image slides back.
                        tvTarget = getNearest(tvGrab);
                        if (tvTarget != null) {
                            move(tvGrab, tvTarget.getX(), tvTarget.getY());
                            move(tvTarget, grabX, grabY);
                            swapInArray(tvGrab, tvTarget);
                        } else {
                            move(tvGrab, grabX, grabY);
                        }
                        release(tvGrab);
                        tvGrab = null;
                        // Zero marks that there is no previous point for the next drag.
                        lastX = 0;
                        lastY = 0;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (tvGrab != null) {
                        // The first move after a press only records the point, so the delta is 0
                        // and the image does not jump.
                        if (lastX == 0) {
                            lastX = x;
                        }

                        if (lastY == 0) {
                            lastY = y;
                        }
                        float deltaX = x - lastX;
                        float deltaY = y - lastY;

                        // Adds the finger's movement since the last event, so the grab offset
                        // inside the image stays the same.
                        tvGrab.setX(tvGrab.getX() + deltaX);
                        tvGrab.setY(tvGrab.getY() + deltaY);

                        lastX = x;
                        lastY = y;
                    }
                }
            }
            // Returning true consumes every event, so this view keeps receiving the rest of the
            // gesture.
            return true;
        }
    };

    /**
     * Builds a left-column square from the item's fixed image file, placed below the previous
     * fixed view.
     */
    private TextView getFixElement(TaskItemPairText.OrderItem orderItem, int id) {
        TextView tv = new TextView(this);
        // Ids start at 1 because RelativeLayout treats an anchor id of 0 as no anchor, which would
        // drop the BELOW rule for the next row.
        tv.setId(id + 1);
        // decodeFile returns null when the file cannot be decoded, which leaves the square without
        // a picture.
        Bitmap bitmap = BitmapFactory.decodeFile(orderItem.getTextfix());
        tv.setBackground(new BitmapDrawable(getResources(), bitmap));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH);
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        lp.bottomMargin = MARGIN;
        lp.leftMargin = MARGIN;
        if (id != 0) {
            lp.addRule(RelativeLayout.BELOW, tvsfix[id - 1].getId());
        }
        tv.setLayoutParams(lp);
        // The tag carries the item, so getScore and the result rows can read it back from the
        // view.
        tv.setTag(orderItem);

        return tv;
    }

    /**
     * Builds the same kind of square from the item's draggable image, placed in the right half.
     */
    private TextView getElement(TaskItemPairText.OrderItem orderItem, int id) {
        TextView tv = new TextView(this);
        tv.setId(id + 1);
        tv.setGravity(Gravity.CENTER);
        Bitmap bitmap = BitmapFactory.decodeFile(orderItem.getText());
        tv.setBackground(new BitmapDrawable(getResources(), bitmap));
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH);
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        lp.bottomMargin = MARGIN;
        // The left edge is half the screen plus two margins: 360 + 24 = 384 px on a 720 px screen,
        // so a 288 px image ends at 672.
        lp.leftMargin = ApplicationContext.getScreenDimension()[0] / 2 + MARGIN * 2;
        if (id != 0) {
            lp.addRule(RelativeLayout.BELOW, tvs[id - 1].getId());
        }
        tv.setLayoutParams(lp);
        tv.setTag(orderItem);

        return tv;
    }

    /**
     * Builds one horizontal result row of the expected fixed image, a result icon and the player's
     * image, stacked below the previous row by id.
     */
    private LinearLayout getElementWithCheck(TaskItemPairText.OrderItem orderItemUser, TaskItemPairText.OrderItem orderItemOriginal, int id) {
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (id != 0) {
            lp.addRule(RelativeLayout.BELOW, lls[id - 1].getId());
        }
        ll.setId(id + 1);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(lp);


        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        Bitmap bitmap = BitmapFactory.decodeFile(orderItemOriginal.getTextfix());
        tv.setBackground(new BitmapDrawable(getResources(), bitmap));
        tv.setTextColor(getResources().getColor(R.color.primary_dark));
        tv.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH);
        lpl.bottomMargin = MARGIN;
        // This margin is set on the row's params, not on the fixed image's.
        lp.leftMargin = MARGIN;
        tv.setLayoutParams(lpl);
        ll.addView(tv);

        ImageView result = new ImageView(this);
        result.setAdjustViewBounds(true);
        // The icon is a square one ninth of the screen width, 80 px on a 720 px screen.
        LinearLayout.LayoutParams lpl2 = new LinearLayout.LayoutParams(ApplicationContext.getScreenDimension()[0] / 9,
                ApplicationContext.getScreenDimension()[0] / 9);
        lpl2.rightMargin = MARGIN / 2;
        lpl2.leftMargin = MARGIN / 2;
        lpl2.bottomMargin = MARGIN;
        // Centres the icon against the square images: (288 - 80) / 2 = 104 px on a 720 px screen.
        lpl2.topMargin = (ITEM_WIDTH - ApplicationContext.getScreenDimension()[0] / 9) / 2;
        result.setLayoutParams(lpl2);
        ll.addView(result);

        tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        bitmap = BitmapFactory.decodeFile(orderItemUser.getText());
        tv.setBackground(new BitmapDrawable(getResources(), bitmap));
        tv.setTextColor(getResources().getColor(R.color.primary_dark));
        tv.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);
        lpl = new LinearLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH);
        lpl.bottomMargin = MARGIN;
        tv.setLayoutParams(lpl);
        tv.setTag(orderItemUser);
        ll.addView(tv);



        return ll;
    }

    /**
     * Records the player's order into myOrder, sorts the item list by OrderItem's natural
     * ordering, then compares each row's tag with the sorted item at the same index. The score is
     * all-or-nothing: the task's full score when every row matches, else 0. The completion dialog
     * calls it again, and with the list already sorted it compares against the same order.
     */
    private int getScore() {
        boolean gameFinished = true;
        myOrder = new ArrayList<>();
        for (TextView tv : tvs) {
            myOrder.add((TaskItemPairText.OrderItem) tv.getTag());
        }

        // Sorting changes the shared list, so afterwards the showQuiz lookups find each order at
        // its sorted index.
        Collections.sort(taskItem.getItems());
        for (int i = 0; i < tvs.length; i++) {
            if (!((TaskItemPairText.OrderItem) tvs[i].getTag()).equals(taskItem.getItems().get(i))) {
                gameFinished = false;
            } else {
                // Matching rows are flagged; mismatches leave the flag false as allocated.
                correctAnswers[i] = true;
            }
        }
        if (gameFinished) {
            return task.getScore();
        }
        return 0;
    }

    /**
     * Creates a fresh Timer and the countdown task; task.getTime() is in minutes, so 2 becomes
     * 120000 ms.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: the decrement happens there and the UI work is posted
                // to the main thread.
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Reaching zero cancels the timer and shows the timeout dialog; a tick
                            // from 1000 lands exactly on 0.
                            if (time <= 0) {
                                timer.cancel();
                                showFailDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Splits the remaining ms into mm:ss; 119000 gives minute 1 and second 59, shown as 01:59.
     */
    private void updateTimer() {
        int minute = (int) (time / (1000 * 60));
        int second = (int) ((time - minute * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, then one every second; the label stays empty
        // until that first tick.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Timer.cancel may be called more than once; a cancelled Timer cannot be rescheduled, so a
        // restart goes through startTimer, which builds a new one.
        timer.cancel();
    }

    /**
     * Marks the round evaluated, stamps the end time and stops the clock before scoring, then
     * redraws the board as result rows; the button now reads back.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        score = getScore();
        showQuiz();
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Shows the game type's description in a one-button dialog whose callbacks do nothing.
     */
    private void showDescriptionDialog() {
        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        String description = "";
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        if (gameType != null)
            description += gameType.getDescription();
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {

            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }

    /**
     * Shows the elapsed play time and score; 95000 ms of play shows as 01:35.
     */
    private void showCompletedDialog() {
        long time = gameEndTime - start;
        int minute = (int) (time / (1000 * 60));
        int second = (int) ((time - minute * 1000 * 60) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // OK saves the result inside SpinnerTask. An existing state for this game and
                // level gets its time refreshed and the item added or replaced, matched by the
                // item's equals; otherwise a new state holding just this item is appended.
                new SpinnerTask(PairingPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            // Writes the updated state back over the entry in the loaded list that
                            // equals it.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        // RESULT_OK tells the caller a state was saved before the activity closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaves without saving anything.
                finish();
            }
        };
        int score = getScore();
        // Congratulations are prefixed only when the score is above 0, which happens only when
        // every row was right.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "")
                + getString(R.string.your_time) + ": "
                + String.format("%02d", minute) + ":" + String.format("%02d", second) + ". " +
                getString(R.string.your_score) + " " + score);
        // Not cancelable, so the dialog can only be left through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the countdown ends; OK saves the same entry shape as completion, but with a score
     * of 0.
     */
    private void showFailDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(PairingPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Loads the item's HTML again at click time rather than reusing what initBoard read.
     */
    private void showInfoDialog() {
        GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        String html = item.getLongDescriptionHTML();
        // The timer is paused while this info dialog is open; closing the dialog clears the pause.
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(this, html, true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        dialog.setButtonText(getString(R.string.back_to_game));
        dialog.show();
    }

    /**
     * Holds the countdown while the player decides; yes stops the timer and saves a score of 0,
     * and cancel resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {

            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(PairingPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back is routed to the quit dialog instead of closing the activity directly.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its thread stops ticking once the activity is gone.
        stopTimer();
    }

    /**
     * Finds both views' slots by equals and swaps them, so tvs keeps matching the rows on screen;
     * a view that is not found counts as slot 0.
     */
    private void swapInArray(TextView tvGrab, TextView tvTarget) {
        int first = 0, second = 0;
        for (int i = 0; i < tvs.length; i++) {
            if (tvGrab.equals(tvs[i])) {
                first = i;
            }
            if (tvTarget.equals(tvs[i])) {
                second = i;
            }
        }
        TextView temp = tvs[first];
        tvs[first] = tvs[second];
        tvs[second] = temp;
    }

    private void grab(TextView item) {
        // Scaling does not change getX or the measured size, so hit tests and swap targets stay on
        // the unscaled square.
        item.animate().scaleX(GRAB_ZOOM).scaleY(GRAB_ZOOM).setDuration(100).start();
    }

    private void release(TextView item) {
        item.animate().scaleX(1).scaleY(1).setDuration(100).start();
    }

    /**
     * Returns the first draggable whose bounds contain the point, or null when the press misses
     * them all.
     */
    private TextView getGrabbed(float x, float y) {
        for (TextView tv : tvs) {
            if (isIn(tv, x, y)) {
                return tv;
            }
        }

        return null;
    }

    /**
     * Uses strict bounds on the measured size. y minus headerHeight is compared with the view's y
     * on the board, while raw x is compared with the view's x unchanged, which lines up while the
     * board starts at the screen's left edge.
     */
    private boolean isIn(TextView view, float x, float y) {
        return x > view.getX() && x < (view.getX() + view.getMeasuredWidth()) && y - headerHeight > view.getY() && y - headerHeight < (view.getY() + view.getMeasuredHeight());
    }

    /**
     * Picks the other draggable whose centre is closest to the held one's centre, by straight-line
     * distance.
     */
    private TextView getNearest(TextView tvGrab) {
        float myX = tvGrab.getX() + tvGrab.getMeasuredWidth() / 2;
        float myY = tvGrab.getY() + tvGrab.getMeasuredHeight() / 2;
        double minDistance = Double.MAX_VALUE;
        TextView winner = null;
        for (TextView tv : tvs) {
            if (!tv.equals(tvGrab)) {
                float centerX = tv.getX() + tv.getMeasuredWidth() / 2;
                float centerY = tv.getY() + tv.getMeasuredHeight() / 2;
                double distance = Math.sqrt(Math.pow(centerX - myX, 2) + Math.pow(centerY - myY, 2));
                if (distance < minDistance) {
                    minDistance = distance;
                    winner = tv;
                }
            }
        }

        // only accept the nearest item if it overlaps the grabbed one
        if (winner == null
                || !(Math.abs(winner.getX() - tvGrab.getX()) < tvGrab.getMeasuredWidth() && Math.abs(winner.getY() - tvGrab.getY()) < tvGrab.getMeasuredHeight()))
        {
            return null;
        }

        return winner;
    }

    /**
     * Set by move and cleared when an animation ends; the touch listener ignores input while it is
     * true.
     */
    private boolean isAnimating = false;

    /**
     * Animates by the gap between the current and target positions, so the view ends with getX and
     * getY equal to toX and toY.
     */
    private void move(TextView item, float toX, float toY) {
        isAnimating = true;
        item.animate()
                .translationXBy(toX - item.getX())
                .translationYBy(toY - item.getY()).setDuration(SWAP_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                    }
                })
                .start();
    }
}
