/*
 * Reads an event's categories by joining the EventToCategory link table, and fills or empties the
 * EventCategory table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventCategory;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryDAO extends BaseDAO {
	static final RowMapper<EventCategory> MAPPER = new RowMapper<EventCategory>() {
		@Override
		public EventCategory map(Cursor c) {
			return new EventCategory(getInt(c, "id"), getString(c, "name"));
		}
	};

	private EventCategoryDAO(Context context) {
		super(context);
	}

	public static EventCategoryDAO getInstance(Context context) {
		return new EventCategoryDAO(context);
	}

	/** The categories of the event, by id. */
	public ArrayList<EventCategory> selectCategoriesToEvent(int eventId) {
		return query("SELECT c.* FROM EventCategory c JOIN EventToCategory ec ON ec.category_id = c.id"
				+ " WHERE ec.event_id = ? ORDER BY c.id", MAPPER, eventId);
	}

	/**
	 * Each category is a separate insert with no transaction. A row that conflicts with a stored
	 * one on a unique key replaces it, so loading the same list twice leaves one row per category.
	 */
	public void insertAll(List<EventCategory> categories) {
		for (EventCategory category : categories) {
			ContentValues values = new ContentValues();
			values.put("id", category.getId());
			values.put("name", category.getName());
			db().insertWithOnConflict("EventCategory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Deletes every category row; the links in EventToCategory stay, and EventDAO.clear removes
	 * those.
	 */
	public void clear() {
		db().delete("EventCategory", null, null);
	}
}
