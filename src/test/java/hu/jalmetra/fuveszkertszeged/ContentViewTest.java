/*
 * Tests the app's content screen against the sample data. Pages render as HTML into a WebView,
 * links and buttons start further screens, and some pages are saved in preferences. Page scripts
 * reach the app through a JavaScript interface. setUp fills the database before each test, and
 * open() builds the activity and idles so the background page load has ended. Robolectric only
 * records started activities, so tests read the next started intent and open it themselves.
 * insertContent adds rows directly, and a local server is started only while sounds or events
 * download.
 */
package hu.jalmetra.fuveszkertszeged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.AsyncTasks.EditorAudioDownloadTask;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.GameScoresActivity;
import hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentViewTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the database the first run fills.
		TestSupport.firstRun();
	}

	private static MyContentViewActivity open(Intent intent) throws InterruptedException {
		MyContentViewActivity a = Robolectric.buildActivity(MyContentViewActivity.class, intent).setup().get();
		// The page is built by background work; idling waits for it so the WebView has its HTML.
		TestSupport.idle();
		return a;
	}

	private static MyContentViewActivity openContent(int id) throws InterruptedException {
		// Opens a content page by id; without CONTENTID the screen shows the first page instead.
		return open(new Intent().putExtra(ContentViewActivity.CONTENTID, id).putExtra(ContentViewActivity.PAGETYPE, Enums.PageType.ptContent));
	}

	private static String html(ContentViewActivity a) {
		// Throws NullPointerException if no page was loaded this way, which is why the error test
		// reads the shadow directly.
		return shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
	}

	private static ContentViewActivity.JsInterface js(ContentViewActivity a) {
		// Returns the object the screen registered under JS_INTERFACE, so tests can call what page
		// scripts would call.
		return (ContentViewActivity.JsInterface) shadowOf((WebView) a.findViewById(R.id.wv_content))
				.getJavascriptInterface(ContentViewActivity.JS_INTERFACE);
	}

	private static int visibility(ContentViewActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static int savedPage(String key) {
		// Missing keys read as 0, so 0 means nothing was saved.
		return Prefs.get(ApplicationContext.getAppContext()).getInt(key, 0);
	}

	/**
	 * Inserts a minimal "hu" Content row titled "T" plus the id. A non-zero parent also links it
	 * as that parent's child, e.g. insertContent(21, 1, 20) makes 21 a child of 20.
	 */
	private static void insertContent(int id, int type, int parent) {
		DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb().execSQL(
				"INSERT INTO Content (id, lang, type, title) VALUES (?, 'hu', ?, ?)", new Object[] { id, type, "T" + id });
		if (parent != 0)
			DatabaseHandler.getInstance(ApplicationContext.getAppContext()).getDb().execSQL(
					"INSERT INTO ContentToContent (parent_id, child_id, lang) VALUES (?, ?, 'hu')", new Object[] { parent, id });
	}

	/** The first page lists its children; a child opens as the app's content page; back and home. */
	@Test
	public void firstPageListsChildrenThatOpenAsContentPages() throws Exception {
		// With no extras the first page opens: menu button shown, back, home and header hidden.
		MyContentViewActivity first = open(new Intent());
		String page = html(first);
		assertTrue(page.contains("<h1>Füvészkert</h1>"));
		assertEquals(View.VISIBLE, visibility(first, R.id.btnMenu));
		assertEquals(View.GONE, visibility(first, R.id.btnBack));
		assertEquals(View.GONE, visibility(first, R.id.btnHome));
		assertEquals(View.GONE, visibility(first, R.id.rl_header));

		// Pulls the href of the link labelled "Látnivalók" out of the page.
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Látnivalók</a>").matcher(page);
		assertTrue(link.find());
		WebView wv = (WebView) first.findViewById(R.id.wv_content);
		// Calls the WebView client's URL hook directly. true means the app handled the link itself
		// by starting a content screen for id 2.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1)));
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(2, next.getIntExtra(ContentViewActivity.CONTENTID, 0));

		MyContentViewActivity child = open(next);
		String childPage = html(child);
		assertTrue(childPage.contains("<h1>Látnivalók</h1>"));
		// A child page carries a navigation block, here in its off state.
		assertTrue(childPage.contains("<div class=\"navigation\"><div class=\"nav_row_off\">"));
		assertEquals(View.GONE, visibility(child, R.id.btnMenu));
		assertEquals(View.VISIBLE, visibility(child, R.id.btnBack));
		assertEquals(View.VISIBLE, visibility(child, R.id.btnHome));
		assertEquals(View.VISIBLE, visibility(child, R.id.rl_header));
		// Type 1 of category group 2 (Látnivalók): saved as the page and as the group's page.
		assertEquals(2, savedPage(Prefs.KEY_PAGE));
		assertEquals(2, savedPage(Prefs.KEY_PAGE_CATEGORY_GROUP));

		child.findViewById(R.id.btnHome).performClick();
		// Home restarts the first page with CLEAR_TOP and no content id, and closes the child.
		Intent home = shadowOf(child).getNextStartedActivity();
		assertEquals(MyContentViewActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(home.hasExtra(ContentViewActivity.CONTENTID));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(child.isFinishing());

		MyContentViewActivity other = openContent(2);
		// Back only finishes; no new screen is started.
		other.findViewById(R.id.btnBack).performClick();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	/** myPostExecute: a page with audio and no category group saves nothing; type 27 saves the list item. */
	@Test
	public void savedPagesByTypeAndCategoryGroup() throws Exception {
		// Content 3 shows its navigation row in the on state.
		String page = html(openContent(3));
		assertTrue(page.contains("<div class=\"nav_row\">"));
		assertFalse(page.contains("<div class=\"nav_row_off\">"));
		// Both keys still read 0 here, so any saved value would have come from this page.
		assertEquals(0, savedPage(Prefs.KEY_PAGE));
		assertEquals(0, savedPage(Prefs.KEY_PAGE_CATEGORY_GROUP));

		insertContent(20, 27, 0);
		insertContent(21, 1, 20);
		// Opens the type-27 page 20 with list item 21: the page links its child, and the saved
		// page is 21, not 20.
		MyContentViewActivity sight = open(new Intent().putExtra(ContentViewActivity.CONTENTID, 20).putExtra(ContentViewActivity.LISTITEM_ID, 21));
		assertTrue(html(sight).contains("T21</a>"));
		assertEquals(21, savedPage(Prefs.KEY_PAGE));
		assertEquals(0, savedPage(Prefs.KEY_PAGE_CATEGORY_GROUP));
	}

	/** The menu opens and closes; its entries open the first page, the about page and the settings. */
	@Test
	public void menuOpensClosesAndShowsAboutPage() throws Exception {
		MyContentViewActivity first = open(new Intent());
		View home = first.findViewById(R.id.menu_home);
		// The menu panel is found as the parent of its home entry; it starts hidden and btnMenu
		// toggles it.
		View menu = (View) home.getParent();
		assertEquals(View.GONE, menu.getVisibility());
		first.findViewById(R.id.btnMenu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		first.findViewById(R.id.btnMenu).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		first.findViewById(R.id.btnMenu).performClick();
		first.findViewById(R.id.menu_about).performClick();
		// Choosing an entry also closes the panel before the next screen starts.
		assertEquals(View.GONE, menu.getVisibility());
		Intent about = shadowOf(first).getNextStartedActivity();
		assertEquals(Enums.PageType.ptAbout, about.getSerializableExtra(ContentViewActivity.PAGETYPE));
		MyContentViewActivity aboutPage = open(about);
		assertTrue(html(aboutPage).contains("Verzió: 5.0.23"));
		assertEquals(View.VISIBLE, visibility(aboutPage, R.id.btnBack));

		// The menu panel is closed here, yet the entry's click still starts the settings screen.
		first.findViewById(R.id.menu_settings).performClick();
		assertEquals("hu.jalmetra.fuveszkertszeged.Activity.SettingsActivity",
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		home.performClick();
		Intent firstPage = shadowOf(first).getNextStartedActivity();
		assertFalse(firstPage.hasExtra(ContentViewActivity.CONTENTID));
		assertTrue((firstPage.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** A content no factory makes, or no content, shows an error; a reload shows the changed page. */
	@Test
	public void errorsAndReloadOnResume() throws Exception {
		// Type 99 has no page maker, so a toast shows and nothing is loaded; id 31 has no row at
		// all and gives a different toast.
		insertContent(30, 99, 0);
		MyContentViewActivity unsupported = openContent(30);
		assertEquals("Ez a tartalom nem jeleníthető meg.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) unsupported.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL());
		openContent(31);
		assertEquals("A tartalom nem található.", ShadowToast.getTextOfLatestToast());

		// The controller is kept so the same activity can be paused and resumed.
		org.robolectric.android.controller.ActivityController<MyContentViewActivity> c =
				Robolectric.buildActivity(MyContentViewActivity.class, new Intent()).setup();
		TestSupport.idle();
		DatabaseHandler.getInstance(c.get()).getDb().execSQL("UPDATE Content SET title = ? WHERE id = 1", new Object[] { "Új" });
		// The flag is static and set after the title changes. On resume the page reloads, the flag
		// is cleared and the new title shows.
		ContentViewActivity.shouldReloadOnResume = true;
		c.pause().resume();
		TestSupport.idle();
		assertFalse(ContentViewActivity.shouldReloadOnResume);
		assertTrue(html(c.get()).contains("<h1>Új</h1>"));
	}

	/** The page's scripts reach the games through the JavaScript interface. */
	@Test
	public void pageScriptsStartTheGames() throws Exception {
		MyContentViewActivity page = open(new Intent());
		ContentViewActivity.JsInterface js = js(page);
		// launchGame(2, 3) opens the picture-ordering game for game 2, level 3; task 5 and item 4
		// are looked up from the sample data.
		js.launchGame(2, 3);
		Intent game = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderPictureGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(5, game.getIntExtra("task_id", 0));
		assertEquals(3, game.getIntExtra("level_id", 0));
		assertEquals(2, game.getIntExtra("game_id", 0));
		assertEquals(4, game.getIntExtra("game_item_id", 0));
		assertEquals("hu", game.getStringExtra("lang"));

		// Game and level pass straight through to the scores screen.
		js.showScoreBoard(1, 2);
		Intent scores = shadowOf(page).getNextStartedActivity();
		assertEquals(GameScoresActivity.class.getName(), scores.getComponent().getClassName());
		assertEquals(1, scores.getIntExtra("game_id", 0));
		assertEquals(2, scores.getIntExtra("level_id", 0));

		// The app keeps the litter game out of the page: nothing starts.
		js.createWithNative("GAME_WASTE");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** The play button plays the page's sound once it is downloaded, and stops it; with the sound deleted nothing plays. */
	@Test
	public void playButtonPlaysTheDownloadedSound() throws Exception {
		// Every data source reports a 60 s duration so the shadow players can prepare; each
		// created player is recorded in order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MyContentViewActivity page = openContent(3);
		// Before any download the sound file is absent and no player is created.
		js(page).playAudio();
		assertTrue(players.isEmpty());

		downloadEditorSounds(page);
		js(page).playAudio();
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(new File(page.getFilesDir(), "sound/hu/udvozlo.wav").getPath()),
				shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// A second call while playing stops the player and releases it, leaving it in END.
		js(page).playAudio();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// Deletes the "hu" audio files; playAudio then creates no player, and after a new download
		// a second player starts.
		assertTrue(Conn.AudioFilesDelete("hu"));
		js(page).playAudio();
		assertEquals(1, players.size());
		downloadEditorSounds(page);
		js(page).playAudio();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	private static void downloadEditorSounds(Context context) throws Exception {
		ContentServer server = TestSupport.startServer();
		try {
			// The anonymous subclass gives onFinish an empty body. The task runs against the local
			// server, and idle waits for it before the server stops.
			new EditorAudioDownloadTask(context) {
				@Override
				public void onFinish() {
				}
			}.execute();
			TestSupport.idle();
		} finally {
			server.stop();
		}
	}

	/** An event page opens through the app's factory with the event instance it shows; its images and route buttons. */
	@Test
	public void eventPageShowsTheEventInstance() throws Exception {
		ContentServer server = TestSupport.startServer();
		try {
			// Events are downloaded while the server runs; the event page itself opens with no
			// server.
			EventsTest.download(ApplicationContext.getAppContext());
		} finally {
			server.stop();
		}
		MyContentViewActivity event = open(new Intent().putExtra(ContentViewActivity.PAGETYPE, Enums.PageType.ptEvent)
				.putExtra(ContentViewActivity.EVENTINSTANCEID, 101));
		assertTrue(html(event).contains("<h1>Orchideák éjszakája</h1>"));
		assertEquals(View.VISIBLE, visibility(event, R.id.btnBack));
		js(event).linkNative("show_gallery");
		// show_gallery opens a dialog whose view's first child holds the images: two here, the
		// second with a loaded drawable.
		ViewGroup images = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals(2, images.getChildCount());
		assertTrue(((ImageView) images.getChildAt(1)).getDrawable() != null);
		// Event 101 has a location, so the route target is its encoded place name.
		js(event).linkNavigation("");
		assertEquals("http://maps.google.com/maps?daddr=P%C3%A1lmah%C3%A1z", shadowOf(event).getNextStartedActivity().getDataString());

		// no location: the city and the address
		event = open(new Intent().putExtra(ContentViewActivity.PAGETYPE, Enums.PageType.ptEvent)
				.putExtra(ContentViewActivity.EVENTINSTANCEID, 201));
		// Event 201 has no location, so the target is the city and address, encoded the same way.
		js(event).linkNavigation("");
		assertEquals("http://maps.google.com/maps?daddr=" + Uri.encode("Szeged, Lövölde út 42."),
				shadowOf(event).getNextStartedActivity().getDataString());
	}
}
