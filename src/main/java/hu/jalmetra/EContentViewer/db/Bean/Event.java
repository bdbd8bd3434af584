/*
 * Immutable value object: the constructor sets every field, and only getters follow.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/** A stored event in one language. */
public class Event {
	private final int eventId;
	private final String lang;
	private final String title;
	/**
	 * Conn reads it with optString, so an event without a location holds an empty string.
	 */
	private final String location;

	public Event(int eventId, String lang, String title, String location) {
		this.eventId = eventId;
		this.lang = lang;
		this.title = title;
		this.location = location;
	}

	public int getEventId() {
		return eventId;
	}

	public String getLang() {
		return lang;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}
}
