/*
 * Lists the stored image paths of an event, sorted alphabetically by path, and empties the
 * EventImage table.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class EventImageDAO extends BaseDAO {
	private EventImageDAO(Context context) {
		super(context);
	}

	public static EventImageDAO getInstance(Context context) {
		return new EventImageDAO(context);
	}

	/** The local files of the event's images. */
	public ArrayList<String> selectImagesOfEvent(int eventId) {
		return query("SELECT path FROM EventImage WHERE event_id = ? ORDER BY path", STRING, eventId);
	}

	/**
	 * Removes the image rows only; the files at those paths are not touched here.
	 */
	public void clear() {
		db().delete("EventImage", null, null);
	}
}
