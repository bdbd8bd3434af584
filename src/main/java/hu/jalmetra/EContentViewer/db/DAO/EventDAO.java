/*
 * Looks up one event by its id and language, and empties the event table together with the
 * event-to-category links.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Event;

public class EventDAO extends BaseDAO {
	static final RowMapper<Event> MAPPER = new RowMapper<Event>() {
		@Override
		public Event map(Cursor c) {
			return new Event(getInt(c, "event_id"), getString(c, "lang"), getString(c, "title"), getString(c, "location"));
		}
	};

	private EventDAO(Context context) {
		super(context);
	}

	public static EventDAO getInstance(Context context) {
		return new EventDAO(context);
	}

	/**
	 * Null when the event has no row in that language.
	 */
	public Event selectByPriKey(int eventId, String lang) {
		return queryFirst("SELECT * FROM Event WHERE event_id = ? AND lang = ?", MAPPER, eventId, lang);
	}

	/** Deletes the events with their links to their categories. */
	public void clear() {
		// The other event tables (details, instances, images) are emptied by their own DAOs.
		db().delete("Event", null, null);
		db().delete("EventToCategory", null, null);
	}
}
