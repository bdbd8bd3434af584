/*
 * Prints a trace of two launches instead of asserting. A receiver on Conn.ACTION echoes each
 * progress broadcast while the launcher activity runs. The screen it opens is then built from the
 * same intent and its page text printed. TestSupport.startServer writes the server address into
 * Conn before the first boot. The second boot runs in the same test, so it sees whatever the first
 * one stored.
 */
package hu.jalmetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.fuveszkertszeged.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

/**
 * The start command (mvn -B -q test -Pstart), not a test: boots the app from its launcher under
 * Robolectric with the content server's stand-in on the sample data, twice, and prints what the
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Marks Wi-Fi as connected before anything starts, so the launcher sees a network.
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ApplicationContext.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String text = intent.getStringExtra(Conn.EXTRA_TEXT);
				// EXTRA_TEXT is optional: without it only the EXTRA_WHAT stage is printed.
				System.out.println("  progress " + intent.getStringExtra(Conn.EXTRA_WHAT) + (text == null ? "" : ": " + text));
			}
		}, new IntentFilter(Conn.ACTION));
		ContentServer server = TestSupport.startServer();
		System.out.println("Content server stand-in at " + server.getUrl());
		try {
			System.out.println("First start (fresh install):");
			boot();
			System.out.println("Second start:");
			boot();
		} finally {
			server.stop();
		}
	}

	private static void boot() throws InterruptedException {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		// Robolectric records started activities without launching them. next is null if the
		// launcher started none, and then the boot stops after printing.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("  launcher finished: " + launcher.isFinishing() + ", opened: "
				+ (next == null ? "nothing" : next.getComponent().getShortClassName()));
		if (next == null)
			return;
		// Replays the recorded intent against the content activity class the application context
		// names.
		Activity screen = Robolectric.buildActivity(ApplicationContext.getContentViewActivityClass(), next).setup().get();
		TestSupport.idle();
		WebView page = find(screen.getWindow().getDecorView());
		// Prefers HTML passed to loadDataWithBaseURL and falls back to the last loaded URL; with
		// no WebView at all, "none" is printed.
		String html = page == null ? null : shadowOf(page).getLastLoadDataWithBaseURL() != null
				? shadowOf(page).getLastLoadDataWithBaseURL().data : shadowOf(page).getLastLoadedUrl();
		// Script and style blocks are removed whole, the backreference matching the same closing
		// tag. Remaining tags become spaces and whitespace is collapsed, leaving only the visible
		// text.
		System.out.println("  page: " + (html == null ? "none" : html.replaceAll("(?s)<(script|style).*?</\\1>", " ")
				.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
	}

	/**
	 * Depth-first search of the view tree, returning the first WebView met or null.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
