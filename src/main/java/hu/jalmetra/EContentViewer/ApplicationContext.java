package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import hu.jalmetra.EContentViewer.Util.ContentParser;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog1;
import hu.jalmetra.EContentViewer.dialog.NetCheckDialog2;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.fuveszkertszeged.Activity.MyContentViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The application: its context, languages, default project and the network check around
 * downloads.
 */
public class ApplicationContext extends Application {
	private static final String TAG = "ApplicationContext";
	public static final String DEFAULT_LANG = "hu";

	private static ApplicationContext instance;
	private static volatile boolean ready = true;
	private Activity activeActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ApplicationContext getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		// Valid only after onCreate has set instance; an earlier call throws NullPointerException.
		return instance.getApplicationContext();
	}

	public Activity getActiveActivity() {
		return activeActivity;
	}

	public void setActiveActivity(Activity activity) {
		this.activeActivity = activity;
	}

	public static void setReady(boolean value) {
		ready = value;
	}

	/** The activity the app shows its content in. */
	public static Class<? extends Activity> getContentViewActivityClass() {
		return MyContentViewActivity.class;
	}

	// Languages

	public static String getAppLang() {
		return Prefs.get(getAppContext()).getString("app_lang", DEFAULT_LANG);
	}

	public static String getContentLang() {
		// Without a content language the app's language is used, and without that DEFAULT_LANG.
		return Prefs.get(getAppContext()).getString("content_lang", getAppLang());
	}

	/** The languages the downloaded projects are in; the app's language before any download. */
	public static ArrayList<String> getAvailableContentLang() {
		ArrayList<String> langs = ProjectDAO.getInstance(getAppContext()).selectLanguages();
		// The list is never empty, so callers can take its first element.
		if (langs.isEmpty())
			langs.add(getAppLang());
		return langs;
	}

	public static Locale getCurrentLocale() {
		return new Locale(getAppLang());
	}

	/** Puts the app's language into the resources' configuration. */
	@SuppressWarnings("deprecation")
	public static void updateLanguage() {
		Resources res = getAppContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = getCurrentLocale();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	// Default project, update state

	public static int getDefaultProject() {
		return Prefs.get(getAppContext()).getInt("default_project", 0);
	}

	public static void setDefaultProject(int projectId) {
		Prefs.get(getAppContext()).edit().putInt("default_project", projectId).apply();
	}

	public static void setDefaultHelp(int pageId) {
		Prefs.get(getAppContext()).edit().putInt("default_help", pageId).apply();
	}

	public static void setDatabaseUpToDate(boolean value) {
		Prefs.get(getAppContext()).edit().putBoolean("db_up_to_date", value).apply();
	}

	/** Records the time of the last check of the database. */
	public static void setLastUpdateInfo() {
		Prefs.get(getAppContext()).edit().putLong("last_update", System.currentTimeMillis()).apply();
	}

	/**
	 * Downloads the projects of the content server whose version is newer than the stored one,
	 * or all of them when forced.
	 */
	public void downloadApplicationData(boolean force) throws Exceptions.ApplicationException {
		try {
			JSONArray projects = Conn.getProjects();
			ProjectDAO dao = ProjectDAO.getInstance(this);
			for (int i = 0; i < projects.length(); i++) {
				JSONObject project = projects.getJSONObject(i);
				int id = project.getInt("id");
				Project stored = dao.selectById(id, project.getString("lang"));
				// Versions are compared per id and language. A missing stored project, a higher
				// server version or force downloads the project.
				if (force || stored == null || stored.getVersion() < project.getInt("version"))
					Conn.downloadProject(this, id);
			}
		} catch (JSONException e) {
			// A project missing a field stops the loop; projects downloaded before it stay
			// downloaded.
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
	}

	/**
	 * Keeps a copy of a database file that lacks the app's data before it is filled anew. The
	 * app's data still has to be downloaded, so the answer is false.
	 */
	public boolean backupUserData() {
		File db = getDatabasePath(DatabaseHandler.DB_NAME);
		if (db.exists()) {
			try (InputStream in = new FileInputStream(db);
					OutputStream out = new FileOutputStream(new File(db.getPath() + ".bak"))) {
				Toolkit.copy(in, out);
			} catch (IOException e) {
				Log.e(TAG, "backup", e);
			}
		}
		return false;
	}

	// Network check

	private static NetworkInfo getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// null stands for no network, both when none is active and when the active one isn't
		// connected.
		return info != null && info.isConnected() ? info : null;
	}

	private static boolean isMetered(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.isActiveNetworkMetered();
	}

	private static void call(Activity activity, Callable<Void> callable) {
		try {
			// A null callback finishes the activity, so a default exit closes the screen. A
			// callback's exception is logged, not thrown.
			if (callable != null)
				callable.call();
			else
				activity.finish();
		} catch (Exception e) {
			Log.e(TAG, "callback", e);
		}
	}

	private static void openNetworkSettings(Activity activity, Callable<Void> onSettings) {
		// onSettings runs before the settings screen opens; without it only the settings open.
		if (onSettings != null)
			call(activity, onSettings);
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	private static void showNoNetwork(final Activity activity, final Callable<Void> onExit,
			final Callable<Void> onSettings) {
		NetCheckDialog1 dialog = new NetCheckDialog1(activity) {
			@Override
			public void onSettings() {
				openNetworkSettings(activity, onSettings);
			}

			@Override
			public void onExit() {
				call(activity, onExit);
			}
		};
		dialog.setDialogTitle(R.string.title_network);
		dialog.setDialogMessage(R.string.msg_no_network);
		dialog.show();
	}

	public static <P> void doWithCheckNetDialog(Activity activity, AsyncTask<P, ?, ?> task, P[] params) {
		doWithCheckNetDialog(activity, task, params, null, null);
	}

	/**
	 * Runs the task when there is a network: at once on an unmetered one, after the user's
	 * consent on a metered one. With no network it offers exit and the network settings.
	 */
	public static <P> void doWithCheckNetDialog(final Activity activity, final AsyncTask<P, ?, ?> task,
			final P[] params, final Callable<Void> onExit, final Callable<Void> onSettings) {
		if (getNetwork(activity) == null) {
			showNoNetwork(activity, onExit, onSettings);
		} else if (isMetered(activity)) {
			NetCheckDialog2 dialog = new NetCheckDialog2(activity) {
				@Override
				public void onDownload() {
					// On a metered network the task runs only from this button. An AsyncTask runs
					// once, so a second execute of the same task throws IllegalStateException.
					task.execute(params);
				}

				@Override
				public void onSettings() {
					openNetworkSettings(activity, onSettings);
				}

				@Override
				public void onExit() {
					call(activity, onExit);
				}
			};
			dialog.setDialogTitle(R.string.title_network);
			dialog.setDialogMessage(R.string.msg_metered_network);
			dialog.show();
		} else {
			task.execute(params);
		}
	}

	/** Runs the task when there is any network; otherwise offers exit and the network settings. */
	public static <P> void doWithNetOnly(Activity activity, AsyncTask<P, ?, ?> task, P[] params) {
		// Unlike doWithCheckNetDialog, a metered network is used without asking, and exit finishes
		// the activity.
		if (getNetwork(activity) == null)
			showNoNetwork(activity, null, null);
		else
			task.execute(params);
	}

	// Screen

	/** The screen's width and height in pixels. */
	public static int[] getScreenDimension() {
		DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
		// The sizes follow the current orientation: width and height swap when the screen turns.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getDeviceWidth() {
		return getScreenDimension()[0];
	}

	public static int getDeviceHeight() {
		return getScreenDimension()[1];
	}

	private static Event selectedEvent;

	/** The folder of the downloaded event images, created when missing. */
	public static File createEventImagesDir() {
		File dir = new File(getAppContext().getFilesDir(), "event_images");
		dir.mkdirs();
		return dir;
	}

	public static void emptyEventImagesDir() {
		File[] files = createEventImagesDir().listFiles();
		// listFiles gives null when the folder can't be listed. Only files directly in it are
		// deleted; a non-empty subfolder stays.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** The event the event page shows, for the page's actions (its gallery). */
	public static void setSelectedEvent(Event event) {
		// The event is static, so it is shared by every view; the last one set wins.
		selectedEvent = event;
	}

	public static Event getSelectedEvent() {
		return selectedEvent;
	}

	private static ContentParser contentParser;

	/** Unpacks the downloaded packages into the app's files. */
	public static synchronized ContentParser getContentParser() {
		// Synchronized so that concurrent first calls still make a single parser.
		if (contentParser == null)
			contentParser = new ContentParser();
		return contentParser;
	}

	/** Whether the sound files of the projects in the app's language were downloaded. */
	public static boolean isEditorSoundDownloaded() {
		return Prefs.get(getAppContext()).getBoolean("editor_sound_downloaded", false);
	}

	public static void setEditorSoundDownloaded(boolean value) {
		Prefs.get(getAppContext()).edit().putBoolean("editor_sound_downloaded", value).apply();
	}

	/** The app's framework version: the major number of its version name (5 of 5.0.23). */
	public static String getFWVersion() {
		try {
			String name = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
			// "5.0.23" gives "5"; a name without a dot is returned whole.
			return name.split("\\.")[0];
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The number of steps of the check for updates: the contents, and the events when they are included. */
	public static int getUpdateMaxSteps(boolean withEvents) {
		// The update progress counts one step for the contents and one more for the events.
		return withEvents ? 2 : 1;
	}

	private static int selectedGameLevel;

	/** The level of the game the content view launched last. */
	public static void setSelectedGameLevel(int levelId) {
		selectedGameLevel = levelId;
	}
}
