/*
 * Covers what MainActivity does on launch under Robolectric, depending on the simulated network
 * type, whether the first run is done and whether the content server is up. start builds and sets
 * up the activity, then runs TestSupport.idle so downloads and dialogs settle before any
 * assertion. On success MyContentViewActivity is started and MainActivity is finishing. On failure
 * the database file does not pass correctDbFile, and a network check dialog or an error alert is
 * shown.
 */
package hu.jalmetra.fuveszkertszeged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ProjectActivityTest;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		return activity;
	}

	/**
	 * Reads only the next started intent, so it is called once for each launch; the target is
	 * compared by class name.
	 */
	private static void assertOpensContentView(MainActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity", next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartDownloadsTheDataAndOpensTheContentView() throws Exception {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ContentServer server = TestSupport.startServer();
		try {
			MainActivity activity = start();
			// After the download the database file passes correctDbFile; the failure tests below
			// assert that it does not.
			assertTrue(DatabaseHandler.correctDbFile(activity));
			assertEquals(1, ApplicationContext.getDefaultProject());
			assertOpensContentView(activity);
		} finally {
			server.stop();
		}
	}

	@Test
	public void laterStartsOpenTheContentViewAfterDownloadingNewerProjects() throws Exception {
		TestSupport.firstRun();
		// Starting and then stopping a server leaves nothing listening, so after firstRun this
		// launch opens the content view without reaching the server.
		TestSupport.startServer().stop();
		assertOpensContentView(start());

		// Serves a copy with project 1's version raised from 1 to 2; the second launch stores
		// version 2 and then opens the content view.
		ContentServer server = TestSupport.startServer(ProjectActivityTest.data(tmp, 1, "\"version\": 1", "\"version\": 2"));
		try {
			assertOpensContentView(start());
			assertEquals(2, ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectById(1, "hu").getVersion());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoNetworkTheCheckDialogsExitClosesTheApp() throws Exception {
		// Without a usable network the first launch shows NetCheckDialog1 and waits; its exit
		// button finishes the activity and nothing is downloaded.
		TestSupport.network(-1);
		MainActivity activity = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NetCheckDialog1);
		assertFalse(activity.isFinishing());
		dialog.findViewById(hu.jalmetra.fuveszkertszeged.R.id.bt_exit).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(DatabaseHandler.correctDbFile(activity));
	}

	@Test
	public void onAMeteredNetworkTheFirstRunWaitsForTheDownloadButton() throws Exception {
		// On a mobile network the first run asks before downloading, and nothing is stored until
		// NetCheckDialog2's download button is clicked.
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		ContentServer server = TestSupport.startServer();
		try {
			MainActivity activity = start();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof NetCheckDialog2);
			assertFalse(DatabaseHandler.correctDbFile(activity));
			dialog.findViewById(hu.jalmetra.fuveszkertszeged.R.id.bt_download).performClick();
			TestSupport.idle();
			assertOpensContentView(activity);
		} finally {
			server.stop();
		}
	}

	@Test
	public void withTheServerDownTheFirstRunShowsItsError() throws Exception {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		// The server is stopped before launch, so the download fails and an alert shows the
		// download error text.
		TestSupport.startServer().stop();
		MainActivity activity = start();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(hu.jalmetra.fuveszkertszeged.R.string.err_download_content), message.getText().toString());
		assertFalse(DatabaseHandler.correctDbFile(activity));
	}
}
