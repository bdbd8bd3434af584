/*
 * Saves a batch of downloaded events. For each event it writes the Event row, the EventParams row,
 * every instance, the category links and the image paths. All of this happens inside one database
 * transaction, so the batch lands whole or not at all.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.NativeEvent;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.List;

/** Writes the downloaded events into the event tables. */
public class NativeEventDAO extends BaseDAO {
	private NativeEventDAO(Context context) {
		super(context);
	}

	public static NativeEventDAO getInstance(Context context) {
		return new NativeEventDAO(context);
	}

	/** Writes each event with its details, instances, category links and images, in one transaction. */
	public void insertAll(List<NativeEvent> events) {
		// Takes the database once so every write and the transaction use the same handle.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (NativeEvent nativeEvent : events) {
				Event event = nativeEvent.getEvent();
				ContentValues values = new ContentValues();
				values.put("event_id", event.getEventId());
				values.put("lang", event.getLang());
				values.put("title", event.getTitle());
				values.put("location", event.getLocation());
				// A row that conflicts with a stored one on a unique key is overwritten instead of
				// failing.
				db.insertWithOnConflict("Event", null, values, SQLiteDatabase.CONFLICT_REPLACE);

				EventParams p = nativeEvent.getParams();
				values = new ContentValues();
				values.put("event_id", event.getEventId());
				values.put("lang", event.getLang());
				// Booleans go in as 1 or 0; EventParamsDAO reads any non-zero value as true.
				values.put("indefinite", p.isIndefinite() ? 1 : 0);
				values.put("all_day", p.isAllDay() ? 1 : 0);
				values.put("long_description", p.getLongDescription());
				values.put("city", p.getCity());
				values.put("address", p.getAddress());
				// Joined with EventParamsDAO.join so that EventParamsDAO.split restores the list
				// on reading.
				values.put("phones", EventParamsDAO.join(p.getPhones()));
				values.put("emails", EventParamsDAO.join(p.getEmails()));
				values.put("homepage_url", p.getHomepageUrl());
				values.put("parent_id", p.getParentId());
				values.put("facebook_url", p.getFacebookUrl());
				values.put("facebook_event_url", p.getFacebookEventUrl());
				values.put("youtube_urls", EventParamsDAO.join(p.getYoutubeUrls()));
				db.insertWithOnConflict("EventParams", null, values, SQLiteDatabase.CONFLICT_REPLACE);

				for (EventInstance instance : nativeEvent.getInstances()) {
					values = new ContentValues();
					values.put("id", instance.getId());
					values.put("event_id", instance.getEventId());
					values.put("lang", instance.getLang());
					values.put("start_time", instance.getStart());
					values.put("end_time", instance.getEnd());
					// Instances keep their downloaded ids; one that conflicts with a stored row
					// replaces it.
					db.insertWithOnConflict("EventInstance", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
				for (int categoryId : nativeEvent.getCategoryIds()) {
					values = new ContentValues();
					values.put("event_id", event.getEventId());
					values.put("category_id", categoryId);
					// Ignore on conflict: a link that is already stored stays, and the duplicate
					// is skipped.
					db.insertWithOnConflict("EventToCategory", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				for (String path : nativeEvent.getImages()) {
					values = new ContentValues();
					values.put("event_id", event.getEventId());
					values.put("path", path);
					// An image path already stored for the event is skipped, not duplicated, when
					// it conflicts on a unique key.
					db.insertWithOnConflict("EventImage", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			// Reached only when every event was written. If anything throws, endTransaction in the
			// finally rolls back all of the batch's writes.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
