/*
 * Checks the two map settings screens under Robolectric. Each screen is started with a project, a
 * language and a preselected category list in its intent. Its list rows are then read and toggled
 * as check boxes, and back is pressed to read the result intent. setUp fills the database first,
 * so the category names and their order come from the sample data. The helpers share no state, and
 * each test starts its own activity and checks what the screen hands back.
 */
package hu.jalmetra.EContentViewer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so the category rows exist; without it the lists would have
		// nothing to show.
		TestSupport.firstRun();
	}

	/**
	 * Builds the intent both screens read: project 1, language "hu" and the given ids as an
	 * ArrayList extra. The second intent's extras are merged on top, so a caller can add "mode" or
	 * "poiMode" or override any of these keys.
	 */
	private static <A extends ListActivity> A start(Class<A> screen, Intent extras, Integer... selected) {
		Intent i = new Intent().putExtra("proj", 1).putExtra("lang", "hu")
				.putIntegerArrayListExtra("selected_categories", new ArrayList<Integer>(Arrays.asList(selected)));
		// setup() takes the activity through create, start and resume, so the list adapter is
		// filled before the test reads it.
		return Robolectric.buildActivity(screen, i.putExtras(extras)).setup().get();
	}

	private static CheckBox row(ListActivity a, int position) {
		// Each call builds a new row with no convertView. A toggle made on that row must reach the
		// screen through the check box's own listener for back() to see it.
		return (CheckBox) a.getListAdapter().getView(position, null, a.getListView());
	}

	private static ArrayList<String> names(ListActivity a) {
		ArrayList<String> names = new ArrayList<String>();
		// Collects the text of every row in adapter order, so the tests check both the names and
		// their sorting.
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			names.add(row(a, i).getText().toString());
		return names;
	}

	/** Presses back and gives the result intent. */
	private static Intent back(Activity a) {
		// The result is set when back is pressed; the two asserts require RESULT_OK and that the
		// screen closes.
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	@Test
	public void gmapsSettingsReturnTheChosenModeAndTheCheckedCategoriesOnBack() {
		// Incoming mode "sat" shows as spinner position 0, and only category 1 is preselected.
		GMapsSettings s = start(GMapsSettings.class, new Intent().putExtra("mode", "sat"), 1);
		Spinner spinner = (Spinner) s.findViewById(R.id.spinner1);
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals(Arrays.asList("Nincs kategória", "Fák", "Bejáratok", "Tanösvény"), names(s));
		assertTrue(row(s, 1).isChecked());
		assertFalse(row(s, 2).isChecked());

		// Position 1 comes back as "road". The looper is idled so the spinner's selection callback
		// runs before back is pressed.
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Unchecks 1 and checks 2, then 0; the expected result is [0, 2], ascending even though 0
		// was checked last.
		row(s, 1).setChecked(false);
		row(s, 2).setChecked(true);
		row(s, 0).setChecked(true);
		Intent result = back(s);
		// The result intent is addressed to GMapsActivity rather than only carrying data.
		assertEquals(GMapsActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("road", result.getStringExtra("mode"));
		assertEquals(Arrays.asList(0, 2), result.getIntegerArrayListExtra("selected_categories"));
	}

	@Test
	public void leafletSettingsReturnTheCheckedCategoriesAndPoiModeOrderedByNameForProject32WithoutWalksOtherwise() {
		// Preselects 3 and 2, but the default project lists only three rows, so id 3 has no row;
		// the later result [1, 2] shows it is dropped.
		LeafletMapSettings s = start(LeafletMapSettings.class, new Intent(), 3, 2);
		assertEquals(Arrays.asList("Nincs kategória", "Fák", "Bejáratok"), names(s));
		assertTrue(row(s, 2).isChecked());
		row(s, 1).setChecked(true);
		// the checks outlive the screen's recreation
		Bundle state = new Bundle();
		// The screen is rebuilt from the same intent, which still lists 3 and 2, plus the saved
		// bundle. Row 1's check survives, so the checked set is restored from the saved state.
		s.onSaveInstanceState(state);
		s = Robolectric.buildActivity(LeafletMapSettings.class, s.getIntent()).setup(state).get();
		Intent result = back(s);
		assertEquals(GMapsActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(Arrays.asList(1, 2), result.getIntegerArrayListExtra("selected_categories"));
		// No "poiMode" came in, so the result carries "default".
		assertEquals("default", result.getStringExtra("poiMode"));

		// Project 32 gives four rows sorted by name, including the one the default project leaves
		// out.
		ApplicationContext.setDefaultProject(32);
		s = start(LeafletMapSettings.class, new Intent().putExtra("poiMode", "all"), 3);
		assertEquals(Arrays.asList("Nincs kategória", "Bejáratok", "Fák", "Tanösvény"), names(s));
		// Row 3 is the only checked row, from the preselected id 3. Unchecking it returns an empty
		// list rather than no extra, while the incoming "all" passes through.
		row(s, 3).setChecked(false);
		result = back(s);
		assertEquals(new ArrayList<Integer>(), result.getIntegerArrayListExtra("selected_categories"));
		assertEquals("all", result.getStringExtra("poiMode"));
	}
}
