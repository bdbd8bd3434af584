/*
 * Exercises the event download and the event page under Robolectric, against a local content
 * server started by TestSupport. setUp sets the default time zone to Europe/Budapest. tearDown
 * restores the zone, resets the static Conn event group and key, and stops the server if a test
 * started one. The static download helper runs TurisztikaiAdatbazisDownload and pumps the main
 * looper until its onFinish fires. Because of that, every assertion after it sees the finished
 * database rows and the saved preferences.
 */
package hu.jalmetra.fuveszkertszeged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Pages.CPNativeEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * A fresh folder for each test, removed afterwards; the second test builds its copy of the
	 * server data in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The default zone from before the test, put back in tearDown so the Budapest zone set here
	 * stays within this class's tests.
	 */
	private TimeZone zone;
	/**
	 * Set only by tests that start a server and null otherwise, which is why tearDown checks it
	 * before stopping.
	 */
	private ContentServer server;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// The event page formats dates and times such as 10:00 - 12:00 in the default zone, so the
		// zone is fixed to make the asserted strings the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		// The second test switches these statics to group 7 and its own key; resetting them here
		// makes later tests use group 3 again.
		Conn.EVENTS_GROUP = "3";
		Conn.EVENTS_KEY = "API_KEY_PLACEHOLDER";
		if (server != null)
			server.stop();
	}

	/** Runs the download as the settings screen does, the dialog closed when it ends. */
	static void download(Context context) throws InterruptedException {
		// A one-element array lets the anonymous subclass set the flag, since a captured local
		// must be effectively final.
		final boolean[] done = { false };
		// onFinish is overridden to raise the flag and send the close signal, which the first test
		// sees as the dialog no longer showing.
		new TurisztikaiAdatbazisDownload(context, true) {
			@Override
			public void onFinish() {
				done[0] = true;
				Conn.sendClose();
			}
		}.setAllStatusByConfig().execute();
		// Pumps the main looper at most 1000 times with 10 ms sleeps, about 10 seconds in all, so
		// work posted back from the background task gets to run; the loop stops as soon as
		// onFinish has set the flag.
		for (int i = 0; i < 1000 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs anything onFinish itself posted, such as the close, before the check; a
		// download that never finished fails the test here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done[0]);
	}

	/**
	 * Counts the rows of the table in the shared database the download writes to.
	 */
	private static long rows(Context context, String table) {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(context).getDb(), table);
	}

	@Test
	public void downloadFillsTheEventTablesAndSkipsWhenNothingIsNewer() throws Exception {
		server = TestSupport.startServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is created and shown through Conn.sendShow before the download, so the test
		// can see that the download's end closes it.
		EventsDownloadDialog dialog = new EventsDownloadDialog(activity);
		Conn.sendShow();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		download(activity);
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.msg_update_checking),
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

		// The reduced list: the ended event and the ended instance are left out.
		assertEquals(5, rows(activity, "Event"));
		assertEquals(7, rows(activity, "EventInstance"));
		assertEquals(2, rows(activity, "EventCategory"));
		assertEquals(1, rows(activity, "EventCity"));
		// The first image path stored for event 1 must name an existing file, so images are
		// written to disk and not only listed.
		assertTrue(new File(EventImageDAO.getInstance(activity).selectImagesOfEvent(1).get(0)).isFile());
		// Kept to compare against after the second run.
		long saved = Prefs.getLastEventUpdate(activity);
		assertTrue(saved > 0);

		// Nothing newer on the server: the tables stay as they are.
		DatabaseHandler.getInstance(activity).getDb().delete("EventCity", null, null);
		download(activity);
		assertEquals(0, rows(activity, "EventCity"));
		assertEquals(5, rows(activity, "Event"));
		assertEquals(saved, Prefs.getLastEventUpdate(activity));
	}

	@Test
	public void ownGroupGetsAllEventsAndAFailedListSavesNoTime() throws Exception {
		// Copies the group 3 fixture tree to events/7, so the server answers group 7 with the same
		// data.
		File data = tmp.newFolder("data");
		Path from = TestSupport.DATA.toPath().resolve("events/3");
		Path to = data.toPath().resolve("events/7");
		Files.createDirectories(to.getParent());
		// Files.walk yields the root first, whose relative path is empty, so the first copy
		// creates the target directory itself; each directory comes before its contents, so the
		// parents exist when files are copied.
		try (Stream<Path> files = Files.walk(from)) {
			// Casting the method reference to Iterable allows a plain for loop, in which
			// Files.copy may throw IOException; a forEach lambda could not throw it.
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		}
		// Moving hu/cities.json out of the copied tree makes the city list fail on the server;
		// renaming it back restores the list.
		File cities = to.resolve("hu/cities.json").toFile();
		File saved = new File(data, "cities.json");
		assertTrue(cities.renameTo(saved));
		server = TestSupport.startServer(data);
		Conn.EVENTS_GROUP = "7";
		Conn.EVENTS_KEY = "own-key";
		Context context = org.robolectric.RuntimeEnvironment.getApplication();

		download(context);
		// With the city list failing, the run saves no update time and writes no events.
		assertEquals(0, Prefs.getLastEventUpdate(context));
		assertEquals(0, rows(context, "Event"));

		// With every list the own group's full list arrives, ended events too.
		assertTrue(saved.renameTo(cities));
		download(context);
		assertTrue(Prefs.getLastEventUpdate(context) > 0);
		// One more event and two more instances than the group 3 run in the first test, because
		// the own group's list keeps the ended ones.
		assertEquals(6, rows(context, "Event"));
		assertEquals(9, rows(context, "EventInstance"));

		// A later update whose list fails keeps the stored events.
		assertTrue(cities.renameTo(saved));
		// Resetting the saved time to 0 keeps the next run from taking the nothing-newer path of
		// the first test, so it really meets the failing list.
		Prefs.saveLastEventUpdate(context, 0);
		download(context);
		assertEquals(6, rows(context, "Event"));
	}

	@Test
	public void eventPageShowsTheEventsTimesDetailsAndLinks() throws Exception {
		server = TestSupport.startServer();
		// The page is built from the rows the download wrote, so the events are loaded first.
		download(org.robolectric.RuntimeEnvironment.getApplication());

		// Indefinite, with location, category, images, phones, emails, web, Facebook, YouTube, children.
		String html = new CPNativeEvent(101, 0, "hu").getHtml();
		assertTrue(html.contains("<div class=\"date\">2040.03.01. - határozatlan ideig</div>"));
		assertTrue(html.contains("<h1>Orchideák éjszakája</h1>"));
		assertTrue(html.contains("<div class=\"category\">Kiállítás</div>"));
		assertTrue(html.contains("<div class=\"children\">Orchideák éjszakája</div>"));
		assertTrue(html.contains("<div class=\"parent\"></div>"));
		assertTrue(html.contains("Esti séta az orchideák között.<br>Vezetővel."));
		assertTrue(html.contains("linkNative('show_gallery')"));
		assertTrue(html.contains("<div class=\"content\">Pálmaház</div>"));
		assertTrue(html.contains("href=\"tel:+36 62 544 000\"") && html.contains("href=\"tel:+36 30 123 4567\""));
		assertTrue(html.contains("href=\"mailto:fuveszkert@example.hu\""));
		assertTrue(html.contains("Web-oldal:") && html.contains("href=\"http://fuveszkert.example.hu/\""));
		assertTrue(html.contains("href=\"http://facebook.example/fuveszkert\""));
		assertTrue(html.contains("Facebook esemény:") && html.contains("href=\"http://facebook.example/events/1\""));
		assertTrue(html.contains("href=\"http://youtube.example/orchidea\"") && !html.contains("masik"));
		// For this fully filled event every template placeholder is replaced except the recurrence
		// marker; that marker is removed before checking that no PH_ text is left.
		assertFalse(html.replace("<!-- PH_LIST_RECURRANCES_PH -->", "").contains("PH_"));

		// Same-day all-day, no location, no category, images, contacts or description.
		html = new CPNativeEvent(201, 0, "hu").getHtml();
		assertTrue(html.contains("<div class=\"date\">2040.04.20.</div>"));
		assertTrue(html.contains("<div class=\"content\">Szeged, Lövölde út 42.</div>"));
		// With no images, the gallery entry gets the disabled class and no show_gallery link.
		assertTrue(html.contains("class=\"disabled \"") && !html.contains("show_gallery"));
		assertFalse(html.contains("Telefon:") || html.contains("Email:") || html.contains("Web-oldal:")
				|| html.contains("Facebook") || html.contains("Youtube:") || html.contains("breakable"));
		// Placeholders for missing parts stay in the page as HTML comments instead of being
		// replaced by empty text.
		assertTrue(html.contains("<!-- PH_CATEGORY_PH -->") && html.contains("<!-- PH_DESCRIPTION_PH -->"));

		// Same-day timed, with its parent.
		html = new CPNativeEvent(301, 0, "hu").getHtml();
		assertTrue(html.contains("<div class=\"date\">2040.05.01. 10:00 - 12:00</div>"));
		assertTrue(html.contains("<div class=\"parent\">Orchideák éjszakája</div>"));
		assertTrue(html.contains("<div class=\"children\"></div>"));

		// Multi-day.
		html = new CPNativeEvent(401, 0, "hu").getHtml();
		assertTrue(html.contains("<div class=\"date\">2040.06.01. 10:00 - 2040.06.03. 18:00</div>"));

		// Several instances: the recurrence list, the end date only when it differs.
		html = new CPNativeEvent(502, 0, "hu").getHtml();
		assertTrue(html.contains("<div class=\"date\">2040.07.08. 10:00 - 12:00</div>"));
		// Every instance is listed, and the end date is repeated only for the instance that ends
		// the next day; the double space after the dash is part of the expected output.
		assertTrue(html.contains("<div class=\"breakable content\">2040.07.01. 10:00 -  12:00<br>2040.07.08. 10:00 -  12:00<br>"
				+ "2040.07.14. 22:00 - 2040.07.15. 02:00<br></div>"));

		// An unknown instance gives an empty page.
		assertEquals("", new CPNativeEvent(999, 0, "hu").getHtml());
		// So does an instance whose event has no row in the language.
		assertEquals("", new CPNativeEvent(101, 0, "en").getHtml());
	}
}
