package hu.jalmetra.EContentViewer.Bean;

/** A category of the tourism database's events. */
public class EventCategory {
	private final int id;
	private final String name;

	/**
	 * Both fields are final, so a category never changes after construction.
	 */
	public EventCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
