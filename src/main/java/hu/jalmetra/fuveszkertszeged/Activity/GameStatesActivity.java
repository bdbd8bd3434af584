/*
 * Lists every pair of a game item and one of its tasks on a single game level, each marked new or
 * done with its score from the saved game state. The items and tasks lists run in step with the
 * list rows, so a tap at position n starts task n of item n. When a task activity returns
 * RESULT_OK, the result is saved and the list is rebuilt.
 */
package hu.jalmetra.fuveszkertszeged.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingTextGameActivity;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a game on a level with their state; picking one starts its task, and a finished
 * task refreshes the list.
 */
public class GameStatesActivity extends Activity {

    private int gameId;
    private int levelId;
    private String lang;
    private ListView lvItems;
    /**
     * Parallel to tasks and to the adapter's rows: entry n of each belongs to row n, and an item
     * with two tasks on the level appears twice.
     */
    private final List<GameItem> items = new ArrayList<>();
    private final List<GameItem.TaskToLevel> tasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_states);
        // Missing extras give 0 ids and a null language.
        gameId = getIntent().getIntExtra("game_id", 0);
        levelId = getIntent().getIntExtra("level_id", 0);
        lang = getIntent().getStringExtra("lang");
        lvItems = (ListView) findViewById(R.id.lv_items);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startTask(items.get(position), tasks.get(position));
            }
        });
        fillList();
    }

    private void fillList() {
        Game game = GameDAO.getInstance(this).selectByIdAndLang(gameId, lang);
        ((TextView) findViewById(R.id.tv_title)).setText(game.getName() + " – " + game.getLevelName(levelId));
        // A null state marks every row as new.
        GameState state = GameUtil.getInstance().getStateOfGame(gameId, levelId);
        // Cleared first so that a refill after a finished task does not append to the old rows.
        items.clear();
        tasks.clear();
        List<String> rows = new ArrayList<>();
        for (GameItem item : game.getItems()) {
            for (GameItem.TaskToLevel task : item.getTaskToLevels()) {
                if (task.gameLevelId == levelId) {
                    items.add(item);
                    tasks.add(task);
                    GameState.Item done = new GameState.Item();
                    done.gameItemId = item.getId();
                    done.gameTaskId = task.gameTaskId;
                    // The completed entry is found by indexOf with a probe holding this item id
                    // and task id, so the match rests on GameState.Item's equals; a match shows
                    // the score stored in that entry.
                    int index = state == null ? -1 : state.getCompletedItems().indexOf(done);
                    rows.add(item.getName() + "\n" + (index < 0 ? getString(R.string.game_state_new)
                            : getString(R.string.game_state_done, state.getCompletedItems().get(index).score)));
                }
            }
        }
        lvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void startTask(GameItem item, GameItem.TaskToLevel task) {
        // ORDER_PICTURE and PAIRING_PICTURE pick their own activities; any other game type falls
        // through to the text pairing game.
        Class<?> activityClass = task.gameType == GameType.ORDER_PICTURE ? OrderPictureGameActivity.class
                : task.gameType == GameType.PAIRING_PICTURE ? PairingPictureGameActivity.class : PairingTextGameActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("task_id", task.gameTaskId);
        intent.putExtra("level_id", levelId);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_item_id", item.getId());
        intent.putExtra("lang", lang);
        // The request code is not checked when the result comes back.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the list as it was.
        if (resultCode == RESULT_OK) {
            GameUtil.getInstance().saveLastResult(this, lang);
            fillList();
        }
    }
}
