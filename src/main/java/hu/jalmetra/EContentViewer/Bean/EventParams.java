/*
 * Holds an event's per-language details. Every field is final and is set only by the constructor.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

/** The details of an event in one language: timing, description, address and links. */
public class EventParams {
	private final int eventId;
	private final String lang;
	private final boolean indefinite, allDay;
	private final String longDescription, city, address, homepageUrl, facebookUrl, facebookEventUrl;
	private final int parentId;
	private final List<String> phones, emails, youtubeUrls;

	/**
	 * The parameters do not follow the field order. Phones and emails come before homepageUrl, and
	 * parentId sits between homepageUrl and facebookUrl. Several neighbouring arguments share the
	 * type String, so the compiler would not catch two of them swapped.
	 */
	public EventParams(int eventId, String lang, boolean indefinite, boolean allDay, String longDescription,
			String city, String address, List<String> phones, List<String> emails, String homepageUrl,
			int parentId, String facebookUrl, String facebookEventUrl, List<String> youtubeUrls) {
		this.eventId = eventId;
		this.lang = lang;
		this.indefinite = indefinite;
		this.allDay = allDay;
		this.longDescription = longDescription;
		this.city = city;
		this.address = address;
		// The lists are stored as passed, and the getters return these same references, so later
		// changes to them show through this object.
		this.phones = phones;
		this.emails = emails;
		this.homepageUrl = homepageUrl;
		this.parentId = parentId;
		this.facebookUrl = facebookUrl;
		this.facebookEventUrl = facebookEventUrl;
		this.youtubeUrls = youtubeUrls;
	}

	public int getEventId() {
		return eventId;
	}

	public String getLang() {
		return lang;
	}

	public boolean isIndefinite() {
		return indefinite;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public List<String> getPhones() {
		return phones;
	}

	public List<String> getEmails() {
		return emails;
	}

	public String getHomepageUrl() {
		return homepageUrl;
	}

	/** The id of the event this one belongs to; 0 for none. */
	public int getParentId() {
		return parentId;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public String getFacebookEventUrl() {
		return facebookEventUrl;
	}

	public List<String> getYoutubeUrls() {
		return youtubeUrls;
	}
}
