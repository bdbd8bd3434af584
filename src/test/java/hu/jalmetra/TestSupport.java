package hu.jalmetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Conn;

import java.io.File;
import java.io.IOException;

import org.robolectric.shadows.ShadowNetworkInfo;

import server.ContentServer;

/**
 * Starts the content server's stand-in on the sample data and points Conn at it.
 */
public class TestSupport {
	/**
	 * This path is relative to the working directory the tests run in.
	 */
	public static final File DATA = new File("stubs/data");

	public static ContentServer startServer() throws IOException {
		return startServer(DATA);
	}

	public static ContentServer startServer(File data) throws IOException {
		ContentServer server = ContentServer.start(data, 0);
		// Conn's URLs are static. Every later request in the same JVM goes to this server until
		// the next start replaces them, even after it is stopped.
		Conn.SERVER_URL = server.getUrl();
		Conn.EVENTS_URL = server.getUrl() + "events/";
		return server;
	}

	/** Sets the active network: a connected one of the type (ConnectivityManager.TYPE_WIFI, ...), or none for -1. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Fills the database from the stand-in, as the first run does. */
	public static void firstRun() throws Exception {
		// The server is stopped once the data is in, so a test that downloads later starts its
		// own.
		ContentServer server = startServer();
		try {
			ApplicationContext.getInstance().downloadApplicationData(false);
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until the background work of the AsyncTasks has ended. */
	public static void idle() throws InterruptedException {
		// Runs a fixed 50 rounds of 20 ms, about one second, to give background threads time to
		// post their results. Work that takes longer is not waited for. The final idle runs
		// whatever was posted during the last sleep.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
