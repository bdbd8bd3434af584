/*
 * Runs a timed picture-ordering puzzle. onCreate reads the task from intent extras and the DAOs,
 * picks one random TaskItemOrder, shuffles its images into a vertical stack and starts a
 * countdown. The player drags an image, and on release it swaps with the nearest overlapping
 * image; the ivs array is kept in the same top-to-bottom order as the screen. Evaluate stops the
 * timer, compares ivs with the sorted items to mark each position and to compute an all-or-nothing
 * score, then redraws the stack with check marks. The confirm buttons of the completed, fail and
 * quit dialogs save a GameState.Item to Prefs and finish with RESULT_OK, while pauseTimer, shared
 * with the Timer thread, freezes the countdown during dialogs.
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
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

/**
 * Activity for one task of the ordering game, configured by the extras lang, level_id, game_id,
 * task_id and game_item_id.
 */
public class OrderPictureGameActivity extends Activity {

    /**
     * Level and game ids from the intent; together they key the GameState looked up and saved when
     * the task ends.
     */
    private int gameLevelId;
    private int gameId;
    /**
     * Loaded in getQuiz. Its getTime minutes set the countdown length, and getScore is the award
     * for a fully correct order.
     */
    private GameTask task;
    /**
     * The single TaskItemOrder chosen at random. Its items list is shuffled in place for play and
     * later sorted in place by getScore, so its order changes over the activity's life.
     */
    private TaskItemOrder taskItem;
    private TextView tvQuestion;
    private ScrollView customScrollView;

    private int ITEM_WIDTH = (int) (ApplicationContext.getScreenDimension()[0] * 0.7);
    /**
     * One third of the screen height, capped at 600 in onCreate. Each image is ITEM_HEIGHT wide
     * and two thirds as tall, e.g. a 1920 px tall screen gives 640, capped to 600, so images are
     * 600 x 400.
     */
    private int ITEM_HEIGHT = ApplicationContext.getScreenDimension()[1] / 3;
    /**
     * Draggable images in their current on-screen order, index 0 at the top. swapInArray keeps it
     * in step with each swap, and getScore reads the tags in this order.
     */
    private ImageView[] ivs;
    /**
     * Rows of the evaluated view; getElementWithCheck anchors row i below lls[i - 1], so each
     * entry must be stored before the next row is built.
     */
    private LinearLayout[] lls;
    private TextView[] tvs;
    /**
     * Per-position result filled by getScore; entries are only ever set to true, never cleared.
     */
    private boolean[] correctAnswers;
    /**
     * Spacing unit of one sixtieth of the screen width, e.g. 18 px on a 1080 px wide screen.
     */
    private final int MARGIN = ApplicationContext.getScreenDimension()[0] / 60;
    private RelativeLayout rlButtons, rlContainer;
    private float headerHeight;
    /**
     * Snapshot of the player's order, rebuilt by every getScore call and drawn by showQuiz once
     * evaluated is true.
     */
    private List<TaskItemOrder.OrderItem> myOrder;
    private String sTime;
    /**
     * Set when evaluating; showCompletedDialog subtracts start from it to get the elapsed time.
     */
    private long gameEndTime;
    private int score;

    private Timer timer;
    private TimerTask timerTask;
    private TextView tvTime;
    private long start;
    /**
     * Remaining milliseconds. It is volatile because the Timer thread decrements it while the UI
     * thread reads it.
     */
    private volatile long time;
    /**
     * When true the Timer still ticks but skips the decrement, so the countdown freezes while a
     * dialog is open.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Switches showQuiz between the draggable stack and the checked result, and the evaluate
     * button between evaluating and finishing.
     */
    private boolean evaluated = false;
    private TextView tvEvaluate;
    private ImageView ivQuit;
    private TextView tvInfo;
    private String lang;
    private List<TaskItemOrder> taskItems;

