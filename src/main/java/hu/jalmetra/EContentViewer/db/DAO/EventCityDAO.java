/*
 * Stores downloaded cities in the EventCity table and empties it.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventCity;

import java.util.List;

public class EventCityDAO extends BaseDAO {
	private EventCityDAO(Context context) {
		super(context);
	}

	public static EventCityDAO getInstance(Context context) {
		return new EventCityDAO(context);
	}

	/**
	 * One insert per city, outside any transaction. A city that conflicts with a stored row on a
	 * unique key replaces that row instead of failing.
	 */
	public void insertAll(List<EventCity> cities) {
		for (EventCity city : cities) {
			ContentValues values = new ContentValues();
			values.put("id", city.getId());
			values.put("name", city.getName());
			db().insertWithOnConflict("EventCity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void clear() {
		db().delete("EventCity", null, null);
	}
}
