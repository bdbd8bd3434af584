/*
 * Runs one timed pairing round: a randomly chosen task item gives a fixed column of labels on the
 * left and a shuffled column of answers on the right, which the player drags onto each other to
 * swap them. onCreate loads the task (getQuiz), builds the board and columns (initUI, showQuiz),
 * then starts a countdown that a background Timer ticks once per second while pauseTimer is false.
 * The tvs array is kept in the on-screen top-to-bottom order through swapInArray, and getScore
 * reads that order when Evaluate is pressed. Every exit path (completed, timed out, quit) writes a
 * GameState entry to Prefs and finishes with RESULT_OK.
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

public class PairingTextGameActivity extends Activity {
    /**
     * Each element is sized from the screen: with a 1080x1920 screen ITEM_WIDTH is 1080,
     * ITEM_HEIGHT is 1920/9 = 213 and MARGIN is 1080/64 = 16.
     */
    private final int ITEM_WIDTH = ApplicationContext.getScreenDimension()[0];
    private final int ITEM_HEIGHT = ApplicationContext.getScreenDimension()[1]/9;
    private final int MARGIN = ApplicationContext.getScreenDimension()[0]/64;
    private TaskItemPairText taskItem;
    private List<TaskItemPairText> taskItems;
    /**
     * Filled by getScore with the answers in their final on-screen order, so the evaluated view
     * can show what the player chose.
     */
    private List<TaskItemPairText.OrderItem> myOrder;
    private TextView tvQuestion;
    /**
     * Index order equals visual order: swaps reorder this array, and scoring compares it index by
     * index.
     */
    private TextView[] tvs;
    private TextView[] tvsfix;
    private LinearLayout[] lls;
    public static final int SWAP_DURATION = 200;
    private RelativeLayout rlContainer;
    private ScrollView customScrollView;
    private TextView tvEvaluate;
    private TextView tvInfo;
    /**
     * One flag per row, set by getScore, read by showQuiz to colour each answer green or red.
     */
    private boolean[] correctAnswers;
    private long gameEndTime;
    private int gameLevelId;
    private int gameId;
    private ImageView ivQuit;
    private GameItem gameItem;
    private TextView tvTaskDescription;
    private RelativeLayout rlButtons;
    private float headerHeight;
    private int score;
    private String lang;
    private Timer timer;
    private TextView tvTime;
    /**
     * Remaining milliseconds; written on the Timer thread and read on the UI thread, hence
     * volatile.
     */
    private volatile long time;
    private TimerTask timerTask;
    /**
     * Set on the UI thread by dialogs and read on the Timer thread; while true the tick neither
     * counts down nor refreshes the display.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Switches the evaluate button from scoring to showing the summary, and showQuiz from
     * draggable to coloured mode.
     */
    private boolean evaluated = false;
    private GameTask task;
    /**
     * Start of the measured play time; showCompletedDialog subtracts it from gameEndTime.
     */
    private long start;
    private String sTime;
    /**
     * Left-column texts, copied before the answers are shuffled, so they keep the item's stored
     * order.
     */
    private String[] textItemfix;

    /**
     * The order matters: getQuiz must set task and gameItem before initBoard reads them, views
     * must exist before showQuiz fills them, and the timer starts only after the board is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pur_order_game);
        sTime = getString(R.string.your_time);
        score = 0;
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Starts the countdown right away; for game type 2 with a long description it pauses the count
     * and resets start when the intro dialog closes, so reading time is excluded from the result.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        if(gameItem.getTypeId() == 2){
            GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String longDesc = gameItem.getLongDescriptionHTML();
            if(!TextUtils.isEmpty(longDesc)){
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this,longDesc,true){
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
                infoDialog.setButtonText(getString(R.string.start_game));
                infoDialog.show();
            }
        }
    }

    /**
     * Scales the board background to the screen width and places the time, evaluate, help and info
     * controls at fixed fractions of that scaled board.
     */
    private void initBoard(){
        rlButtons = (RelativeLayout)findViewById(R.id.rl_buttons);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int sWidth = ApplicationContext.getScreenDimension()[0];
        // Keeps the aspect ratio: a 720x300 image on a 1080-wide screen gives sHeight =
        // 300*1080/720 = 450.
        int sHeight = (int)(((float)height*sWidth)/width);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, sWidth, sHeight, false);
        sHeight = scaledBitmap.getHeight();
        // Button size as fractions of the board: with 1080x450 that is 180x241 pixels.
        int bWidth = (int)(0.1667*sWidth);
        int bHeight = (int)(0.5357*sHeight);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rlButtons.getLayoutParams();
        lp.width = sWidth;
        lp.height = scaledBitmap.getHeight();
        rlButtons.setLayoutParams(lp);
        rlButtons.setBackground(new BitmapDrawable(getResources(),scaledBitmap));

        tvTime= new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(bWidth,bHeight/2);
        tvTime.setLayoutParams(llp);
        // (1080 - 180)/2 = 450 centres the time label horizontally over the board.
        tvTime.setTranslationX((sWidth - bWidth)/2);
        tvTime.setTranslationY(bHeight/3);

        tvEvaluate = new TextView(this);
        lp = new LinearLayout.LayoutParams(bWidth,bHeight);
        tvEvaluate.setLayoutParams(lp);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX((float)0.0657*sWidth);
        tvEvaluate.setTranslationY((float)0.0255*sHeight);

        tvTaskDescription = new TextView(this);
        lp = new LinearLayout.LayoutParams(bWidth,bHeight);
        tvTaskDescription.setLayoutParams(lp);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX((float)0.5009*sWidth);
        tvTaskDescription.setTranslationY((float)0.4413*sHeight);
        // The help button is shown only when the task's game type has a non-empty description;
        // otherwise it stays invisible but keeps its space.
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        if(!Toolkit.isNullOrEmpty(type != null ? type.getDescription() : "")){
            tvTaskDescription.setText(R.string.help3);
            tvTaskDescription.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDescriptionDialog();
                        }
                    });
        }else
            tvTaskDescription.setVisibility(View.INVISIBLE);

        tvInfo = new TextView(this);
        lp = new LinearLayout.LayoutParams(bWidth,bHeight);
        tvInfo.setLayoutParams(lp);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX((float)0.675 * sWidth);
        tvInfo.setTranslationY((float)0.4413*sHeight);
        // Only types 2 and 3 get an info button, and only when the game item has a long
        // description; for other type ids the button keeps its background but has no text or click
        // handler.
        switch (gameItem.getTypeId()){
            case 2:
            case 3:{
                if(!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())){
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showInfoDialog();
                                }
                            });
                }else
                    tvInfo.setVisibility(View.INVISIBLE);
                break;
            }
        }

        // Added in this order, so later views are drawn on top of earlier ones where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Layout positions are final once the window has focus, so the container's screen offset is
     * measured here and again on every later focus change, such as after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getHeaderHeight();
    }

    /**
     * Reads the ids from the launching intent, each defaulting to 0, loads the task and picks one
     * of its items at random.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id",0);
        gameId = getIntent().getIntExtra("game_id",0);
        int gameTaskId = getIntent().getIntExtra("task_id",0);
        int gameItemId = getIntent().getIntExtra("game_item_id",0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId,gameItemId,gameTaskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemPairText>)task.getTaskItems();
        // The fixed left-hand labels and the draggable right-hand column both come from a
        // randomly chosen task item. When it has no entries, the board is empty.
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
        if(taskItem.getItems().size() > 0){
            textItemfix = new String[taskItem.getItems().size()];
            for(int i = 0; i < taskItem.getItems().size(); i++)
                textItemfix[i] = taskItem.getItems().get(i).getTextfix();
        }

        // All per-row arrays share the item count, so index i always means the same row in each.
        tvs = new TextView[taskItem.getItems().size()];
        tvsfix = new TextView[taskItem.getItems().size()];
        lls = new LinearLayout[taskItem.getItems().size()];
        correctAnswers = new boolean[taskItem.getItems().size()];
        // Shuffles only the answer list; textItemfix was already copied, so the labels stay put.
        shuffleAnswers();
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getItems());
    }

    private void initUI(){
        initBoard();
        tvQuestion = (TextView)findViewById(R.id.tv_question);
        rlContainer = (RelativeLayout)findViewById(R.id.rl_container);
        customScrollView = (ScrollView)findViewById(R.id.custom_scrollview);
        ivQuit = (ImageView)findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showQuitDialog();
                    }
                });
        showEvaluateButton();
    }

    /**
     * One button serves both phases: the first press stops the clock and scores, the next press
     * opens the summary dialog.
     */
    private void showEvaluateButton(){
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!evaluated){
                    stopTimer();
                    evaluate();
                }else{
                    back();
                }
            }
        });
    }

    private void hideEvaluateButton(){
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Stores the vertical offset between raw screen coordinates and the container's coordinates,
     * used by isIn.
     */
    private void getHeaderHeight() {
        int[] pos = new int[2];
        rlContainer.getLocationOnScreen(pos);
        // The edge as it is with the board not scrolled; the touch code adds the scroll itself.
        headerHeight = pos[1] + customScrollView.getScrollY();
    }

    /**
     * Rebuilds both columns from scratch: before evaluation the answers get the drag listener,
     * after it they are rebuilt without one, so they can no longer be moved.
     */
    private void showQuiz(){
        rlContainer.removeAllViews();
        tvQuestion.setText(taskItem.getQuestion());
        if(!evaluated){
            // Rows are created top to bottom because getElement and getfixElement anchor row i
            // below the view already stored at i-1.
            for(int i = 0; i < taskItem.getItems().size(); i++){
                TextView label = getfixElement(textItemfix[i], i);
                rlContainer.addView(label);
                tvsfix[i]=label;

                TextView tv = getElement(taskItem.getItems().get(i),i,0);
                tv.setOnTouchListener(touchListener);
                rlContainer.addView(tv);
                tvs[i] = tv;
            }
        }else{
            // After scoring, each row's colour comes from correctAnswers while its text is
            // replaced by the player's answer from myOrder.
            for(int i = 0; i < myOrder.size(); i++){
                TextView label = getfixElement(textItemfix[i], i);
                rlContainer.addView(label);
                tvsfix[i]=label;

                TextView tv;
                if(correctAnswers[i]){
                    tv = getElement(taskItem.getItems().get(i),i,1);
                    tv.setText(myOrder.get(i).getText());
                }
                else{
                    tv = getElement(taskItem.getItems().get(i),i,2);
                    tv.setText(myOrder.get(i).getText());
                }
                rlContainer.addView(tv);
                tvs[i] = tv;
            }
        }
    }

    /**
     * res selects the background: 0 grey for play, 1 green for a correct row, 2 red for a wrong
     * one; any other value leaves the default.
     */
    private TextView getElement(TaskItemPairText.OrderItem item, int position,int res){
        TextView tv = new TextView(this);
        // Ids start at 1 so that row 0 has a valid non-zero id for the BELOW rule of row 1.
        tv.setId(position +1);
        tv.setGravity(Gravity.CENTER);
        if(res==0) tv.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
        else if(res==1) tv.setBackground(getResources().getDrawable(R.drawable.bg_light_green_rounded));
        else if(res==2) tv.setBackground(getResources().getDrawable(R.drawable.bg_light_red_rounded));
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(item.getText());
        tv.setPadding(MARGIN/8,0,MARGIN/8,0);
        // Each column is 15/32 of the screen wide; on a 1080 screen that is 506 pixels, with the
        // answer column starting at 1080*16/32 + 5 = 545.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ITEM_WIDTH*15/32,ITEM_HEIGHT);
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        lp.leftMargin = ApplicationContext.getScreenDimension()[0]*16/32 + 5;
        lp.topMargin = 0;
        // Row 0 sits at the top; later rows are placed 2*MARGIN (32 pixels at 1080 width) below
        // the previous answer.
        if(position!=0){
            lp.topMargin = MARGIN*2;
            lp.addRule(RelativeLayout.BELOW, tvs[position-1].getId());
        }
        tv.setLayoutParams(lp);
        // The item is kept as the tag so scoring and swapping can read which answer a view holds.
        tv.setTag(item);
        return tv;
    }

    /**
     * Builds a left-column label at x = 5 with the same size and spacing as the answers, so both
     * columns line up row by row.
     */
    private TextView getfixElement(String text, int position){
        TextView tv = new TextView(this);
        tv.setId(position +1);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
        tv.setTextColor(getResources().getColor(R.color.text_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        tv.setPadding(MARGIN/8,0,MARGIN/8,0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ITEM_WIDTH*15/32,ITEM_HEIGHT);
        lp.addRule(RelativeLayout.ALIGN_LEFT);
        lp.leftMargin = 5;
        lp.topMargin = 0;
        if(position!=0){
            lp.topMargin = MARGIN*2;
            lp.addRule(RelativeLayout.BELOW, tvsfix[position-1].getId());
        }
        tv.setLayoutParams(lp);
        tv.setTag(position);
        return tv;
    }

    private LinearLayout getElementWithCheck(TaskItemPairText.OrderItem item, int position){
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(position!=0) lp.addRule(RelativeLayout.BELOW,lls[position-1].getId());
        lp.topMargin = MARGIN;
        ll.setId(position + 1);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setLayoutParams(lp);

        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ITEM_HEIGHT,ITEM_HEIGHT);
        llp.rightMargin = MARGIN;
        iv.setLayoutParams(llp);
        ll.addView(iv);

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(getResources().getDrawable(R.drawable.bg_header_grey_rounded));
        tv.setTextColor(getResources().getColor(R.color.primary_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item.getText());
        tv.setPadding(MARGIN/8,MARGIN/8,MARGIN/8,MARGIN/8);
        llp = new LinearLayout.LayoutParams((int)(ITEM_WIDTH*0.9),ITEM_HEIGHT);
        tv.setLayoutParams(llp);
        tv.setTag(item);
        ll.addView(tv);
        return ll;
    }

    /**
     * Counts each row whose answer equals the item at the same index after the item list is sorted
     * with its own ordering; each match adds task.getScore(), so 3 correct rows at 5 points give
     * 15.
     */
    private int getScore(){
        int score = 0;
        // Captured before the sort below, so myOrder holds the player's order and not the sorted
        // one.
        myOrder = new ArrayList<>();
        for(TextView tv : tvs)
            myOrder.add((TaskItemPairText.OrderItem)tv.getTag());
        Collections.sort(taskItem.getItems());
        for(int i = 0; i < tvs.length; i++){
            if(((TaskItemPairText.OrderItem)tvs[i].getTag()).equals(taskItem.getItems().get(i))){
                correctAnswers[i] = true;
                score += task.getScore();
            }
        }
        return score;
    }

    /**
     * Sets the countdown to the task's minutes in milliseconds: 2 minutes gives 120000.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime()*60*1000;
        timerTask = new TimerTask() {
            // Runs on the Timer thread; it returns without posting anything while paused, so the
            // display and the timeout check freeze too.
            public void run() {
                if(!pauseTimer)
                    time -= 1000;
                else
                    return;
                // View updates and the dialog must run on the UI thread; at zero the timer is
                // cancelled before the fail dialog so it cannot fire again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimer();
                        if (time <= 0) {
                            timer.cancel();
                            showFailDialog();
                        }
                    }
                });
            }
        };
    }

    /**
     * Splits milliseconds into minutes and seconds: 75000 gives min 1, sec (75000 - 60000)/1000 =
     * 15, shown as "01:15".
     */
    private void updateTimer(){
        long diff = time;
        int min = (int) (diff / 1000 / 60);
        int sec = (int) ((diff - min * 1000*60) / 1000);
        tvTime.setText(String.format("%02d",min) + ":" + String.format("%02d",sec));
    }

    private void startTimer() {
        initTimer();
        // First tick after one second, then one per second, each taking 1000 ms off the count.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer.cancel may be called more than once; later calls have no effect, so evaluate and the
     * click handler can both call it.
     */
    private void stopTimer(){
        timer.cancel();
    }

    /**
     * Attached to each answer view, but the grabbed view is found from the touch position, so one
     * listener serves every row; it always returns true to consume the gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches are ignored while a swap animation is running, so positions are read only
            // after views have settled.
            if(!isAnimating){
                float x = motionEvent.getRawX();
                // Raw coordinates plus the scroll offset give an unscrolled screen position, which
                // isIn compares after subtracting headerHeight.
                float y = motionEvent.getRawY() + customScrollView.getScrollY();
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    // Keeps the ScrollView from taking over the gesture as a scroll while an
                    // answer is dragged.
                    rlContainer.requestDisallowInterceptTouchEvent(true);
                    tvGrab = getGrabbed(x,y);
                    if(tvGrab!=null){
                        tvGrab.bringToFront();
                        grabX = (int)tvGrab.getX();
                        grabY = (int)tvGrab.getY();
                        grab(tvGrab);
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(tvGrab!=null){
                        rlContainer.requestDisallowInterceptTouchEvent(false);
                        // On release the answer either swaps with a close enough neighbour, both
                        // animating to each other's spot, or slides back to where it was grabbed.
                        tvTarget = getNearest(tvGrab);
                        if(tvTarget!=null){
                            move(tvGrab,tvTarget.getX(),tvTarget.getY());
                            move(tvTarget,grabX,grabY);
                            swapInArray(tvGrab,tvTarget);
                        }else{
                            move(tvGrab,grabX,grabY);
                        }
                        release(tvGrab);
                        tvGrab = null;
                        // Zero marks "no previous point", so the next drag starts a fresh delta
                        // instead of jumping from an old position.
                        lastX = 0;
                        lastY = 0;
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    if(tvGrab != null){
                        // The first move after a grab has no previous point, so its delta is zero.
                        if(lastX == 0) lastX = x;
                        if(lastY == 0) lastY = y;
                        float deltaX = x - lastX;
                        float deltaY = y - lastY;
                        // The view follows the finger by the change since the last event, not to
                        // the absolute touch point, so the grab offset is kept.
                        tvGrab.setX(tvGrab.getX() + deltaX);
                        tvGrab.setY(tvGrab.getY() + deltaY);
                        lastX = x;
                        lastY = y;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Marks the round as evaluated and records the end time before scoring, so the summary time
     * excludes the time spent in the summary dialog.
     */
    private void evaluate(){
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));

        score = getScore();
        showQuiz();
    }

    /**
     * Reached from the evaluate button's second press.
     */
    private void back(){
        showCompletedDialog();
    }

    /**
     * Shows the game type's description, or an empty text when the type is missing; both buttons
     * just close it.
     */
    private void showDescriptionDialog() {
        GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String desc = type != null ? "" + type.getDescription() : "";
        BaseDialog bd = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        bd.setQuestion(desc);
        bd.show();
    }
    /**
     * The time shown is gameEndTime - start: 95000 ms gives "01:35". The dialog cannot be
     * cancelled, so the player must choose.
     */
    private void showCompletedDialog(){
        long diff = gameEndTime - start;
        int min = (int) (diff / 1000 / 60);
        int sec = (int) ((diff - min * 1000*60) / 1000);
        BaseDialog dialog = new BaseDialog(this,"",getString(R.string.ok),null) {
            @Override
            public void onSend() {
                // SpinnerTask runs the save with a progress spinner and then finishes the activity
                // with RESULT_OK.
                new SpinnerTask(PairingTextGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        // With a stored state for this game and level, the item and its score are
                        // added or replace an equal entry; otherwise a new state holding only this
                        // item is appended.
                        if(state != null){
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = score;
                            if(!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }else{
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = score;
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            // Leaves without saving the result.
            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        // The congratulation prefix is added only when at least one pair scored.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "" )+sTime+": "+String.format("%02d",min)+":"+String.format("%02d",sec)+". "+getString(R.string.your_score)+" "+score);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the countdown reaches zero; confirming saves this task with score 0 and finishes,
     * and the negative button does nothing.
     */
    private void showFailDialog(){
        BaseDialog dialog = new BaseDialog(this,"",getString(R.string.ok),null) {
            @Override
            public void onSend() {
                new SpinnerTask(PairingTextGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(state != null){
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if(!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }else{
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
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
     * Pauses the countdown while the long description is open and resumes it on either close
     * button; start is not reset here.
     */
    private void showInfoDialog(){
        GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this,gameItem.getLongDescriptionHTML(),true){
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        infoDialog.setButtonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    /**
     * Pauses the countdown while asking; yes stops the timer and saves the task with score 0
     * before finishing, cancel resumes counting.
     */
    private void showQuitDialog(){
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this,null,getString(R.string.btn_yes),getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(PairingTextGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if(state != null){
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if(!state.getCompletedItems().contains(item))
                                state.getCompletedItems().add(item);
                            else
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            gameStates.set(gameStates.lastIndexOf(state), state);
                        }else{
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            gameStates.add(state);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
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

    /**
     * The back key goes through the quit dialog instead of closing the game at once.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no more ticks are posted to a destroyed activity.
        stopTimer();
    }

    /**
     * Swaps the two views' positions in tvs to match their new visual places, so scoring order
     * follows the screen.
     */
    private void swapInArray(TextView grabbed, TextView target){
        int g = 0;
        int t = 0;
        for(int i = 0; i < tvs.length; i++){
            if(grabbed.equals(tvs[i])) g = i;
            if(target.equals(tvs[i])) t = i;
        }
        tvs[g] = target;
        tvs[t] = grabbed;
    }

    //animation part
    public static final float GRAB_ZOOM = 1.1f;
    /**
     * Last touch point of the current drag; 0 means none yet.
     */
    private float lastX;
    private float lastY;
    private TextView tvGrab;
    private TextView tvTarget;
    private int grabX;
    private int grabY;

    /**
     * Set by move and cleared when its animation ends; while set, touches are ignored.
     */
    private boolean isAnimating = false;

    private void grab(TextView view){
        view.animate().scaleX(GRAB_ZOOM).scaleY(GRAB_ZOOM).setDuration(100).start();
    }

    private void release(TextView view){
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
    }

    /**
     * Animates by the distance from the current position, so the view ends with getX() == toX and
     * getY() == toY.
     */
    private void move(TextView view, float toX, float toY){
        isAnimating = true;
        view.animate().translationXBy(toX - view.getX()).translationYBy(toY  - view.getY()).setDuration(SWAP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        }).start();
    }

    /**
     * Returns the first answer whose bounds contain the point, or null when the touch is outside
     * every answer.
     */
    private TextView getGrabbed(float x, float y){
        for (TextView view : tvs){
            if(isIn(view, x, y))
                return view;
        }
        return null;
    }

    /**
     * Compares in container coordinates by taking headerHeight off the y value; the x value is
     * compared directly.
     */
    private boolean isIn(TextView view, float x, float y){
        return x > view.getX() && x < view.getX() + view.getMeasuredWidth() && y - headerHeight > view.getY() && y - headerHeight < view.getY() + view.getMeasuredHeight();
    }

    /**
     * Picks the other answer whose centre is closest, then accepts it only if its corner is within
     * one width and one height of the dragged view; otherwise returns null.
     */
    private TextView getNearest(TextView view){
        TextView nearest = null;
        double dist = Double.MAX_VALUE;
        float vX = view.getX() + view.getMeasuredWidth()/2;
        float vY = view.getY() + view.getMeasuredHeight()/2;
        for(TextView v : tvs){
            if(!v.equals(view)){
                float x = v.getX() + v.getMeasuredWidth()/2;
                float y = v.getY() + v.getMeasuredHeight()/2;
                double d = Math.sqrt(Math.pow(x - vX, 2) + Math.pow(y - vY, 2));
                if(d < dist){
                    dist = d;
                    nearest = v;
                }
            }
        }
        // Example: with views 100 high, a drop 50 pixels from a neighbour's position swaps with
        // it, while one 120 away slides back.
        if(nearest != null && (Math.abs(nearest.getX() - view.getX()) < view.getMeasuredWidth() && Math.abs(nearest.getY() - view.getY()) < view.getMeasuredHeight()))
            return nearest;
        return null;
    }
}
