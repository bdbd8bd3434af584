/*
 * Shows the locally stored score saves for one game, with a heading per save and one row per
 * score, and lets the user delete single scores. onCreate reads the game id and language from the
 * intent, loads the game, and filters the saves stored in Prefs down to that game before building
 * views. The saves list is shared state: fillUI draws from it, and deleteSaveItem edits it, merges
 * it back into the full stored list and redraws.
 */
package hu.jalmetra.fuveszkertszeged.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.Util.DateUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.ArrayList;
import java.util.List;

public class GameScoresActivity extends Activity {

    /**
     * Holds only the saves whose game id matches gameId; it is the source for fillUI and the list
     * written back on delete.
     */
    private List<GameSave> saves;
    private Game game;

    // UI
    private TextView tvSwitchOnline;
    private LinearLayout llContainer;

    // Intent data
    private int gameId;
    private int levelId;
    private String lang;

    private LayoutInflater inflater;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or Android throws, so this order
        // must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gamescores);
        // Must run before initUI, which reads game and, through fillUI, saves.
        getSaves();
        initUI();
    }

    private void getSaves() {
        // With no extra, gameId falls back to 0, so only saves stored with game id 0 would be
        // shown.
        gameId = getIntent().getIntExtra("game_id", 0);
        levelId = getIntent().getIntExtra("level_id", 0);
        lang = getIntent().getStringExtra("lang");

        game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);

        List<GameSave> allSaves = Prefs.getGameSaves(this);
        saves = new ArrayList<>();
        for (GameSave save : allSaves)   {
            if (save.getGameId() == gameId) {
                saves.add(save);
            }
        }
    }

    private void initUI() {

        tvSwitchOnline = (TextView) findViewById(R.id.tv_switch_online);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        // A value of 0 hides the online ranking label; any other value shows it.
        if (game.getSaveResults() == 0) {
            tvSwitchOnline.setVisibility(View.GONE);
            tvSwitchOnline.setText("");
        } else {
            tvSwitchOnline.setVisibility(View.VISIBLE);
            tvSwitchOnline.setText(getString(R.string.online_ranking));
            tvSwitchOnline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        fillUI();
    }

    private void fillUI() {

        // Clearing first lets deleteSaveItem call this again without duplicating rows.
        llContainer.removeAllViews();

        for (int i = 0; i < saves.size(); i++) {

            final GameSave save = saves.get(i);

            // Each save adds one heading, followed by one row per item, so a save with 3 items
            // adds 4 views.
            llContainer.addView(getTitleTextView(save.getLevelName()));

            for (int j = 0; j < save.getItems().size(); j++) {
                final GameSave.GameSaveItem item = save.getItems().get(j);
                llContainer.addView(getRow(save, item));
            }
        }
    }

    private View getRow(final GameSave save, final GameSave.GameSaveItem item) {

        // Passing the container with attachToRoot false gives the row the container's layout
        // params, while addView in fillUI does the actual attaching.
        View row = getInflater().inflate(R.layout.row_ranking_local, llContainer, false);

        TextView tvScore = (TextView) row.findViewById(R.id.tv_score);
        TextView tvDate = (TextView) row.findViewById(R.id.tv_date);
        ImageView ivDelete = (ImageView) row.findViewById(R.id.iv_delete);

        // Appending "" turns the int into text; passing a bare int to setText would be read as a
        // string resource id.
        tvScore.setText(item.score + "");
        tvDate.setText(DateUtil.getInstance().formatDateAndTime(item.time));

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSaveItem(save, item);
            }
        });

        return row;
    }

    private TextView getTitleTextView(String title)     {
        TextView result = new TextView(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        result.setTextColor(getResources().getColor(R.color.primary_dark));
        result.setTypeface(font, Typeface.BOLD);
        result.setText(title);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, unlike the text size, which is in sp.
        params.topMargin = 10;
        params.bottomMargin = 10;
        result.setLayoutParams(params);
        return result;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        return inflater;
    }

    private void deleteSaveItem(GameSave save, GameSave.GameSaveItem item) {
        save.getItems().remove(item);
        if (save.getItems().isEmpty()) {
            // A save left with no items is dropped, so its heading is not drawn again.
            saves.remove(save);
        }
        List<GameSave> allSaves = Prefs.getGameSaves(this);
        // All stored saves of this game are replaced by the edited list. Example: saves of games 2
        // and 3 stored, game 3 shown; the game 3 entries are removed and the remaining ones
        // appended, so they now sit after the game 2 saves.
        allSaves.removeIf(s -> s.getGameId() == gameId);
        allSaves.addAll(saves);
        Prefs.saveGameSaves(this, allSaves);
        fillUI();
    }

    private void uploadItem(GameSave save, GameSave.GameSaveItem item) {
    }

    private void shareItem(GameSave save, GameSave.GameSaveItem item) {

    }

}
