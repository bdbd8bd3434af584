package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The client of the content server, and the progress messages of the downloads.
 */
public class Conn {
	/** No push service is set up. */
	public static final boolean PUSH_ENABLED = false;

	/** The content server's base URL; the system property econtent.server sets it. */
	public static String SERVER_URL = System.getProperty("econtent.server", "http://localhost:8080/");
	/** The tourism database API's base URL; the system property econtent.events sets it. */
	public static String EVENTS_URL = System.getProperty("econtent.events", "http://api.turisztikaiadatbazis.hu/");

	/** The broadcast action DownloadReceiver listens to. */
	public static final String ACTION = "receiver";
	public static final String EXTRA_WHAT = "what";
	public static final String EXTRA_TEXT = "text";
	public static final String SHOW = "show";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String CLOSE = "close";

	static final int TIMEOUT = 15000;

	private static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + c.getResponseCode() + " " + url);
		return c;
	}

	/** The body of the answer to a GET. */
	public static String get(String url) throws Exceptions.ApplicationException {
		try {
			HttpURLConnection c = connect(url);
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				c.disconnect();
			}
		} catch (IOException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
	}

	/** Saves the answer to a GET in a file. */
	public static File download(String url, File target) throws Exceptions.ApplicationException {
		try {
			HttpURLConnection c = connect(url);
			target.getParentFile().mkdirs();
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				copy(in, out);
			} finally {
				c.disconnect();
			}
			return target;
		} catch (IOException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	/** The projects the content server has: id, lang, version and framework of each. */
	public static JSONArray getProjects() throws Exceptions.ApplicationException {
		try {
			return new JSONArray(get(SERVER_URL + "projects"));
		} catch (JSONException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
	}

	/**
	 * Downloads a project: writes its rows into the database and its files into the app's files.
	 */
	public static void downloadProject(Context context, int projectId) throws Exceptions.ApplicationException {
		try {
			JSONObject project = new JSONObject(get(SERVER_URL + "project/" + projectId));
			DatabaseHandler.getInstance(context).importTables(project.getJSONObject("tables"));
			JSONArray files = project.optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++) {
				String path = files.getString(i);
				download(SERVER_URL + "file/" + projectId + "/" + path, new File(context.getFilesDir(), path));
			}
		} catch (JSONException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
	}

	/**
	 * The stored version of each project against the content server's; a project the server
	 * doesn't have is left out.
	 */
	public static ArrayList<ProjectUpdateData> checkProjectsUpdate(ArrayList<Integer> ids) throws Exceptions.ApplicationException {
		ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();
		JSONArray projects = getProjects();
		ProjectDAO dao = ProjectDAO.getInstance(ApplicationContext.getAppContext());
		try {
			for (int id : ids) {
				for (int i = 0; i < projects.length(); i++) {
					JSONObject p = projects.getJSONObject(i);
					if (p.getInt("id") != id)
						continue;
					Project stored = dao.selectByIdNoLang(id);
					result.add(new ProjectUpdateData(id, stored == null ? "" : stored.getName(),
							stored == null ? 0 : stored.getVersion(), p.getInt("version"), p.getInt("framework")));
					break;
				}
			}
		} catch (JSONException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
		return result;
	}

	private static void send(String what, String text) {
		Context context = ApplicationContext.getAppContext();
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_WHAT, what);
		intent.putExtra(EXTRA_TEXT, text);
		context.sendBroadcast(intent);
	}

	public static void sendShow() {
		send(SHOW, null);
	}

	public static void sendTitle(String title) {
		send(TITLE, title);
	}

	public static void sendMessage(String message) {
		send(MESSAGE, message);
	}

	public static void sendClose() {
		send(CLOSE, null);
	}

	// issue 3: content view

	// issue 4: events

	// issue 5/6: settings, project screen
	/**
	 * The media packages the content server has for the projects: one a project and language,
	 * with its size in bytes.
	 */
	public static ArrayList<hu.jalmetra.EContentViewer.db.Bean.AudioPackage> checkAudioFiles(ArrayList<Integer> ids)
			throws Exceptions.ApplicationException {
		ArrayList<hu.jalmetra.EContentViewer.db.Bean.AudioPackage> result = new ArrayList<hu.jalmetra.EContentViewer.db.Bean.AudioPackage>();
		ProjectDAO dao = ProjectDAO.getInstance(ApplicationContext.getAppContext());
		try {
			for (int id : ids) {
				JSONArray packages = new JSONArray(get(SERVER_URL + "audio/" + id));
				for (int i = 0; i < packages.length(); i++) {
					JSONObject p = packages.getJSONObject(i);
					String lang = p.getString("lang");
					Project stored = dao.selectById(id, lang);
					if (stored == null)
						stored = dao.selectByIdNoLang(id);
					result.add(new hu.jalmetra.EContentViewer.db.Bean.AudioPackage(id, stored == null ? null : stored.getName(),
							lang, p.getLong("size")));
				}
			}
		} catch (JSONException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
		return result;
	}

	/** Downloads the media package of the project in the language; the path of the local zip file. */
	public static String downloadAudioFiles(int projectId, String lang) throws Exceptions.ApplicationException {
		Context context = ApplicationContext.getAppContext();
		File zip = new File(context.getCacheDir(), "audio_" + projectId + "_" + lang + ".zip");
		return download(SERVER_URL + "audio/" + projectId + "/" + lang + ".zip", zip).getPath();
	}

	/** Deletes the sound files in the language and their records; whether none is left. */
	public static boolean AudioFilesDelete(String lang) {
		Context context = ApplicationContext.getAppContext();
		hu.jalmetra.EContentViewer.db.DAO.FileDAO dao = hu.jalmetra.EContentViewer.db.DAO.FileDAO.getInstance(context);
		boolean all = true;
		try {
			for (hu.jalmetra.EContentViewer.db.Bean.Files f : dao.selectSoundFilesByLang(lang)) {
				File file = new File(context.getFilesDir(), f.getPath());
				if (file.exists() && !file.delete())
					all = false;
				else
					dao.deleteById(f.getId());
			}
		} catch (android.database.SQLException e) {
			android.util.Log.e("Conn", "AudioFilesDelete", e);
			return false;
		}
		return all;
	}


	// issue 7: maps

	// issue 8: quiz

	// issue 9: games
}
