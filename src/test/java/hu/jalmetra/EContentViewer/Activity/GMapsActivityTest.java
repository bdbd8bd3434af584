/*
 * Drives GMapsActivity under Robolectric on the sample data that TestSupport.firstRun sets up,
 * starting it for project 1 in Hungarian with extras chosen per test. Markers are read back
 * through the map's overlays, each MyItemizedOverlay identified by the title of its first item,
 * and menus and dialogs are exercised through the activity's own callbacks and ShadowDialog. The
 * tests cover which points are drawn and how, the category and mode dialogs, the marker balloons
 * and the links they open, and the result from GMapsSettings.
 */
package hu.jalmetra.EContentViewer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.map.FixedMyLocationOverlay;
import hu.jalmetra.EContentViewer.map.MyItemizedOverlay;
import hu.jalmetra.EContentViewer.map.MyOverlayItem;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GMapsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the data that firstRun prepares.
		TestSupport.firstRun();
	}

	private static GMapsActivity start(Intent extras) {
		Intent i = new Intent(ApplicationContext.getAppContext(), GMapsActivity.class).putExtra("lang", "hu").putExtra("proj", 1);
		// The per-test extras are merged over the base ones, so a test can add ids, a coordinate
		// or category flags.
		return Robolectric.buildActivity(GMapsActivity.class, i.putExtras(extras)).setup().get();
	}

	private static Intent ids(Integer... ids) {
		return new Intent().putIntegerArrayListExtra("ids", new ArrayList<Integer>(Arrays.asList(ids)));
	}

	/**
	 * Returns null when no marker has that title; tap expects the title to be drawn.
	 */
	private static MyItemizedOverlay marker(GMapsActivity a, String title) {
		for (Overlay o : a.mapView.getOverlays())
			if (o instanceof MyItemizedOverlay && ((MyItemizedOverlay) o).getItem(0).getTitle().equals(title))
				return (MyItemizedOverlay) o;
		return null;
	}

	/**
	 * Titles come in overlay order, so asserts on them also check the drawing order.
	 */
	private static ArrayList<String> titles(GMapsActivity a) {
		ArrayList<String> titles = new ArrayList<String>();
		for (Overlay o : a.mapView.getOverlays())
			if (o instanceof MyItemizedOverlay)
				titles.add(((MyItemizedOverlay) o).getItem(0).getTitle());
		return titles;
	}

	private static void tap(GMapsActivity a, String title) {
		MyItemizedOverlay o = marker(a, title);
		// onTap must report the tap as handled; the tests then look for the balloon it shows.
		assertTrue(o.onTap(o.getItem(0).getPoint(), a.mapView));
	}

	private static Menu menu(GMapsActivity a) {
		// Create and then prepare run, as the activity would, so visibility set in either one is
		// seen.
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	private static Dialog menu(GMapsActivity a, int item) {
		a.onOptionsItemSelected(menu(a).findItem(item));
		// The item's dialog is taken to be the latest dialog shown.
		return ShadowDialog.getLatestDialog();
	}

	/** Checks the category boxes of the category dialog to the given state and confirms. */
	private static void chooseCategories(Dialog d, boolean... checked) {
		ListView list = (ListView) d.findViewById(R.id.list_view);
		for (int i = 0; i < checked.length; i++)
			((CheckBox) list.getAdapter().getView(i, null, list)).setChecked(checked[i]);
		d.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void contentIdsDrawOneMarkerPerPointWithItsCategoryIconOrTheDefault() {
		GMapsActivity a = start(ids(2, 3, 1));
		assertEquals(Arrays.asList("Mamutfenyő", "Főbejárat", "Pihenőpad a tó mellett."), titles(a));
		// The location layer is the first overlay, ahead of all markers.
		assertTrue(a.mapView.getOverlays().get(0) instanceof FixedMyLocationOverlay);
		assertTrue(a.mapView.isSatellite());
		// category 1: its icon file (24x48); category 2 (no file) and no category: the default marker (24x24)
		Drawable tree = marker(a, "Mamutfenyő").getDefaultMarker();
		Drawable gate = marker(a, "Főbejárat").getDefaultMarker();
		Drawable none = marker(a, "Pihenőpad a tó mellett.").getDefaultMarker();
		// The delta of 1 allows for rounding when the 24x48 icon is brought to the common marker
		// height.
		assertEquals(2 * tree.getIntrinsicWidth(), tree.getIntrinsicHeight(), 1);
		assertEquals(gate.getIntrinsicWidth(), gate.getIntrinsicHeight());
		assertEquals(gate.getIntrinsicHeight(), tree.getIntrinsicHeight());
		assertEquals(gate.getIntrinsicHeight(), none.getIntrinsicHeight());
		// the categories item is only for maps with categories
		assertFalse(menu(a).findItem(R.id.map_categories_menuitem).isVisible());
		// several points: the map shows their box
		assertEquals(46239650, a.mapView.getMapCenter().getLatitudeE6(), 1);
	}

	@Test
	public void oneCoordinateShowsThatPointAtTheDefaultZoom() {
		GMapsActivity a = start(new Intent().putExtra("coord_id", 2));
		assertEquals(Arrays.asList("Főbejárat"), titles(a));
		// A single point is centred at zoom 18 rather than fitted to a box.
		assertEquals(18, a.mapView.getZoomLevel());
		assertEquals(46239200, a.mapView.getMapCenter().getLatitudeE6());
		// a point without category
		assertEquals(Arrays.asList("Pihenőpad a tó mellett."), titles(start(new Intent().putExtra("coord_id", 3))));
	}

	@Test
	public void categoriesTakeTheProjectsPointsAndPoisAndTheDialogRedraws() {
		GMapsActivity a = start(ids(2).putExtra("has_cats", true));
		assertEquals(Arrays.asList("Mamutfenyő"), titles(a));
		assertTrue(menu(a).findItem(R.id.map_categories_menuitem).isVisible());
		MyLocationOverlay location = a.mMyLocationOverlay;
		// the dialog lists the project's categories, the shown one checked
		Dialog d = menu(a, R.id.map_categories_menuitem);
		ListView list = (ListView) d.findViewById(R.id.list_view);
		// Project 1 has three categories in the sample data.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list)).isChecked());
		// Unchecking the first category and checking the other two replaces its point with the
		// points and pois of the second and third category.
		chooseCategories(d, false, true, true);
		assertEquals(Arrays.asList("Főbejárat", "Tanösvény, 1. állomás", "Büfé"), titles(a));
		assertFalse(d.isShowing());
		// the redraw keeps the location layer that onResume turned on, so onPause turns it off
		assertSame(location, a.mMyLocationOverlay);
		assertSame(location, a.mapView.getOverlays().get(0));

		// "cat_handler": the dialog comes first, the map is drawn on its OK
		a = start(ids(2).putExtra("has_cats", true).putExtra("cat_handler", true));
		// With cat_handler, nothing is drawn before the dialog's OK.
		assertTrue(a.mapView.getOverlays().isEmpty());
		chooseCategories(ShadowDialog.getLatestDialog(), true, true, false);
		assertEquals(Arrays.asList("Mamutfenyő", "Főbejárat", "Büfé"), titles(a));
	}

	@Test
	public void modeDialogSwitchesSatelliteAndRoad() {
		GMapsActivity a = start(ids(2));
		Dialog d = menu(a, R.id.map_settings_menuitem);
		RadioGroup group = (RadioGroup) d.findViewById(R.id.radio_group);
		assertEquals("Térkép", ((TextView) group.getChildAt(1)).getText().toString());
		// Child 1 is the road map option; child 0, picked below, is satellite.
		group.getChildAt(1).performClick();
		d.findViewById(R.id.ok_btn).performClick();
		assertFalse(a.mapView.isSatellite());
		d = menu(a, R.id.map_settings_menuitem);
		((RadioGroup) d.findViewById(R.id.radio_group)).getChildAt(0).performClick();
		d.findViewById(R.id.ok_btn).performClick();
		assertTrue(a.mapView.isSatellite());
	}

	@Test
	public void markerTapShowsItsBalloonWhoseLinksOpenTheContentOrTheRoutePlanner() {
		GMapsActivity a = start(ids(2, 1));
		tap(a, "Mamutfenyő");
		// The first tapped marker's balloon is added as the map's first child view.
		View balloon = a.mapView.getChildAt(0);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("A kert legnagyobb fája.", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		balloon.findViewById(R.id.balloon_item_link).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity", open.getComponent().getClassName());
		// The link opens MyContentViewActivity with the marker's content id.
		assertEquals(2, open.getIntExtra(MyItemizedOverlay.CONTENTID, 0));

		// another marker's balloon hides this one; a list content opens its first page
		tap(a, "Pihenőpad a tó mellett.");
		// Only one balloon shows at a time.
		assertEquals(View.GONE, balloon.getVisibility());
		View other = a.mapView.getChildAt(1);
		other.findViewById(R.id.balloon_item_link).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra(MyItemizedOverlay.CONTENTID, 0));
		other.findViewById(R.id.balloon_item_route).performClick();
		// The route planner is started from the application, not the activity, so its intent is
		// read from the application's shadow.
		Intent route = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// daddr carries the tapped point's coordinates in degrees.
		assertEquals("http://maps.google.com/maps?daddr=46.2398,20.1212", route.getDataString());

		// a tap on the balloon offers both in a dialog; close hides it
		other.findViewById(R.id.balloon_inner_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioGroup) d.findViewById(R.id.radio_group)).check(2);
		d.findViewById(R.id.ok_btn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
		other.findViewById(R.id.balloon_close).performClick();
		assertEquals(View.GONE, other.getVisibility());
	}

	@Test
	public void aBalloonShownAgainFollowsItsItemAndAnEndPageOpensUnderItsParent() {
		GMapsActivity a = start(ids(2));
		SQLiteDatabase db = DatabaseHandler.getInstance(a).getDb();
		// Content 4 of type 3 under parent 2 makes an end page, which opens as list item 4 of
		// content 2.
		db.execSQL("INSERT INTO Content (id, lang, type, title) VALUES (4, 'hu', 3, 'T4')");
		db.execSQL("INSERT INTO ContentToContent (parent_id, child_id, lang) VALUES (2, 4, 'hu')");
		MyItemizedOverlay o = new MyItemizedOverlay(marker(a, "Mamutfenyő").getDefaultMarker(), a.mapView);
		o.addOverlay(new MyOverlayItem(new GeoPoint(46240000, 20120000), "Vég", "", 4, "hu"));
		o.addOverlay(new MyOverlayItem(new GeoPoint(46241000, 20121000), "Ösvény", "", 0, "hu"));
		a.mapView.getOverlays().add(o);
		assertTrue(o.onTap(o.getItem(0).getPoint(), a.mapView));
		// The balloon for this overlay is the map's newest child.
		View link = a.mapView.getChildAt(a.mapView.getChildCount() - 1).findViewById(R.id.balloon_item_link);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(2, open.getIntExtra(MyItemizedOverlay.CONTENTID, 0));
		assertEquals(4, open.getIntExtra(ContentViewActivity.LISTITEM_ID, 0));
		// the same balloon for an item without content has no link
		assertTrue(o.onTap(o.getItem(1).getPoint(), a.mapView));
		// Tapping the item without content reuses that balloon and hides its link.
		assertEquals(View.GONE, link.getVisibility());
	}

	@Test
	public void settingsResultRedrawsWithItsModeAndCategories() {
		GMapsActivity a = start(ids(2).putExtra("has_cats", true));
		GMapsSettings s = Robolectric.buildActivity(GMapsSettings.class, new Intent().putExtra("proj", 1).putExtra("lang", "hu")
				.putExtra("mode", "road").putIntegerArrayListExtra("selected_categories", new ArrayList<Integer>(Arrays.asList(2)))).setup().get();
		s.onBackPressed();
		// 1005 is the request code passed for GMapsSettings, and the settings' result intent is
		// fed in by hand.
		a.onActivityResult(1005, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertFalse(a.mapView.isSatellite());
		// Road mode with only category 2 leaves the two points of that category.
		assertEquals(Arrays.asList("Főbejárat", "Büfé"), titles(a));
		assertNull(marker(a, "Mamutfenyő"));
	}
}
