/*
 * Plays the two pairing games under Robolectric. The picture test runs on a short screen. It
 * checks that pictures can still be swapped on a scrolled board, that a right arrangement marks
 * every pair correct and saves 10, and that destroying a running game cancels its timer. The text
 * test swaps two rows to get a score of 5. It then starts the task repeatedly until both of its
 * sets have been drawn, checking each time that every text sits next to its pair's label. The
 * third test rewrites the database directly: first it checks the info dialog and the timer, then
 * it empties a set so the board is empty and scores 0.
 */
package hu.jalmetra.fuveszkertszeged.game;

import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingTextGameActivity;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PairingGamesTest {

	/** On a short screen, so that the board scrolls. */
	@Test
	@Config(qualifiers = "h360dp")
	public void picturesPairedRightScoreTheTask() throws Exception {
		TestSupport.firstRun();
		PairingPictureGameActivity game = startTask(PairingPictureGameActivity.class, 1, 1, 2, 2);
		// Two slots, one for each picture to pair.
		assertEquals(2, slots(game).size());
		// a dialog closing while the board is scrolled: the pictures are still grabbed where they are
		assertScrolledBoardSwaps(game);
		arrange(game);
		button(game, R.string.evaluate).performClick();
		ViewGroup container = (ViewGroup) game.findViewById(R.id.rl_container);
		for (int i = 0; i < 2; i++)
			assertEquals(R.drawable.ic_correct, resId(((ViewGroup) container.getChildAt(i)).getChildAt(1).getBackground()));
		button(game, R.string.back).performClick();
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 10"));
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertTrue(game.isFinishing());
		assertEquals(10, Prefs.getGameStates(game).get(0).getCompletedItems().get(0).score);

		// leaving a running game ends its timer
		ActivityController<PairingPictureGameActivity> c = task(PairingPictureGameActivity.class, 1, 1, 2, 2);
		// The controller is driven through pause, stop and destroy without ending the game; this
		// is the path that must cancel the timer.
		c.pause().stop().destroy();
		assertTimerCancelled(c.get());
	}

	@Test
	public void textsPairedScoreEachRightRow() throws Exception {
		TestSupport.firstRun();
		PairingTextGameActivity game = startTask(PairingTextGameActivity.class, 1, 1, 3, 3);
		arrange(game);
		List<View> slots = slots(game);
		swap(game, slots.get(0), slots.get(1));
		button(game, R.string.evaluate).performClick();
		slots = slots(game);
		// A misplaced row gets the light red background and a right row the light green one; here
		// only the third row is right, and the saved score is 5.
		assertEquals(R.drawable.bg_light_red_rounded, resId(slots.get(0).getBackground()));
		assertEquals(R.drawable.bg_light_red_rounded, resId(slots.get(1).getBackground()));
		assertEquals(R.drawable.bg_light_green_rounded, resId(slots.get(2).getBackground()));
		button(game, R.string.back).performClick();
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 5"));
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertEquals(5, Prefs.getGameStates(game).get(0).getCompletedItems().get(0).score);

		// the task has two sets: whichever is drawn, each text's label is its pair
		Set<String> firstLabels = new HashSet<>();
		// The task is started up to 40 times, stopping as soon as two different first labels have
		// been seen; if both sets do not appear within 40 starts, the final assertion fails.
		for (int n = 0; n < 40 && firstLabels.size() < 2; n++) {
			ViewGroup c = (ViewGroup) startTask(PairingTextGameActivity.class, 1, 1, 3, 3).findViewById(R.id.rl_container);
			// Odd children are the texts, each tagged with its OrderItem; the label of order k is
			// child 2k-2, so order 1 is child 0 and order 2 is child 2.
			for (int i = 1; i < c.getChildCount(); i += 2) {
				TaskItemPairText.OrderItem item = (TaskItemPairText.OrderItem) c.getChildAt(i).getTag();
				assertEquals(item.getTextfix(), ((TextView) c.getChildAt(2 * item.getOrder() - 2)).getText().toString());
			}
			// Child 0 is the first label, which tells apart the two sets.
			firstLabels.add(((TextView) c.getChildAt(0)).getText().toString());
		}
		assertEquals(2, firstLabels.size());
	}

	@Test
	public void textGameInfoStopsTheClockLeavingEndsTheTimerAndAnEmptySetScoresZero() throws Exception {
		TestSupport.firstRun();
		SQLiteDatabase db = DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb();
		// Game item 3 gets type 3 and a long description, which the info dialog shows.
		db.execSQL("UPDATE GameItem SET type_id = 3, long_description = ? WHERE id = 3", new Object[] { "<p>Latin nevek</p>" });
		ActivityController<PairingTextGameActivity> c = task(PairingTextGameActivity.class, 1, 2, 3, 4);
		button(c.get(), R.string.info).performClick();
		assertClockStands(c.get());
		answer(R.id.bt_forward);
		c.pause().stop().destroy();
		assertTimerCancelled(c.get());

		// a drawn set without texts gives an empty board
		db.execSQL("DELETE FROM GameTaskItemElement WHERE task_item_id = 4");
		PairingTextGameActivity game = startTask(PairingTextGameActivity.class, 1, 2, 3, 4);
		assertEquals(0, ((ViewGroup) game.findViewById(R.id.rl_container)).getChildCount());
		// Evaluating and going back on the empty board still ends the task, with a score of 0.
		button(game, R.string.evaluate).performClick();
		button(game, R.string.back).performClick();
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 0"));
	}
}
