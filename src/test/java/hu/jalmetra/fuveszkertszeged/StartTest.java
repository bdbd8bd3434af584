package hu.jalmetra.fuveszkertszeged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.TestSupport;
import hu.jalmetra.fuveszkertszeged.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartDownloadsTheDataAndOpensTheContentView() throws Exception {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		System.out.println("net " + cm.getActiveNetworkInfo() + " metered " + cm.isActiveNetworkMetered());
		ContentServer server = TestSupport.startServer();
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			TestSupport.idle();
			assertTrue(DatabaseHandler.correctDbFile(c.get()));
			Intent next = shadowOf(c.get()).getNextStartedActivity();
			assertEquals("hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity", next.getComponent().getClassName());
			assertTrue(c.get().isFinishing());
		} finally {
			server.stop();
		}
	}
}
