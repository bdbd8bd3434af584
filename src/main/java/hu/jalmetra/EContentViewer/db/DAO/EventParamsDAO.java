/*
 * Reads an event's details from EventParams and empties the table. List fields such as phones,
 * emails and video links are kept as one newline-separated text.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventParamsDAO extends BaseDAO {
	static final RowMapper<EventParams> MAPPER = new RowMapper<EventParams>() {
		@Override
		public EventParams map(Cursor c) {
			// Flags are stored as integers, so any non-zero value reads as true.
			return new EventParams(getInt(c, "event_id"), getString(c, "lang"), getInt(c, "indefinite") != 0,
					getInt(c, "all_day") != 0, getString(c, "long_description"), getString(c, "city"),
					getString(c, "address"), split(getString(c, "phones")), split(getString(c, "emails")),
					getString(c, "homepage_url"), getInt(c, "parent_id"), getString(c, "facebook_url"),
					getString(c, "facebook_event_url"), split(getString(c, "youtube_urls")));
		}
	};

	private EventParamsDAO(Context context) {
		super(context);
	}

	public static EventParamsDAO getInstance(Context context) {
		return new EventParamsDAO(context);
	}

	/** Lists are stored one item a line. */
	static String join(List<String> list) {
		return TextUtils.join("\n", list);
	}

	/**
	 * Null or empty text gives a new empty list. Otherwise Arrays.asList gives a fixed-size list;
	 * for example "a\nb" gives [a, b].
	 */
	static List<String> split(String s) {
		return TextUtils.isEmpty(s) ? new ArrayList<String>() : Arrays.asList(s.split("\n"));
	}

	/** The event's details, in the content language when the event has it. */
	public EventParams selectByEventId(int eventId) {
		// lang = ? is 1 for the content language and 0 otherwise, so sorting it descending puts
		// that row first and the rest follow by language name. When that language is missing, the
		// first other language is returned.
		return queryFirst("SELECT * FROM EventParams WHERE event_id = ? ORDER BY lang = ? DESC, lang", MAPPER, eventId,
				ApplicationContext.getContentLang());
	}

	public void clear() {
		db().delete("EventParams", null, null);
	}
}
