package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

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
	/**
	 * Extras of the broadcast; DownloadReceiver matches the value of EXTRA_WHAT against the four
	 * below.
	 */
	public static final String EXTRA_WHAT = "what";
	public static final String EXTRA_TEXT = "text";
	public static final String SHOW = "show";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String CLOSE = "close";

	/**
	 * Milliseconds, for both connecting and reading: 15 seconds each.
	 */
	static final int TIMEOUT = 15000;

	private static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		// Asking for the code sends the request; only 200 counts, and any other status is thrown
		// as an IOException.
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
				Toolkit.copy(in, out);
				// The body is decoded as UTF-8 whatever charset the response names.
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
			// Missing folders are made; an existing file is overwritten.
			target.getParentFile().mkdirs();
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				Toolkit.copy(in, out);
			} finally {
				c.disconnect();
			}
			return target;
		} catch (IOException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		}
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
			// The rows are imported before the files; a failing file download throws after they
			// are stored.
			DatabaseHandler.getInstance(context).importTables(project.getJSONObject("tables"));
			// A project without "files" downloads no file.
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
				// Only the first server entry with the id counts; an id the server lacks adds
				// nothing.
				for (int i = 0; i < projects.length(); i++) {
					JSONObject p = projects.getJSONObject(i);
					if (p.getInt("id") != id)
						continue;
					// The project is looked up in the content language first, then in any; with
					// neither, the name is "" and the version 0.
					Project stored = dao.selectById(id, ApplicationContext.getContentLang());
					if (stored == null)
						stored = dao.selectByIdNoLang(id);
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
		// setPackage keeps the broadcast inside this app.
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_WHAT, what);
		intent.putExtra(EXTRA_TEXT, text);
		context.sendBroadcast(intent);
	}

	/**
	 * SHOW and CLOSE carry no text.
	 */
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

	/** The tourism database group and API key of the app's events; system properties set them. */
	public static String EVENTS_GROUP = System.getProperty("econtent.events.group", "3");
	public static String EVENTS_KEY = System.getProperty("econtent.events.key", "API_KEY_PLACEHOLDER");

	private static String eventsQuery(String url, String what, String groupId, String apiKey, String lang)
			throws UnsupportedEncodingException {
		// Each value is URL-encoded; lang is left out when null.
		return url + what + "?group=" + URLEncoder.encode(groupId, "UTF-8") + "&key="
				+ URLEncoder.encode(apiKey, "UTF-8") + (lang == null ? "" : "&lang=" + URLEncoder.encode(lang, "UTF-8"));
	}

	/** Whether the group's events changed since the time; false when the API can't be asked. */
	public static boolean checkEventsUpdate(long lastUpdate, String apiKey, String groupId) {
		try {
			// lastUpdate is sent as is, as since; any failure answers false, the same as no
			// change.
			return new JSONObject(get(eventsQuery(EVENTS_URL, "update", groupId, apiKey, null) + "&since=" + lastUpdate))
					.getBoolean("updated");
		} catch (Exception e) {
			Log.e("Conn", "checkEventsUpdate", e);
			return false;
		}
	}

	/** The current and coming events of the app's group in the content language; null when the fetch fails. */
	public static ArrayList<NativeEvent> getAllEventsReduced() {
		// The language is read on every call.
		return getAllEventsReduced(ApplicationContext.getContentLang());
	}

	public static ArrayList<NativeEvent> getAllEventsReduced(String lang) {
		return getAllEventsReduced(EVENTS_URL, EVENTS_GROUP, EVENTS_KEY, lang);
	}

	/** The events with the instances that haven't ended yet; null when the fetch fails. */
	public static ArrayList<NativeEvent> getAllEventsReduced(String url, String groupId,
			String apiKey, String lang) {
		return getEvents(url, groupId, apiKey, lang, true);
	}

	/** The events with all their instances; null when the fetch fails. */
	public static ArrayList<NativeEvent> getAllEvents(String url, String groupId,
			String apiKey, String lang) {
		return getEvents(url, groupId, apiKey, lang, false);
	}

	private static ArrayList<String> strings(JSONObject o, String name) throws JSONException {
		ArrayList<String> result = new ArrayList<String>();
		// A missing array gives an empty list.
		JSONArray a = o.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++)
			result.add(a.getString(i));
		return result;
	}

	/**
	 * The events of the API, their times read in Hungarian time, their images downloaded into the
	 * event images folder.
	 */
	private static ArrayList<NativeEvent> getEvents(String url, String groupId,
			String apiKey, String lang, boolean reduced) {
		try {
			JSONArray events = new JSONArray(get(eventsQuery(url, "events", groupId, apiKey, lang) + (reduced ? "&reduced=1" : "")));
			// Locale.US keeps the parsing of the digits the same on any device. Budapest time
			// means that 14:00 in summer becomes 12:00 UTC.
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			time.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
			ArrayList<NativeEvent> result = new ArrayList<NativeEvent>();
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				int id = e.getInt("id");
				ArrayList<EventInstance> instances = new ArrayList<EventInstance>();
				// "instances" is required: an event without it makes the whole fetch fail.
				JSONArray a = e.getJSONArray("instances");
				for (int j = 0; j < a.length(); j++)
					instances.add(new EventInstance(a.getJSONObject(j).getInt("id"),
							String.valueOf(id), lang, time.parse(a.getJSONObject(j).getString("start")).getTime(),
							time.parse(a.getJSONObject(j).getString("end")).getTime()));
				ArrayList<Integer> categories = new ArrayList<Integer>();
				a = e.optJSONArray("categories");
				for (int j = 0; a != null && j < a.length(); j++)
					categories.add(a.getInt(j));
				ArrayList<String> images = new ArrayList<String>();
				// Images download one by one before the list returns. The event id prefix keeps
				// same-named images apart: an image ending in "/a.jpg" of event 12 becomes
				// "12_a.jpg". A failed image fails the whole fetch.
				for (String image : strings(e, "images"))
					images.add(download(image, new File(ApplicationContext.createEventImagesDir(),
							id + "_" + image.substring(image.lastIndexOf('/') + 1))).getPath());
				EventParams params = new EventParams(id, lang,
						e.optBoolean("indefinite"), e.optBoolean("all_day"), e.optString("description"), e.optString("city"),
						e.optString("address"), strings(e, "phones"), strings(e, "emails"), e.optString("homepage"),
						e.optInt("parent_id"), e.optString("facebook"), e.optString("facebook_event"), strings(e, "youtube"));
				result.add(new NativeEvent(new Event(id,
						lang, e.getString("title"), e.optString("location")), params, instances, categories, images));
			}
			return result;
		} catch (Exception e) {
			Log.e("Conn", "getEvents", e);
			return null;
		}
	}

	/** The group's event categories in the content language; null when the fetch fails. */
	public static ArrayList<EventCategory> getEventCategories() {
		try {
			JSONArray a = new JSONArray(get(eventsQuery(EVENTS_URL, "categories", EVENTS_GROUP, EVENTS_KEY, ApplicationContext.getContentLang())));
			ArrayList<EventCategory> result = new ArrayList<EventCategory>();
			for (int i = 0; i < a.length(); i++)
				result.add(new EventCategory(a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("name")));
			return result;
		} catch (Exception e) {
			Log.e("Conn", "getEventCategories", e);
			return null;
		}
	}

	/** The group's cities in the content language; null when the fetch fails. */
	public static ArrayList<EventCity> getCities() {
		try {
			JSONArray a = new JSONArray(get(eventsQuery(EVENTS_URL, "cities", EVENTS_GROUP, EVENTS_KEY, ApplicationContext.getContentLang())));
			ArrayList<EventCity> result = new ArrayList<EventCity>();
			for (int i = 0; i < a.length(); i++)
				result.add(new EventCity(a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getString("name")));
			return result;
		} catch (Exception e) {
			Log.e("Conn", "getCities", e);
			return null;
		}
	}

	/**
	 * The media packages the content server has for the projects: one a project and language,
	 * with its size in bytes.
	 */
	public static ArrayList<AudioPackage> checkAudioFiles(ArrayList<Integer> ids)
			throws Exceptions.ApplicationException {
		ArrayList<AudioPackage> result = new ArrayList<AudioPackage>();
		ProjectDAO dao = ProjectDAO.getInstance(ApplicationContext.getAppContext());
		try {
			for (int id : ids) {
				// One request per project; its packages add one entry each.
				JSONArray packages = new JSONArray(get(SERVER_URL + "audio/" + id));
				for (int i = 0; i < packages.length(); i++) {
					JSONObject p = packages.getJSONObject(i);
					String lang = p.getString("lang");
					// The name comes from the package's language first, then from any.
					Project stored = dao.selectById(id, lang);
					if (stored == null)
						stored = dao.selectByIdNoLang(id);
					result.add(new AudioPackage(id, stored == null ? null : stored.getName(),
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
		// One file name per project and language, so two downloads don't overwrite each other.
		File zip = new File(context.getCacheDir(), "audio_" + projectId + "_" + lang + ".zip");
		return download(SERVER_URL + "audio/" + projectId + "/" + lang + ".zip", zip).getPath();
	}

	/**
	 * Deletes the sound files in the language; whether none is left. Their records stay, so that
	 * a sound downloaded again keeps its id.
	 */
	public static boolean AudioFilesDelete(String lang) {
		Context context = ApplicationContext.getAppContext();
		FileDAO dao = FileDAO.getInstance(context);
		boolean all = true;
		try {
			for (Files f : dao.selectSoundFilesByLang(lang)) {
				File file = new File(context.getFilesDir(), f.getPath());
				// A missing file counts as deleted; only a failed delete makes the answer false.
				if (file.exists() && !file.delete())
					all = false;
			}
		} catch (SQLException e) {
			Log.e("Conn", "AudioFilesDelete", e);
			// A database error also gives false.
			return false;
		}
		return all;
	}
}
