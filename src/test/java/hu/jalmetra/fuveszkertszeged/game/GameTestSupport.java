package hu.jalmetra.fuveszkertszeged.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;
import hu.jalmetra.fuveszkertszeged.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts a task game, moves its pieces as a finger would, and reads its buttons and dialogs. */
public class GameTestSupport {

	public static <T extends Activity> T startTask(Class<T> game, int gameId, int levelId, int itemId, int taskId) {
		return task(game, gameId, levelId, itemId, taskId).get();
	}

	public static <T extends Activity> ActivityController<T> task(Class<T> game, int gameId, int levelId, int itemId, int taskId) {
		Intent intent = new Intent(ApplicationContext.getAppContext(), game).putExtra("game_id", gameId)
				.putExtra("level_id", levelId).putExtra("game_item_id", itemId).putExtra("task_id", taskId)
				.putExtra("lang", "hu");
		// Visible and focused, so views are laid out and the window-focus callback has run, as on
		// a device.
		return Robolectric.buildActivity(game, intent).setup().visible().windowFocusChanged(true);
	}

	/** Fails unless the game's timer is cancelled: a cancelled Timer takes no more tasks. */
	public static void assertTimerCancelled(Activity game) throws Exception {
		// The field is private, hence reflection; the class must declare a Timer named "timer".
		Field field = game.getClass().getDeclaredField("timer");
		field.setAccessible(true);
		try {
			((Timer) field.get(game)).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			fail("the timer still runs");
		} catch (IllegalStateException expected) {
		}
	}

	/** Fails unless the game's clock stands still for more than a tick. */
	public static void assertClockStands(Activity game) throws Exception {
		Field field = game.getClass().getDeclaredField("time");
		field.setAccessible(true);
		// Pending ticks are applied first, so the read value is settled. 1500 ms spans more than
		// one tick, and the second idle applies any ticks posted in between.
		shadowOf(Looper.getMainLooper()).idle();
		long time = field.getLong(game);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time, field.getLong(game));
	}

	/**
	 * Scrolls the board to its end and gives the game the window focus again, as when a dialog
	 * closes; then the first piece dragged onto the second takes its place.
	 */
	public static void assertScrolledBoardSwaps(Activity game) {
		// 10000 is past any board height, so the view scrolls to its end. The focus call makes the
		// game account for the scrolled position before the drag.
		game.findViewById(R.id.custom_scrollview).scrollTo(0, 10000);
		game.onWindowFocusChanged(true);
		List<View> slots = slots(game);
		swap(game, slots.get(0), slots.get(1));
		assertSame(slots.get(0), slots(game).get(1));
	}

	/** The pieces the player moves (the right-hand column of the pairing games), top to bottom. */
	public static List<View> slots(Activity game) {
		ViewGroup container = (ViewGroup) game.findViewById(R.id.rl_container);
		List<View> pieces = new ArrayList<View>();
		// The moved column is the one at the largest x. Only views carrying an order above 0 are
		// pieces, so other views in that column are left out.
		float right = 0;
		for (int i = 0; i < container.getChildCount(); i++)
			right = Math.max(right, container.getChildAt(i).getX());
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (order(v) > 0 && v.getX() == right)
				pieces.add(v);
		}
		pieces.sort(Comparator.comparingDouble(View::getY));
		return pieces;
	}

	static int order(View piece) {
		Object tag = piece.getTag();
		// Any view that is not an order piece gives 0.
		return tag instanceof TaskItemOrder.OrderItem ? ((TaskItemOrder.OrderItem) tag).getOrder()
				: tag instanceof TaskItemPairText.OrderItem ? ((TaskItemPairText.OrderItem) tag).getOrder() : 0;
	}

	/** Puts the pieces in the right order by dragging. */
	public static void arrange(Activity game) {
		// Each position in turn receives the piece whose order is i + 1. The list is read again
		// after each position because a swap moves views between slots.
		List<View> slots = slots(game);
		for (int i = 0; i < slots.size(); i++) {
			for (View v : slots)
				if (order(v) == i + 1 && v != slots.get(i))
					swap(game, v, slots.get(i));
			slots = slots(game);
		}
	}

	/** Drags the piece onto the other one and lets the swap animation end. */
	public static void swap(Activity game, View piece, View onto) {
		View container = game.findViewById(R.id.rl_container);
		int[] loc = new int[2];
		container.getLocationOnScreen(loc);
		float x = piece.getX() + piece.getWidth() / 2f;
		// The touch starts at the piece's centre, with y moved by the container's top on screen.
		float y = piece.getY() + piece.getHeight() / 2f + loc[1];
		float dx = onto.getX() - piece.getX(), dy = onto.getY() - piece.getY();
		long t = SystemClock.uptimeMillis();
		touch(piece, t, MotionEvent.ACTION_DOWN, x, y);
		// A 1 px move starts the drag before the jump. The end point keeps that 1 px offset from
		// the target's centre.
		touch(piece, t, MotionEvent.ACTION_MOVE, x + 1, y + 1);
		touch(piece, t, MotionEvent.ACTION_MOVE, x + 1 + dx, y + 1 + dy);
		touch(piece, t, MotionEvent.ACTION_UP, x + 1 + dx, y + 1 + dy);
		// 500 ms of looper time lets the swap animation end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(View view, long t, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The button of the game's board that shows the text. */
	public static TextView button(Activity game, int text) {
		ViewGroup buttons = (ViewGroup) game.findViewById(R.id.rl_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			TextView tv = (TextView) buttons.getChildAt(i);
			if (tv.getText().toString().equals(game.getString(text)))
				return tv;
		}
		// The error names the missing text, because the search matches whole button labels only.
		throw new AssertionError("no button " + game.getString(text));
	}

	public static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The question of the dialog showing last. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(true, d.isShowing());
		return ((TextView) d.findViewById(R.id.tv_question)).getText().toString();
	}

	/** Clicks a button (R.id.bt_positive, R.id.bt_negative) of the dialog showing last. */
	public static void answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}
}