    /**
     * The image being dragged, and the image it is swapped with on release. ivGrab is null
     * whenever no drag is in progress.
     */
    private ImageView ivGrab, ivTarget;
    /**
     * Last raw touch position during a drag; 0 means no move has been seen yet since the grab.
     */
    private float lastX;
    private float lastY;
    /**
     * Where the grabbed image sat when the drag began; it becomes the destination of the swapped
     * image, or the spot the dragged image returns to when there is no target.
     */
    private int grabX;
    private int grabY;
    private TextView tvTaskDescription;
    private GameItem gameItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait orientation so the size and layout math based on screen dimensions stays
        // valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_order_game);
        if (ITEM_HEIGHT > 600)
            ITEM_HEIGHT = 600;
        sTime = getString(R.string.your_time);
        // Order matters: initBoard in initUI reads task and gameItem from getQuiz, showQuiz needs
        // both the arrays and the views, and start runs last so the countdown only begins once the
        // board exists.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    private void start() {
//        elindítja az időzítőt és ha szükséges a leírás modal-t
        start = System.currentTimeMillis();
        startTimer();

        // For type 2 items with a long description, the countdown is paused while the intro dialog
        // is open. Closing it by either button resumes the countdown and resets start, so reading
        // time does not count toward the elapsed time.
        if (gameItem.getTypeId() == 2) {
//            van info, megmutatjuk és elindítjuk az időmérést
            GameItem gameItem = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String info = gameItem.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(info)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, info, true) {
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

    private void initBoard() {
        rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
        // The background is scaled to screen width while keeping its aspect ratio, e.g. a 720 x
        // 300 bitmap on a 1080 px screen becomes 1080 x 450.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game1);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width = ApplicationContext.getScreenDimension()[0];
        int height = (int) ((float) (bitmapHeight * width) / bitmapWidth);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        height = scaledBitmap.getHeight();

        // Controls are sized as fractions of the scaled board so they line up with the background
        // art: on a 1080 x 450 board they are 180 px wide and 241 px tall. The translation
        // fractions below place each control on the art in the same way.
        int buttonWidth = (int) (width * 0.1667);
        int buttonHeight = (int) (height * 0.5357);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = scaledBitmap.getHeight();
        rlButtons.setLayoutParams(layoutParams);
        rlButtons.setBackground(new BitmapDrawable(getResources(), scaledBitmap));
        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);

        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.primary_dark));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight / 2);
        tvTime.setLayoutParams(params);
        // Centres the timer horizontally, e.g. (1080 - 180) / 2 = 450 px.
        tvTime.setTranslationX((width - buttonWidth) / 2);
        tvTime.setTranslationY(buttonHeight / 3);

        tvEvaluate = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvEvaluate.setLayoutParams(params);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_light));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.active_button);
        tvEvaluate.setTranslationX(width * 0.0657f);
        tvEvaluate.setTranslationY(height * 0.0255f);

        tvTaskDescription = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvTaskDescription.setLayoutParams(params);
        tvTaskDescription.setBackgroundResource(R.drawable.active_button);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_light));
        tvTaskDescription.setTranslationX(width * 0.5009f);
        tvTaskDescription.setTranslationY(height * 0.4413f);
        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        String description = "";
        if (gameType != null && gameType.getDescription() != null) {
            description += gameType.getDescription();
        }
        // The help button is shown only when the game type has a non-empty description; otherwise
        // it stays invisible but keeps its place.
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
        params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        tvInfo.setLayoutParams(params);
        tvInfo.setBackgroundResource(R.drawable.active_button);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-cr.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_light));
        tvInfo.setTranslationX(width * 0.675f);
        tvInfo.setTranslationY(height * 0.4413f);

        // For item types 2 and 3 the info button appears only when the item has a long
        // description. For any other type tvInfo keeps its background but gets no text and no
        // click listener.
        switch (gameItem.getTypeId()) {
            case 2:
                GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
                GameItem gameItem = gameItemDAO.selectById(task.getGameItemId());
                String info = gameItem.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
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
                gameItemDAO = GameItemDAO.getInstance(this);
                gameItem = gameItemDAO.selectById(task.getGameItemId());
                info = gameItem.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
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
        // Views are added in this order, so later ones draw over earlier ones where they overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The container's screen position is only known after layout, so it is measured again
        // whenever window focus changes.
        super.onWindowFocusChanged(hasFocus);
        getHeaderHeight();
    }

    private void getQuiz() {

        // Missing integer extras default to 0.
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        GameTaskDAO gameTaskDAO = GameTaskDAO.getInstance(this);
        // The task is looked up by level, item and task id; the game and item ids are then set on
        // it because the save code reads them from the task.
        task = gameTaskDAO.selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        // Unchecked cast: the task items of this game type are used as TaskItemOrder.
        taskItems = (List<TaskItemOrder>) task.getTaskItems();
        // Picks one variant at random. An empty list makes nextInt throw, because its bound must
        // be positive.
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
        // All three arrays are sized to the chosen variant's item count and indexed by on-screen
        // position.
        ivs = new ImageView[taskItem.getItems().size()];
        lls = new LinearLayout[taskItem.getItems().size()];
        correctAnswers = new boolean[taskItem.getItems().size()];
//        a válasz elemeit megkeverjük
        shuffleAnswers();

        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        gameItem = gameItemDAO.selectById(gameItemId);
    }

    private void shuffleAnswers() {
        // Shuffles in place. showQuiz builds the views in this list order, so the starting stack
        // is random.
        Collections.shuffle(taskItem.getItems());
    }

    private void initUI() {
        // Must run before showEvaluateButton, which uses the tvEvaluate that initBoard creates.
        initBoard();
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        customScrollView = (ScrollView) findViewById(R.id.custom_scrollview);
        ivQuit = (ImageView) findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
        showEvaluateButton();
    }

    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setVisibility(View.VISIBLE);
        // The same button does two jobs: before evaluation it stops the timer and evaluates, and
        // after evaluation it opens the completed dialog.
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (evaluated) {
                    back();
                } else {
                    stopTimer();
                    evaluate();
                }
            }
        });
    }

    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setVisibility(View.INVISIBLE);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Stores the container's top edge on screen as it is with the list not scrolled. isIn
     * subtracts it to turn scroll-adjusted touch Y into container coordinates.
     */
    private void getHeaderHeight() {
        int[] topEdge = new int[2];
        rlContainer.getLocationOnScreen(topEdge);
        // For example, if the container appears at y = 300 while the list is scrolled by 100,
        // headerHeight becomes 400.
        headerHeight = topEdge[1] + customScrollView.getScrollY();
    }

    private void showQuiz() {
        // Rebuilds the whole container, which is how the draggable stack is replaced by the
        // checked rows after evaluation.
        rlContainer.removeAllViews();
        tvQuestion.setText(taskItem.getQuestion());
        if (!evaluated) {
            // Images are created in the shuffled items order, and each is registered in ivs before
            // the next one is built, because getElement anchors image i below ivs[i - 1].
            for (int i = 0; i < taskItem.getItems().size(); i++) {
                ImageView ivElement = getElement(taskItem.getItems().get(i), i);
                ivElement.setOnTouchListener(touchListener);
                rlContainer.addView(ivElement);
                ivs[i] = ivElement;
            }
        } else {
            // The evaluated view draws myOrder with a tick or a cross from correctAnswers. These
            // rows get no touch listener, so the order can no longer change.
            for (int i = 0; i < myOrder.size(); i++) {
                LinearLayout linearLayout = getElementWithCheck(myOrder.get(i), i);
                // Child 0 is the check-mark image, as getElementWithCheck adds it first.
                ImageView checkImageView = (ImageView) linearLayout.getChildAt(0);

                if (correctAnswers[i]) {
                    checkImageView.setBackground(getResources().getDrawable(R.drawable.ic_correct));
                } else {
                    checkImageView.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                }

                rlContainer.addView(linearLayout);
                lls[i] = linearLayout;
            }
        }
    }

    private ImageView getElement(TaskItemOrder.OrderItem orderItem, int i) {
        ImageView imageView = new ImageView(this);
        // Ids start at 1 so that each image can be placed BELOW the previous one by id.
        imageView.setId(i + 1);
        Bitmap bitmap = BitmapFactory.decodeFile(orderItem.getText());
        imageView.setImageBitmap(bitmap);
        // E.g. ITEM_HEIGHT 600 gives a 600 x 400 image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT * 2 / 3);
        params.bottomMargin = MARGIN;
        // The left margin includes ITEM_HEIGHT / 5, the width of the check-mark column used after
        // evaluation.
        params.leftMargin = MARGIN * 5 + ITEM_HEIGHT / 5;
        params.rightMargin = MARGIN * 2;

        if (i != 0) {
            params.addRule(RelativeLayout.BELOW, ivs[i - 1].getId());
        }
        imageView.setLayoutParams(params);
        // The tag carries the OrderItem. Dragging only moves views by translation and never
        // changes the layout rules, so the tags in ivs are what record the player's sequence.
        imageView.setTag(orderItem);
        return imageView;
    }

    private LinearLayout getElementWithCheck(TaskItemOrder.OrderItem orderItem, int i) {
        LinearLayout linearLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (i != 0)
            params.addRule(RelativeLayout.BELOW, lls[i - 1].getId());
        params.topMargin = MARGIN;
        linearLayout.setId(i + 1);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(params);

        // Square check mark of ITEM_HEIGHT / 5, e.g. 120 px for 600 px items, with the image to
        // its right.
        ImageView ivCheck = new ImageView(this);
        ivCheck.setAdjustViewBounds(true);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ITEM_HEIGHT / 5, ITEM_HEIGHT / 5);
        childParams.leftMargin = MARGIN * 5;
        childParams.rightMargin = MARGIN * 2;
        ivCheck.setLayoutParams(childParams);
        linearLayout.addView(ivCheck);

        ImageView imageView = new ImageView(this);
        Bitmap bitmap = BitmapFactory.decodeFile(orderItem.getText());
        imageView.setImageBitmap(bitmap);
        childParams = new LinearLayout.LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT * 2 / 3);
        imageView.setLayoutParams(childParams);
        imageView.setTag(orderItem);
        linearLayout.addView(imageView);

        return linearLayout;
    }

    private int getScore() {
        // Starts at 1 and works as a flag: any wrong position drops it to 0.
        int score = 1;

        // Rebuilt on every call; the dialogs call this again, and each call refills myOrder from
        // ivs.
        myOrder = new ArrayList<>();

        for (ImageView iv : ivs) {
            TaskItemOrder.OrderItem orderItem = (TaskItemOrder.OrderItem) iv.getTag();
            myOrder.add(orderItem);
        }

        // Sorts the items in place by OrderItem's natural ordering, which defines the correct
        // sequence; from here on the list is no longer shuffled.
        Collections.sort(taskItem.getItems());

        // Compares position by position using OrderItem.equals. E.g. with three items where only
        // the middle one is misplaced, correctAnswers becomes {true, false, true} and the score is
        // 0.
        for (int i = 0; i < ivs.length; i++) {
            TaskItemOrder.OrderItem orderItem = (TaskItemOrder.OrderItem) ivs[i].getTag();
            if (!orderItem.equals(taskItem.getItems().get(i))) {
                score = 0;
            } else {
                correctAnswers[i] = true;
            }
        }

        // The task's full score is given only when every position matched.
        if (score > 0)
            score = task.getScore();
        return score;
    }

    private void initTimer() {
        timer = new Timer();
        // Minutes to milliseconds, e.g. a 2 minute task starts at 120000.
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread once a second; while paused the tick does
                // nothing.
                if (!pauseTimer) {
                    time -= 1000;
                    // View updates and dialogs must run on the UI thread, so the display refresh
                    // and the timeout check are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // At zero the Timer is cancelled so no further ticks fire, and the
                            // fail dialog is shown.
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

    private void updateTimer() {
        // E.g. time 95000 gives minutes 1 and seconds 35, shown as "01:35".
        int minutes = (int) (time / 1000 / 60);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }


    private void startTimer() {
        // A new Timer is created each time because a cancelled java.util.Timer cannot schedule
        // tasks again.
        initTimer();
        // First tick one second after start, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Called from several paths (evaluate click, evaluate, quit, onDestroy); a second cancel
        // on a Timer has no effect.
        timer.cancel();
    }


    private void evaluate() {
        // Set first so showQuiz takes the checked branch and the button's next click goes to back.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        // The score must be computed before showQuiz, which reads the myOrder and correctAnswers
        // that getScore fills.
        score = getScore();
        showQuiz();
    }

    private void back() {
        showCompletedDialog();
    }

    private void showDescriptionDialog() {
        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        String description = "";
        // With no game type the dialog text stays empty.
        if (gameType != null) {
            description += gameType.getDescription();
        }

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        baseDialog.setQuestion(description);
        baseDialog.show();

    }

    private void showCompletedDialog() {

        // Elapsed play time, e.g. 83500 ms gives 1 minute 23 seconds. Time spent in an info dialog
        // opened from the board counts, because showInfoDialog does not reset start.
        long time = gameEndTime - start;
        int minutes = (int) (time / 60000);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(OrderPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads the saved states, then asks GameUtil for the state of this game
                        // and level.
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            it.score = OrderPictureGameActivity.this.getScore();
                            // contains and indexOf rely on GameState.Item.equals, so replaying a
                            // task replaces the earlier entry for it instead of adding a second
                            // one.
                            if (!gameState.getCompletedItems().contains(it)) {
                                gameState.getCompletedItems().add(it);
                            } else {
                                int currIndex = gameState.getCompletedItems().indexOf(it);
                                gameState.getCompletedItems().set(currIndex, it);
                            }
                            // Writes the updated state back into the loaded list at the position
                            // where GameState.equals finds it.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            // First result for this game and level: a new state is created holding
                            // just this item.
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            it.score = OrderPictureGameActivity.this.getScore();
                            items.add(it);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        // Saves the whole list, then reports RESULT_OK to the caller and closes.
                        Prefs.saveGameStates(getContext(), gameStates);
                        OrderPictureGameActivity.this.setResult(Activity.RESULT_OK);
                        OrderPictureGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // This path closes the activity without saving a result.
                OrderPictureGameActivity.this.finish();
            }
        };

        // Recomputed for the message; the congratulation prefix appears only for a non-zero score.
        int score = getScore();
        baseDialog.setQuestion(((score > 0) ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + score);
        // Not cancelable, so the player must confirm, which saves the result.
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    private void showFailDialog() {
        // Shown when the countdown reaches zero; confirming saves the task with score 0 in the
        // same way as a completed task.
        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(OrderPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            it.score = 0;
                            if (!gameState.getCompletedItems().contains(it)) {
                                gameState.getCompletedItems().add(it);
                            } else {
                                int currIndex = gameState.getCompletedItems().indexOf(it);
                                gameState.getCompletedItems().set(currIndex, it);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            it.score = 0;
                            items.add(it);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        OrderPictureGameActivity.this.setResult(Activity.RESULT_OK);
                        OrderPictureGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        baseDialog.setQuestion(getString(R.string.time_passed));
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    private void showInfoDialog() {
        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        GameItem gameItem = gameItemDAO.selectById(task.getGameItemId());
        String info = gameItem.getLongDescriptionHTML();

        // Pauses the countdown while the info is read; both close buttons resume it.
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, info, true) {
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

    private void showQuitDialog() {
        // The countdown is paused while the question is open, and cancelling resumes it.
        pauseTimer = true;
        BaseDialog baseDialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // The timer is stopped before saving so that a tick cannot show the fail dialog
                // while the quit result is being saved.
                stopTimer();
                new SpinnerTask(OrderPictureGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = Prefs.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            // Quitting records the task with score 0.
                            it.score = 0;
                            if (!gameState.getCompletedItems().contains(it)) {
                                gameState.getCompletedItems().add(it);
                            } else {
                                int currIndex = gameState.getCompletedItems().indexOf(it);
                                gameState.getCompletedItems().set(currIndex, it);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item it = new GameState.Item();
                            it.gameItemId = task.getGameItemId();
                            it.gameTaskId = task.getId();
                            it.score = 0;
                            items.add(it);
                            gameState.setCompletedItems(items);
                            gameStates.add(gameState);
                        }
                        Prefs.saveGameStates(getContext(), gameStates);
                        OrderPictureGameActivity.this.setResult(Activity.RESULT_OK);
                        OrderPictureGameActivity.this.finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        baseDialog.setQuestion(getString(R.string.sure_to_quit_game));
        baseDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the quit confirmation instead of closing directly.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its thread stops ticking once the activity is gone; timer is always
        // set because start runs in onCreate.
        stopTimer();
    }

    private void swapInArray(ImageView ivGrab, ImageView ivTarget) {
        // Both indices default to 0 when a view is not found. Views are compared by equals, and
        // for ImageView that is identity. E.g. swapping A and C in [A, B, C] gives [C, B, A].
        int aIdx = 0;
        int bIdx = 0;
        for (int i = 0; i < ivs.length; i++) {
            if (ivGrab.equals(ivs[i])) {
                aIdx = i;
            }
            if (ivTarget.equals(ivs[i])) {
                bIdx = i;
            }
        }

        ivs[aIdx] = ivTarget;
        ivs[bIdx] = ivGrab;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are ignored while a swap animation runs, so positions read from the views
            // are settled ones.
            if (!isAnimating) {
                float myX = event.getRawX();
                // Raw screen coordinates, with the scroll offset added to Y so that isIn can
                // subtract headerHeight and compare against view positions inside the container.
                float myY = event.getRawY() + customScrollView.getScrollY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the ScrollView from taking over the gesture as a scroll while an image
                    // is being dragged.
                    rlContainer.requestDisallowInterceptTouchEvent(true);
                    // Hit-tests every image at the touch point instead of using v.
                    ivGrab = getGrabbed(myX, myY);
                    if (ivGrab != null) {
                        ivGrab.bringToFront();
                        // Records the start position before scaling and moving, to use as the home
                        // slot.
                        grabX = (int) ivGrab.getX();
                        grabY = (int) ivGrab.getY();
                        grab(ivGrab);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ivGrab != null) {
                        rlContainer.requestDisallowInterceptTouchEvent(false);
                        // Only an image overlapping the dragged one is a target. Both images
                        // animate into each other's places, and the array is swapped so it matches
                        // the screen order.
                        ivTarget = getNearest(ivGrab);
                        if (ivTarget != null) {
                            move(ivGrab, ivTarget.getX(), ivTarget.getY());
                            move(ivTarget, grabX, grabY);
                            swapInArray(ivGrab, ivTarget);
                        } else {
                            // No target: the image animates back to where the drag started.
                            move(ivGrab, grabX, grabY);
                        }
                        release(ivGrab);
                        ivGrab = null;
                        // Clears the last position so the next drag seeds it afresh.
                        lastX = 0;
                        lastY = 0;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (ivGrab != null) {
                        // The first move after a grab seeds the last position, so that move's
                        // delta is zero and the image does not jump.
                        if (lastX == 0)
                            lastX = myX;
                        if (lastY == 0)
                            lastY = myY;
                        float currentX = myX;
                        float currentY = myY;
                        float deltaX = currentX - lastX;
                        float deltaY = currentY - lastY;
                        // Moves the image by the finger's delta since the previous event, so it
                        // follows the finger.
                        ivGrab.setX(ivGrab.getX() + deltaX);
                        ivGrab.setY(ivGrab.getY() + deltaY);
                        lastX = currentX;
                        lastY = currentY;
                    }
                }
            }
            // Every event is consumed so that this view keeps receiving the rest of the gesture.
            return true;
        }
    };

    /**
     * The grabbed image is enlarged by 10 % while held.
     */
    public static final float GRAB_ZOOM = 1.1f;
    /**
     * Swap and return animations last this many milliseconds.
     */
    public static final int SWAP_DURATION = 200;
    /**
     * Set by move and cleared when a move animation ends; the touch listener ignores events while
     * it is true.
     */
    private boolean isAnimating = false;

    private void grab(ImageView iv) {
        iv.animate()
                .scaleX(GRAB_ZOOM)
                .scaleY(GRAB_ZOOM)
                .setDuration(100)
                .start();
    }

    private void release(ImageView iv) {
        iv.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(100)
                .start();
    }

    private ImageView getGrabbed(float myX, float myY) {
        // Returns the first image in ivs order that contains the point, or null when the touch
        // misses every image.
        for (ImageView iv : ivs) {
            if (isIn(iv, myX, myY)) {
                return iv;
            }
        }
        return null;
    }

    private boolean isIn(ImageView iv, float myX, float myY) {
        float left = iv.getX();
        // Uses the measured, unscaled size, and the bounds are strict, so a touch exactly on an
        // edge misses. E.g. an image spanning y 0 to 400 with headerHeight 300 is hit by a touch
        // at y 350, which becomes 50.
        float right = iv.getX() + iv.getMeasuredWidth();
        float top = iv.getY();
        float bottom = iv.getY() + iv.getMeasuredHeight();

        if (myX > left && myX < right && (myY - headerHeight) > top && (myY - headerHeight) < bottom) {
            return true;
        } else
            return false;
    }

    private ImageView getNearest(ImageView a) {
        ImageView target = null;
        double minDistance = Double.MAX_VALUE;
        // Centres are compared instead of corners so that images of equal size measure fairly.
        float aCenterX = a.getX() + a.getMeasuredWidth() / 2;
        float aCenterY = a.getY() + a.getMeasuredHeight() / 2;
        for (ImageView iv : ivs) {
            if (!iv.equals(a)) {
                float tCenterX = iv.getX() + iv.getMeasuredWidth() / 2;
                float tCenterY = iv.getY() + iv.getMeasuredHeight() / 2;
                // Straight-line distance between centres. In a stack of 400 px tall images with an
                // 18 px margin, neighbouring centres start 418 px apart.
                double distance = Math.sqrt(Math.pow(tCenterX - aCenterX, 2) + Math.pow(tCenterY - aCenterY, 2));
                if (distance < minDistance) {
                    minDistance = distance;
                    target = iv;
                }
            }
        }

        // only a view overlapping the grabbed one counts as a swap target
        if (target != null) {
            // The target must lie within one width horizontally and within one height vertically.
            // E.g. an image dragged 250 px toward a neighbour 418 px away leaves a 168 px gap,
            // which is under 400, so they swap; released without moving, the gap stays 418 and the
            // image snaps back.
            if (!(Math.abs(target.getX() - a.getX()) < a.getMeasuredWidth())) {
                target = null;
            } else {
                if (!(Math.abs(target.getY() - a.getY()) < a.getMeasuredHeight())) {
                    target = null;
                }
            }
        }
        return target;
    }

    private void move(ImageView iv, float x, float y) {
        // Animates by translation deltas so that the final getX and getY equal the requested
        // position, e.g. from y 500 to y 82 is translationYBy(-418). The listener clears
        // isAnimating when the animation ends.
        isAnimating = true;
        iv.animate()
                .translationXBy(x - iv.getX())
                .translationYBy(y - iv.getY())
                .setDuration(OrderPictureGameActivity.SWAP_DURATION)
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
