/*
 * Drives the picture-ordering game under Robolectric, from a fresh first run to the game state
 * saved in Prefs. The first test opens the task's description dialog and starts the game from it.
 * It then checks that the info button halts the clock, arranges the three pictures, evaluates
 * them, and confirms the congratulation dialog, a score of 10 and the single saved state. The
 * second test covers the ways a task ends with 0: a wrong order, the timer running out, and
 * quitting after a confirmation. Each test reads its results back through Prefs.getGameStates.
 */
package hu.jalmetra.fuveszkertszeged.game;

import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderPictureGameTest {

	@Test
	public void picturesPutInOrderScoreTheTaskAndOkSavesTheState() throws Exception {
		// The state counts checked below rely on starting from the first-run state.
		TestSupport.firstRun();
		// the item's description opens first; its button starts the game
		OrderPictureGameActivity game = startTask(OrderPictureGameActivity.class, 1, 1, 1, 1);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("A virág a bimbóból nyílik, majd termést hoz.", ((TextView) info.findViewById(R.id.tv_info)).getText().toString().trim());
		Button start = (Button) info.findViewById(R.id.bt_forward);
		assertEquals(game.getString(R.string.start_game), start.getText().toString());
		start.performClick();
		// The start button must close the description dialog before the board is used.
		assertFalse(info.isShowing());
		// the info button stops the clock while its text is read
		button(game, R.string.info).performClick();
		assertClockStands(game);
		// The info dialog is closed through its forward button before the board is touched again.
		answer(R.id.bt_forward);
		// a dialog closing while the board is scrolled: the pictures are still grabbed where they are
		assertScrolledBoardSwaps(game);
		assertEquals("Tedd sorba a virág fejlődését!", ((TextView) game.findViewById(R.id.tv_question)).getText().toString());
		// The loop below relies on the container's first three children being the picture views,
		// each with its mark as child 0.
		assertEquals(3, slots(game).size());
		arrange(game);
		button(game, R.string.evaluate).performClick();
		ViewGroup container = (ViewGroup) game.findViewById(R.id.rl_container);
		for (int i = 0; i < 3; i++)
			assertEquals(R.drawable.ic_correct, resId(((ViewGroup) container.getChildAt(i)).getChildAt(0).getBackground()));
		// Back after evaluating ends the task and opens the result dialog, whose text ends with
		// the score.
		button(game, R.string.back).performClick();
		assertTrue(dialogText().startsWith(game.getString(R.string.congrat)));
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 10"));
		answer(R.id.bt_positive);
		// Idling lets the queued finish and save run before the activity and the saved states are
		// checked.
		TestSupport.idle();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		// There is one state, for level 1; its first completed item is task 1 with a score of 10.
		List<GameState> states = Prefs.getGameStates(game);
		assertEquals(1, states.size());
		assertEquals(1, states.get(0).getGameLevelId());
		assertEquals(1, states.get(0).getCompletedItems().get(0).gameTaskId);
		assertEquals(10, states.get(0).getCompletedItems().get(0).score);
	}

	@Test
	public void wrongOrderTimeoutAndQuitEachSaveZero() throws Exception {
		TestSupport.firstRun();
		// a wrong order scores 0 and marks the misplaced slots
		OrderPictureGameActivity game = startTask(OrderPictureGameActivity.class, 2, 3, 4, 5);
		arrange(game);
		List<View> slots = slots(game);
		// Swapping the first two arranged slots misplaces exactly those two, so the marks read
		// wrong, wrong, correct.
		swap(game, slots.get(0), slots.get(1));
		button(game, R.string.evaluate).performClick();
		ViewGroup container = (ViewGroup) game.findViewById(R.id.rl_container);
		int[] marks = { R.drawable.ic_wrong, R.drawable.ic_wrong, R.drawable.ic_correct };
		for (int i = 0; i < 3; i++)
			assertEquals(marks[i], resId(((ViewGroup) container.getChildAt(i)).getChildAt(0).getBackground()));
		button(game, R.string.back).performClick();
		// With a wrong order, the result dialog opens with the time text rather than the
		// congratulation.
		assertTrue(dialogText().startsWith(game.getString(R.string.your_time)));
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 0"));
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertEquals(0, Prefs.getGameStates(game).get(0).getCompletedItems().get(0).score);

		// running out of time saves 0
		game = startTask(OrderPictureGameActivity.class, 2, 3, 4, 5);
		// The private time field is set to 1000 by reflection, and after a 1500 ms sleep the main
		// looper is idled, so the countdown has passed its end: the clock reads 00:00 and the
		// time-passed dialog shows.
		Field time = OrderPictureGameActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		time.setLong(game, 1000);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00", timeText(game));
		assertEquals(game.getString(R.string.time_passed), dialogText());
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

		// quitting asks first: cancel plays on, yes saves 0; the level keeps one state with one item
		game = startTask(OrderPictureGameActivity.class, 2, 3, 4, 5);
		game.findViewById(R.id.iv_quit).performClick();
		assertEquals(game.getString(R.string.sure_to_quit_game), dialogText());
		// The negative answer keeps the game running, so the back press then asks the same
		// question again.
		answer(R.id.bt_negative);
		assertFalse(game.isFinishing());
		game.onBackPressed();
		assertEquals(game.getString(R.string.sure_to_quit_game), dialogText());
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertTrue(game.isFinishing());
		// After three finishes of the same task, the level still holds one state with one
		// completed item, scored 0.
		List<GameState> states = Prefs.getGameStates(game);
		assertEquals(1, states.size());
		assertEquals(1, states.get(0).getCompletedItems().size());
		assertEquals(0, states.get(0).getCompletedItems().get(0).score);
	}

	/**
	 * Reads the clock from the third child of the button bar.
	 */
	private static String timeText(Activity game) {
		ViewGroup buttons = (ViewGroup) game.findViewById(R.id.rl_buttons);
		return ((TextView) buttons.getChildAt(2)).getText().toString();
	}
}
