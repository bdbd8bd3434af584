/*
 * Reads the dated occurrences of events from EventInstance and empties the table. An occurrence
 * can be looked up by its instance id, listed by event and language, or listed by parent event.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.ArrayList;

public class EventInstanceDAO extends BaseDAO {
	static final RowMapper<EventInstance> MAPPER = new RowMapper<EventInstance>() {
		@Override
		public EventInstance map(Cursor c) {
			return new EventInstance(getInt(c, "id"), getString(c, "event_id"), getString(c, "lang"),
					getLong(c, "start_time"), getLong(c, "end_time"));
		}
	};

	private EventInstanceDAO(Context context) {
		super(context);
	}

	public static EventInstanceDAO getInstance(Context context) {
		return new EventInstanceDAO(context);
	}

	/**
	 * Looks up by id alone, across all languages; null when no row has that id.
	 */
	public EventInstance getEventInstanceById(int id) {
		return queryFirst("SELECT * FROM EventInstance WHERE id = ?", MAPPER, id);
	}

	/** The event's instances in the language, earliest first. */
	public ArrayList<EventInstance> selectByEventID(int eventId, String lang) {
		return query("SELECT * FROM EventInstance WHERE event_id = ? AND lang = ? ORDER BY start_time", MAPPER, eventId, lang);
	}

	/** The instances of the events whose parent is the event. */
	public ArrayList<EventInstance> selectEventInstancesByParentId(int parentId) {
		// An instance is included when the EventParams row with the same event id and language
		// names the given parent. For example, parent 5 returns the instances of every event whose
		// details carry parent_id 5, in every language, earliest start first.
		return query("SELECT i.* FROM EventInstance i JOIN EventParams p ON p.event_id = i.event_id AND p.lang = i.lang"
				+ " WHERE p.parent_id = ? ORDER BY i.start_time", MAPPER, parentId);
	}

	public void clear() {
		db().delete("EventInstance", null, null);
	}
}
