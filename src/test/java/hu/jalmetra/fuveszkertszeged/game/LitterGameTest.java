/*
 * Plays the litter sorting game by sending synthetic touch events to LitterGameActivity. It checks
 * the success dialog and the check marks, and that the timer is cancelled once the screen is
 * destroyed; one more test covers Litter's size setters. drop and touch share the finger position
 * x and y, the event time t and the x of the way down as fields, so each move is relative to the
 * previous one.
 */
package hu.jalmetra.fuveszkertszeged.game;

import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.answer;
import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.assertTimerCancelled;
import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.dialogText;
import static hu.jalmetra.fuveszkertszeged.game.GameTestSupport.resId;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.jalmetra.fuveszkertszeged.R;
import hu.jalmetra.fuveszkertszeged.games.Litter;
import hu.jalmetra.fuveszkertszeged.games.LitterGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LitterGameTest {
	private LitterGameActivity game;
	/**
	 * Advanced 1000 ms for each drop and 10 ms for each event, so event times keep increasing
	 * across all gestures.
	 */
	private long t = SystemClock.uptimeMillis();
	private float x, y;
	private int wayDown;

	@Test
	public void aRoundOfRightDropsEndsWithTheSuccessDialog() throws Exception {
		ActivityController<LitterGameActivity> c = Robolectric.buildActivity(LitterGameActivity.class).setup().visible().windowFocusChanged(true);
		game = c.get();
		int[] path = new int[2];
		View vPath = game.findViewById(R.id.v_path);
		vPath.getLocationOnScreen(path);
		int quarter = vPath.getWidth() / 4;
		// the bins' columns from the left: metal, glass, PET, paper, compost; the way down is between the 2nd and 3rd
		wayDown = path[0] + quarter + quarter / 2;
		drop(R.id.v_paper, path[0] + quarter * 3);
		// the window losing and regaining focus mid-game keeps the game
		c.windowFocusChanged(false).windowFocusChanged(true);
		drop(R.id.v_banana, path[0] + quarter * 4);
		drop(R.id.v_metal, path[0]);
		drop(R.id.v_pet, path[0] + quarter * 2);
		drop(R.id.v_glass, path[0] + quarter);
		// The round runs with no real delay, so the time in the success text is 00:00.
		assertEquals(game.getString(R.string.litter_success, "00:00"), dialogText());
		for (int id : new int[] { R.id.iv_check_paper, R.id.iv_check_compost, R.id.iv_check_metal, R.id.iv_check_pet, R.id.iv_check_glass }) {
			assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
			assertEquals(R.drawable.ic_correct, resId(((ImageView) game.findViewById(id)).getDrawable()));
		}
		// a new game, then the back icon: the closed screen's timer ends
		answer(R.id.bt_positive);
		game.findViewById(R.id.iv_back).performClick();
		// Running the rest of the lifecycle to destroy; after it, the game's timer must refuse new
		// tasks.
		c.pause().stop().destroy();
		assertTimerCancelled(game);
	}

	@Test
	public void aSideSetBeforeTheFirstLayoutKeepsTheOther() {
		// The view is 30 by 40 before any layout; setting one side keeps the other, giving 50 by
		// 40 and then 50 by 60.
		Litter litter = new Litter();
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(30, 40));
		litter.setView(view);
		litter.setWidth(50);
		assertEquals(40, view.getLayoutParams().height);
		litter.setHeight(60);
		assertEquals(50, view.getLayoutParams().width);
		assertEquals(60, view.getLayoutParams().height);
	}

	/** Drags the piece along the top of the path to the way down, down it, along the bottom to the column, and into the bin. */
	private void drop(int piece, int column) {
		View v = game.findViewById(piece);
		int half = v.getWidth() / 2;
		x = v.getX() + half;
		// The finger starts at the piece's centre; y is also offset by half the width.
		y = v.getY() + half;
		t += 1000;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// This offset puts the finger at wayDown + 1, one px into the way down.
		touch(MotionEvent.ACTION_MOVE, wayDown - half + 1 - v.getX(), 0);
		// A 5 px step starts the downward move before the 500 px move carries the piece down.
		touch(MotionEvent.ACTION_MOVE, 0, 5);
		touch(MotionEvent.ACTION_MOVE, 0, 500);
		// The finger ends at column + 1, one px inside the target bin's column.
		touch(MotionEvent.ACTION_MOVE, column - half + 1 - v.getX(), 0);
		touch(MotionEvent.ACTION_MOVE, 0, 5);
		touch(MotionEvent.ACTION_MOVE, 0, 500);
		touch(MotionEvent.ACTION_UP, 0, 0);
	}

	/**
	 * Offsets add to the shared position and each event adds 10 ms; down and up are sent with zero
	 * offset, at the current point.
	 */
	private void touch(int action, float dx, float dy) {
		x += dx;
		y += dy;
		t += 10;
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		game.dispatchTouchEvent(e);
		e.recycle();
	}
}
