/*
 * Drives the project screen under Robolectric against a local content server serving the sample
 * data. One tab compares the stored projects with the server's list and downloads updates; the
 * other lists media packages and downloads their sound files. start() fills the database, marks
 * Wi-Fi as connected and opens the screen for projects 1 and 2. Each test then starts a server,
 * clicks buttons and waits in TestSupport.idle so background tasks end before asserting. data()
 * makes an edited copy of the sample files, letting a test make the server offer a newer version
 * of one project.
 */
package hu.jalmetra.EContentViewer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ProjectActivity;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.TestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
	/**
	 * Gives each test its own folder for edited data copies; JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A copy of the sample data, with a text of a project's row replaced. */
	public static File data(TemporaryFolder tmp, int project, String from, String to) throws IOException {
		// Each call takes a new subfolder, so two copies made in one test do not collide.
		Path src = TestSupport.DATA.toPath(), root = tmp.newFolder().toPath();
		try (Stream<Path> paths = Files.walk(src)) {
			// Files.walk gives a Stream; the method reference turns it into an Iterable for the
			// for-each loop. try-with-resources closes the directory handles the walk keeps open.
			for (Path p : (Iterable<Path>) paths::iterator)
				if (!Files.isDirectory(p)) {
					// relativize then resolve mirrors the source layout, e.g.
					// projects/2/tables/Project.json under DATA lands at the same relative path
					// under root.
					Path t = root.resolve(src.relativize(p).toString());
					Files.createDirectories(t.getParent());
					Files.copy(p, t);
				}
		}
		Path row = root.resolve("projects/" + project + "/tables/Project.json");
		// Replaces every match in that one project's row file, decoding and encoding as UTF-8 so
		// accented text survives. E.g. "\"version\": 1" to "\"version\": 2" makes project 2 newer
		// on the server; if from is absent the file is rewritten unchanged.
		Files.write(row, new String(Files.readAllBytes(row), UTF_8).replace(from, to).getBytes(UTF_8));
		return root.toFile();
	}

	private ProjectActivity start() throws Exception {
		// The network is set before the screen is built, so anything the screen checks while it
		// starts already sees Wi-Fi.
		TestSupport.firstRun();
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		Intent i = new Intent(ApplicationContext.getAppContext(), ProjectActivity.class)
				.putIntegerArrayListExtra("projectids", new ArrayList<Integer>(Arrays.asList(1, 2)));
		return Robolectric.buildActivity(ProjectActivity.class, i).setup().get();
	}

	private static void click(ProjectActivity a, int id) throws InterruptedException {
		// The click starts background work; idle waits for it so callers can assert on the result
		// straight away.
		a.findViewById(id).performClick();
		TestSupport.idle();
	}

	private static void check(ListView list, int position) {
		// Clicks the check box of a freshly built row; the selection has to be kept by the screen,
		// since this view is not reused.
		list.getAdapter().getView(position, null, list).findViewById(R.id.chkProject).performClick();
	}

	@Test
	public void checkListsTheProjectsAndDownloadsTheCheckedUpdate() throws Exception {
		ProjectActivity a = start();
		// Adds an English row for project 2, so the label shown below must be picked by language.
		DatabaseHandler.getInstance(a).getDb().execSQL("INSERT INTO Project (id, lang, name) VALUES (2, 'en', 'Audio walk')");
		// The server's copy of project 2 goes from version 1 to 2, so the check finds exactly that
		// update.
		ContentServer server = TestSupport.startServer(data(tmp, 2, "\"version\": 1", "\"version\": 2"));
		try {
			click(a, R.id.button1);
			ListView list = (ListView) a.findViewById(R.id.contentList);
			// One row per id passed in start().
			assertEquals(2, list.getAdapter().getCount());
			// a project is named in the content language
			assertEquals("Hangos séta", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chkProject)).getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.btnDownloadUpdates).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.btnForceDownloadUpdates).getVisibility());

			click(a, R.id.btnDownloadUpdates);
			// With nothing checked, the download button only shows a toast.
			assertEquals(a.getString(R.string.msg_no_item_selected), ShadowToast.getTextOfLatestToast());

			check(list, 1);
			click(a, R.id.btnDownloadUpdates);
			// Only project 2 was checked, and its stored version now matches the server's 2.
			assertEquals(2, ProjectDAO.getInstance(a).selectById(2, "hu").getVersion());
			// the list is checked again: nothing newer is left
			assertEquals(View.GONE, a.findViewById(R.id.btnDownloadUpdates).getVisibility());
			assertEquals(2, ((ListView) a.findViewById(R.id.contentList)).getAdapter().getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void forceDownloadsAnUpToDateProjectAndAStoppedServerEndsInTheErrorDialog() throws Exception {
		ProjectActivity a = start();
		ContentServer server = TestSupport.startServer();
		try {
			click(a, R.id.button1);
			// Only the local name changes and the version does not, so project 1 counts as up to
			// date. The name coming back after the forced download shows the row was fetched
			// anyway.
			DatabaseHandler.getInstance(a).getDb().execSQL("UPDATE Project SET name = ? WHERE id = 1", new Object[] { "x" });
			check((ListView) a.findViewById(R.id.contentList), 0);
			click(a, R.id.btnForceDownloadUpdates);
			assertEquals("Füvészkert", ProjectDAO.getInstance(a).selectById(1, "hu").getName());
		} finally {
			server.stop();
		}
		// The server is stopped by now, so this check fails and ends in the download error dialog.
		click(a, R.id.button1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// Only the message's leading error text is compared; anything after it is not checked.
		assertTrue(shadowOf(d).getMessage().toString().startsWith(a.getString(R.string.err_download_content)));
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void mediaTabListsThePackagesAndDownloadsOne() throws Exception {
		ProjectActivity a = start();
		ContentServer server = TestSupport.startServer();
		try {
			click(a, R.id.button2);
			ListView list = (ListView) a.findViewById(R.id.langList);
			// Two packages in the sample data, and the count label is formatted from the same
			// number.
			assertEquals(2, list.getAdapter().getCount());
			assertEquals(a.getString(R.string.lbl_list_item_count, 2), ((TextView) a.findViewById(R.id.lblMediaCount)).getText().toString());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(a.getString(R.string.btn_download) + ": ", ((TextView) row.findViewById(R.id.lblMediaPrefix)).getText().toString());
			// The row name joins project name, language name and size in MB.
			assertEquals("Füvészkert - Magyar - 0 MB", ((TextView) row.findViewById(R.id.lblMediaName)).getText().toString());
			// No sound files are stored for project 1 before the click.
			assertFalse(FileDAO.getInstance(a).soundFilesExistsByParams(1, "hu"));

			// Clicking one row downloads only that package: project 1's files appear, project 2's
			// do not, and the wav is saved under files/sound/hu/.
			row.findViewById(R.id.listItem).performClick();
			TestSupport.idle();
			assertTrue(FileDAO.getInstance(a).soundFilesExistsByParams(1, "hu"));
			assertFalse(FileDAO.getInstance(a).soundFilesExistsByParams(2, "hu"));
			assertTrue(new File(a.getFilesDir(), "sound/hu/udvozlo.wav").isFile());
			// A fresh row view reflects the new state: the prefix turns to the download-again
			// label.
			row = list.getAdapter().getView(0, null, list);
			assertEquals(a.getString(R.string.lbl_download_again) + ": ", ((TextView) row.findViewById(R.id.lblMediaPrefix)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
