/*
 * Immutable value object for one dated occurrence; Conn makes one for each item of an event's
 * instances array.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** One occurrence of an event: its start and end in epoch milliseconds. */
public class EventInstance {
	private final int id;
	/**
	 * Kept as text: Conn passes the numeric event id through String.valueOf, unlike the int id in
	 * Event.
	 */
	private final String eventId;
	private final String lang;
	private final long start;
	private final long end;

	public EventInstance(int id, String eventId, String lang, long start, long end) {
		this.id = id;
		this.eventId = eventId;
		this.lang = lang;
		this.start = start;
		this.end = end;
	}

	public int getId() {
		return id;
	}

	public String getEventId() {
		return eventId;
	}

	public String getLang() {
		return lang;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}
