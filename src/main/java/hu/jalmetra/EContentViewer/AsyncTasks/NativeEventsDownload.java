/*
 * Refreshes the locally stored events from a remote events API in the background, then calls the
 * subclass's onFinish on the UI thread. doInBackground first makes sure the image directory and
 * event tables exist. It then asks Conn whether anything changed since the time saved in Prefs,
 * and only then fetches events, categories and cities. Local tables are replaced and the new time
 * saved only when all three fetches return lists, so after a failed fetch the old data and
 * timestamp stay and the next run asks again. Subclasses supply onFinish and may set endpoint,
 * group, key and languages through the constructors.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventCategory;
import hu.jalmetra.EContentViewer.Bean.EventCity;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.EventCategoryDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventCityDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.NativeEventDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

public abstract class NativeEventsDownload extends AsyncTask<Void, Void, Void> {
	private Context context;
	protected String url;
	protected String groupId;
	protected String apiKey;
	private String version;
	private boolean hasUpdate;
	protected String[] languages;

	/**
	 * Sets the default endpoint, group "3" and default key. Every other constructor chains here
	 * first and then overwrites those values.
	 */
	public NativeEventsDownload(Context context) {
		this.context = context;
		this.url = "http://api.turisztikaiadatbazis.hu/";
		this.groupId = "3";
		this.apiKey = "API_KEY_PLACEHOLDER";
	}

	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
	}

	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey, String version) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.version = version;
	}

	/**
	 * A non-null languages array makes doInBackground fetch events once per language and merge
	 * them into one list.
	 */
	public NativeEventsDownload(Context context, String url, String groupId,
			String apiKey, String[] languages) {
		this(context);
		this.url = url;
		this.groupId = groupId;
		this.apiKey = apiKey;
		this.languages = languages;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ApplicationContext.createEventImagesDir();
		try {
			// Errors while opening the database or creating tables are only printed, and the task
			// goes on to the update check.
			DatabaseHandler.getInstance(context).open()
					.createEventsTablesIfNeeded();
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		long lastUpdate = Prefs.getLastEventUpdate(context);
		// hasUpdate is written here on the background thread and read later in onPostExecute.
		hasUpdate = Conn.checkEventsUpdate(lastUpdate, apiKey, groupId);
		if (hasUpdate) {
			ArrayList<NativeEvent> events = null;
			ArrayList<EventCategory> categories = null;
			ArrayList<EventCity> cities = null;
			Conn.sendShow();
			Conn.sendShow();
			// Default source unless both the group and the key were overridden
			if (groupId.equals("3") || apiKey.equals("API_KEY_PLACEHOLDER")) {
				// On this path the stored event images are removed before the new events are
				// fetched.
				ApplicationContext.emptyEventImagesDir();
				if(this.languages == null) {
					events = Conn.getAllEventsReduced();
				} else {
					events = new ArrayList<NativeEvent>();
					for(String lang : this.languages) {
						ArrayList<NativeEvent> eventsToLang = Conn.getAllEventsReduced(lang);
						// A null result for one language is skipped, so the merged list holds only
						// the languages that did return.
						if(eventsToLang != null) {
							events.addAll(eventsToLang);
						}
					}
				}
				categories = Conn.getEventCategories();
				cities = Conn.getCities();
			} else {
				if(this.languages == null) {
					// Without a language list, the custom source is queried for "hu" only.
					events = Conn.getAllEventsReduced(url, groupId, apiKey, "hu");
				} else {
					events = new ArrayList<NativeEvent>();
					for(String lang : this.languages) {
						ArrayList<NativeEvent> eventsToLang = Conn.getAllEvents(url, groupId, apiKey, lang);
						if(eventsToLang != null) {
							events.addAll(eventsToLang);
						}
					}
				}
				categories = Conn.getEventCategories();
				cities = Conn.getCities();
			}
			if (events != null && categories != null && cities != null) {
				emptyEventTables();
				insertEventsIntoDb(events, categories, cities);
				Prefs.saveLastEventUpdate(context, System.currentTimeMillis());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (!hasUpdate) {
		}
		// Runs whether or not an update was found or stored.
		onFinish();
	}

	private void insertEventsIntoDb(ArrayList<NativeEvent> events,
			ArrayList<EventCategory> categories, ArrayList<EventCity> cities) {
		// Clears all six event DAOs, then inserts categories, then cities, then events.
		EventDAO.getInstance(context).clear();
		EventInstanceDAO.getInstance(context).clear();
		EventCategoryDAO.getInstance(context).clear();
		EventCityDAO.getInstance(context).clear();
		EventParamsDAO.getInstance(context).clear();
		EventImageDAO.getInstance(context).clear();

		EventCategoryDAO.getInstance(context).insertAll(categories);
		EventCityDAO.getInstance(context).insertAll(cities);
		NativeEventDAO.getInstance(context).insertAll(events);
	}

	/**
	 * Exceptions are printed and swallowed, so insertEventsIntoDb still runs after a failed clear.
	 */
	private void emptyEventTables() {
		try {
			DatabaseHandler.getInstance(context).open()
					.clearEventTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onFinish();

}
