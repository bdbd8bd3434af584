/*
 * Plays through quiz 1 of the sample data on the quiz screen. At each step it checks the question
 * text, the counter and the main button's label. It reads each answer row's background colour to
 * see how picks are marked. The colours are compared with those of the four answer drawables, so
 * the test does not rely on their actual values.
 */
package hu.jalmetra.EContentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.QuizActivity;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	/**
	 * Set by the test method; every helper reads from it.
	 */
	private QuizActivity activity;

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list() {
		ListView lv = (ListView) activity.findViewById(R.id.lv_quiz);
		// Idles first so pending adapter work runs, then measures and lays out at 480x800; only
		// after layout does getChildAt return the rows.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** The colour each answer row of the screen shows. */
	private int[] marks() {
		ListView lv = list();
		int[] colors = new int[lv.getChildCount()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = ((GradientDrawable) lv.getChildAt(i).getBackground()).getColor().getDefaultColor();
		return colors;
	}

	private int color(int drawable) {
		// Loads the drawable straight from its resource to get the reference colour marks() is
		// compared with.
		return ((GradientDrawable) activity.getDrawable(drawable)).getColor().getDefaultColor();
	}

	@Test
	public void walksThroughTheQuizMarkingRightAndWrongPicks() throws Exception {
		TestSupport.firstRun();
		activity = Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("quiz_id", 1)).setup().get();
		Button bt = (Button) activity.findViewById(R.id.bt_quiz);
		int plain = color(R.drawable.quiz_answer), chosen = color(R.drawable.quiz_answer_chosen);
		int right = color(R.drawable.quiz_answer_right), wrong = color(R.drawable.quiz_answer_wrong);

		assertEquals("3/1 Kérdés", text(R.id.tv_question_number));
		assertEquals("Melyik évben alapították a szegedi Füvészkertet?", text(R.id.tv_answer));
		assertEquals("Helyes", bt.getText().toString());
		// The right pick: the second answer.
		list().getChildAt(1).performClick();
		assertEquals(chosen, marks()[1]);
		// Checking the pick turns the button to "next" and marks the right answer, leaving the
		// others plain.
		bt.performClick();
		assertEquals("Következő", bt.getText().toString());
		assertEquals(plain, marks()[0]);
		assertEquals(right, marks()[1]);
		// Once checked, the pick stays.
		list().getChildAt(0).performClick();
		assertEquals(plain, marks()[0]);

		bt.performClick();
		assertEquals("3/2 Kérdés", text(R.id.tv_question_number));
		assertEquals("Melyik növény levele bírja el egy kisgyermek súlyát?", text(R.id.tv_answer));
		// On the new question the earlier marks are gone.
		assertEquals(plain, marks()[1]);
		// A wrong pick: marked wrong, and the right answer marked right.
		list().getChildAt(2).performClick();
		bt.performClick();
		int[] m = marks();
		assertEquals(right, m[0]);
		assertEquals(plain, m[1]);
		assertEquals(wrong, m[2]);

		bt.performClick();
		assertEquals("3/3 Kérdés", text(R.id.tv_question_number));
		// The third question is passed with two clicks and no pick; the button then reads "Vissza"
		// and its click finishes the activity.
		bt.performClick();
		bt.performClick();
		assertEquals("Vissza", bt.getText().toString());
		bt.performClick();
		assertTrue(activity.isFinishing());
	}
}
