package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.EventInstance;

import java.util.List;

/**
 * An event as the tourism database gives it: the event, its details, its instances, the ids of its
 * categories and the local files of its images.
 */
public class NativeEvent {
	private final Event event;
	private final EventParams params;
	private final List<EventInstance> instances;
	private final List<Integer> categoryIds;
	private final List<String> images;

	/**
	 * Every part is stored as passed, without a copy or a null check.
	 */
	public NativeEvent(Event event, EventParams params, List<EventInstance> instances, List<Integer> categoryIds,
			List<String> images) {
		this.event = event;
		this.params = params;
		this.instances = instances;
		this.categoryIds = categoryIds;
		this.images = images;
	}

	public Event getEvent() {
		return event;
	}

	public EventParams getParams() {
		return params;
	}

	public List<EventInstance> getInstances() {
		return instances;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public List<String> getImages() {
		return images;
	}
}
