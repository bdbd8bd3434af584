/*
 * Drives SettingsActivity under Robolectric and starts the content server only around the steps
 * that need it. start calls TestSupport.firstRun and reports a wifi network before building the
 * activity. The helpers read the question of the latest BaseDialog and click its positive button,
 * and TestSupport.idle then lets the resulting work run. One test downloads and deletes the editor
 * sounds. The other checks that an update check asks nothing, asks for a restart or offers the
 * store, depending on the version or framework number in the served data.
 */
package hu.jalmetra.fuveszkertszeged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.ProjectActivityTest;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.SettingsActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SettingsActivity start() throws Exception {
		TestSupport.firstRun();
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** The question of the BaseDialog on the screen, or null when none is on it. */
	private static String question() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown, when the latest one is of another type and when
		// it is already closed, so assertNull means nothing is being asked.
		return d instanceof BaseDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_question)).getText().toString() : null;
	}

	private static void answerYes() throws InterruptedException {
		// Clicks the latest dialog even if it has closed; the idle afterwards lets the posted work
		// finish before any assertion.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
		TestSupport.idle();
	}

	private static int visibility(SettingsActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void editorSoundsAreDownloadedAndDeleted() throws Exception {
		SettingsActivity a = start();
		assertEquals(View.GONE, visibility(a, R.id.btnBack));
		assertEquals(View.GONE, visibility(a, R.id.btnMenu));
		assertEquals(View.GONE, visibility(a, R.id.settings_layout_notifications_part));
		assertEquals(View.GONE, visibility(a, R.id.btnEditorSoundDelete));
		// The server runs only while the download is asked for and confirmed; the checks after
		// finally read local state, so they hold with the server stopped.
		ContentServer server = TestSupport.startServer();
		try {
			a.findViewById(R.id.btnEditorSoundDownload).performClick();
			assertEquals(a.getString(R.string.lbl_help_projectupdate_media), question());
			answerYes();
		} finally {
			server.stop();
		}
		assertTrue(ApplicationContext.isEditorSoundDownloaded());
		assertTrue(FileDAO.getInstance(a).soundFilesExistsByParams(1, "hu"));
		assertTrue(FileDAO.getInstance(a).soundFilesExistsByParams(2, "hu"));
		assertEquals(View.GONE, visibility(a, R.id.btnEditorSoundDownload));
		assertEquals(View.VISIBLE, visibility(a, R.id.btnEditorSoundDelete));

		// Deleting also asks for confirmation; after yes, both the flag and the file on disk are
		// gone and the two buttons swap back.
		a.findViewById(R.id.btnEditorSoundDelete).performClick();
		assertEquals(a.getString(R.string.msg_confirm_delete_files), question());
		answerYes();
		assertFalse(ApplicationContext.isEditorSoundDownloaded());
		assertFalse(FileDAO.getInstance(a).soundFilesExistsByParams(1, "hu"));
		assertFalse(new File(a.getFilesDir(), "sound/hu/udvozlo.wav").exists());
		assertEquals(View.VISIBLE, visibility(a, R.id.btnEditorSoundDownload));
		assertEquals(View.GONE, visibility(a, R.id.btnEditorSoundDelete));
	}

	/**
	 * Serves the given data tree, clicks the update check and returns the question shown, or null;
	 * the server is stopped even if the click throws.
	 */
	private String checkUpdates(SettingsActivity a, File data) throws Exception {
		ContentServer server = TestSupport.startServer(data);
		try {
			a.findViewById(R.id.btnCheckUpdates).performClick();
			TestSupport.idle();
			return question();
		} finally {
			server.stop();
		}
	}

	@Test
	public void checkUpdatesOffersTheMarketOrARestartOrNothing() throws Exception {
		SettingsActivity a = start();
		// The unchanged fixture has nothing newer, so no question appears.
		assertNull(checkUpdates(a, TestSupport.DATA));

		// A copy of the data with the version raised from 1 to 2 makes the check ask for a
		// restart.
		assertEquals(a.getString(R.string.msg_content_update_should_restart),
				checkUpdates(a, ProjectActivityTest.data(tmp, 2, "\"version\": 1", "\"version\": 2")));
		answerYes();

		// A raised framework number offers the store instead, and answering yes starts a view of
		// the app's store page.
		assertEquals(a.getString(R.string.new_app_on_market_msg),
				checkUpdates(a, ProjectActivityTest.data(tmp, 1, "\"framework\": 5", "\"framework\": 6")));
		answerYes();
		assertEquals("https://play.google.com/store/apps/details?id=hu.jalmetra.fuveszkertszeged",
				shadowOf(a).getNextStartedActivity().getDataString());
	}
}
