/*
 * Tests the screens around the game tasks: starting a game from the content view, the item list of
 * a level in GameStatesActivity, and the scoreboard in GameScoresActivity. Progress moves between
 * them through Prefs. A finished task is simulated by saving a GameState and then delivering
 * RESULT_OK to the screen that started the task, which turns the state into a GameSave holding the
 * level name and the score. The state and save helpers build these beans with fixed times, and
 * intent sets the game_id, level_id and lang extras the screens read.
 */
package hu.jalmetra.fuveszkertszeged.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.GameScoresActivity;
import hu.jalmetra.fuveszkertszeged.Activity.GameStatesActivity;
import hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingTextGameActivity;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

	/**
	 * lang is always hu here, which is why the asserted titles and level names are Hungarian.
	 */
	private static Intent intent(Class<?> screen, int gameId, int levelId) {
		return new Intent(ApplicationContext.getAppContext(), screen).putExtra("game_id", gameId)
				.putExtra("level_id", levelId).putExtra("lang", "hu");
	}

	@Test
	public void contentViewStartsAOneItemGamesTaskOrTheStatesScreenAndKeepsTheResult() throws Exception {
		TestSupport.firstRun();
		MyContentViewActivity page = Robolectric.buildActivity(MyContentViewActivity.class, new Intent()).setup().get();
		TestSupport.idle();
		// Game 1 has several items, so launching it opens the states list with request code 233
		// and passes the level on.
		page.launchGame(1, 2);
		ShadowActivity.IntentForResult states = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(GameStatesActivity.class.getName(), states.intent.getComponent().getClassName());
		assertEquals(233, states.requestCode);
		assertEquals(2, states.intent.getIntExtra("level_id", 0));

		// Game 2 has a single item, so its task screen is started directly.
		page.launchGame(2, 3);
		ShadowActivity.IntentForResult task = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(OrderPictureGameActivity.class.getName(), task.intent.getComponent().getClassName());
		// The state is saved before the result arrives; on RESULT_OK it is turned into the save
		// read below.
		Prefs.saveGameStates(page, new ArrayList<>(Arrays.asList(state(2, 3, 4, 5, 20))));
		shadowOf(page).receiveResult(task.intent, Activity.RESULT_OK, null);
		List<GameSave> saves = Prefs.getGameSaves(page);
		// The save takes the single level's name and the score of 20 from the saved state.
		assertEquals("Egyetlen szint", saves.get(0).getLevelName());
		assertEquals(20, saves.get(0).getItems().get(0).score);
	}

	@Test
	public void statesScreenStartsAnItemsTaskAndRecordsTheFinishedLevel() throws Exception {
		TestSupport.firstRun();
		GameStatesActivity states = Robolectric.buildActivity(GameStatesActivity.class, intent(GameStatesActivity.class, 1, 1)).setup().get();
		assertEquals("Kertjáró – Kezdő", ((TextView) states.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) states.findViewById(R.id.lv_items);
		// Level 1 of game 1 has three items; each row is the item name and, on a new line, its
		// state, which is the new text before play.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Latin nevek\n" + states.getString(R.string.game_state_new), list.getAdapter().getItem(2));

		// Clicking the third row starts its task with task and item id 3 and passes the level and
		// game through.
		shadowOf(list).performItemClick(2);
		ShadowActivity.IntentForResult started = shadowOf(states).getNextStartedActivityForResult();
		assertEquals(PairingTextGameActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.intent.getIntExtra("task_id", 0));
		assertEquals(3, started.intent.getIntExtra("game_item_id", 0));
		assertEquals(1, started.intent.getIntExtra("level_id", 0));
		assertEquals(1, started.intent.getIntExtra("game_id", 0));

		// the game saved its state and set RESULT_OK: the list shows it and the level's result is kept
		Prefs.saveGameStates(states, new ArrayList<>(Arrays.asList(state(1, 1, 3, 3, 15))));
		shadowOf(states).receiveResult(started.intent, Activity.RESULT_OK, null);
		// After RESULT_OK the row shows the done text with 15, the score from the saved state.
		assertEquals("Latin nevek\n" + states.getString(R.string.game_state_done, 15), list.getAdapter().getItem(2));
		List<GameSave> saves = Prefs.getGameSaves(states);
		assertEquals(1, saves.size());
		assertEquals("Kezdő", saves.get(0).getLevelName());
		assertEquals(15, saves.get(0).getItems().get(0).score);
		// The time is the 1000 that the state helper sets.
		assertEquals(1000, saves.get(0).getItems().get(0).time);
	}

	@Test
	public void scoreboardListsTheSavesOfTheGameAndDeletesOne() throws Exception {
		TestSupport.firstRun();
		List<GameSave> saves = new ArrayList<>();
		saves.add(save(1, 1, "Kezdő", 15, 30));
		saves.add(save(2, 3, "Egyetlen szint", 20));
		saves.add(save(1, 2, "Haladó", 10));
		Prefs.saveGameSaves(ApplicationContext.getAppContext(), saves);

		// Only game 1's saves are listed, each as a title row followed by one row per item: 1 + 2
		// for Kezdő and 1 + 1 for Haladó give 5 children.
		GameScoresActivity scores = Robolectric.buildActivity(GameScoresActivity.class, intent(GameScoresActivity.class, 1, 1)).setup().get();
		ViewGroup container = (ViewGroup) scores.findViewById(R.id.ll_container);
		assertEquals(5, container.getChildCount());
		assertEquals("Kezdő", ((TextView) container.getChildAt(0)).getText().toString());
		assertEquals("15", ((TextView) container.getChildAt(1).findViewById(R.id.tv_score)).getText().toString());
		assertEquals("30", ((TextView) container.getChildAt(2).findViewById(R.id.tv_score)).getText().toString());
		// Only the pattern of the date shown for the fixed item time is checked, so the result
		// does not depend on the zone.
		assertTrue(((TextView) container.getChildAt(2).findViewById(R.id.tv_date)).getText().toString().matches("\\d{4}\\.\\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d"));
		assertEquals("Haladó", ((TextView) container.getChildAt(3)).getText().toString());

		// Deleting Haladó's only item also removes its title, which takes the count from 5 to 3;
		// deleting the 15 row then leaves the title and the 30 row.
		container.getChildAt(4).findViewById(R.id.iv_delete).performClick();
		assertEquals(3, container.getChildCount());
		container.getChildAt(1).findViewById(R.id.iv_delete).performClick();
		assertEquals(2, container.getChildCount());
		assertEquals("30", ((TextView) container.getChildAt(1).findViewById(R.id.tv_score)).getText().toString());
		// the other game's saves stay
		List<GameSave> kept = Prefs.getGameSaves(scores);
		// Game 2's save now comes first, and game 1's remaining save has one item; the save of the
		// emptied level is gone.
		assertEquals(2, kept.size());
		assertEquals(2, kept.get(0).getGameId());
		assertEquals(1, kept.get(1).getItems().size());
	}

	/**
	 * A state with one completed item and a time of 1000; saved through Prefs, it stands for what
	 * a task leaves behind.
	 */
	private static GameState state(int gameId, int levelId, int itemId, int taskId, int score) {
		GameState state = new GameState();
		state.setGameId(gameId);
		state.setGameLevelId(levelId);
		state.setTime(1000);
		GameState.Item item = new GameState.Item();
		item.gameItemId = itemId;
		item.gameTaskId = taskId;
		item.score = score;
		state.getCompletedItems().add(item);
		return state;
	}

	/**
	 * One save item per score, all with the same fixed time.
	 */
	private static GameSave save(int gameId, int levelId, String levelName, int... scores) {
		GameSave save = new GameSave(gameId, levelId, levelName);
		for (int score : scores) {
			GameSave.GameSaveItem item = new GameSave.GameSaveItem();
			item.score = score;
			item.time = 1700000000000L;
			save.getItems().add(item);
		}
		return save;
	}
}
