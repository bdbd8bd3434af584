package hu.jalmetra.fuveszkertszeged.game;

import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPictureGameTest {

	@Test
	public void picturesPutInOrderScoreTheTaskAndOkSavesTheState() throws Exception {
		TestSupport.firstRun();
		OrderPictureGameActivity game = startTask(OrderPictureGameActivity.class, 2, 3, 4, 5);
		assertEquals("Mi jön a bimbó után?", ((TextView) game.findViewById(R.id.tv_question)).getText().toString());
		assertEquals(3, slots(game).size());
		arrange(game);
		button(game, R.string.evaluate).performClick();
		ViewGroup container = (ViewGroup) game.findViewById(R.id.rl_container);
		for (int i = 0; i < 3; i++)
			assertEquals(R.drawable.ic_correct, resId(((ViewGroup) container.getChildAt(i)).getChildAt(0).getBackground()));
		button(game, R.string.back).performClick();
		assertTrue(dialogText().startsWith(game.getString(R.string.congrat)));
		assertTrue(dialogText().endsWith(game.getString(R.string.your_score) + " 20"));
		answer(R.id.bt_positive);
		TestSupport.idle();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		List<GameState> states = Prefs.getGameStates(game);
		assertEquals(1, states.size());
		assertEquals(3, states.get(0).getGameLevelId());
		assertEquals(4, states.get(0).getCompletedItems().get(0).gameItemId);
		assertEquals(20, states.get(0).getCompletedItems().get(0).score);
	}
}
