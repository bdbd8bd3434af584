package hu.jalmetra.EContentViewer.Bean;

/** A city of the tourism database. */
public class EventCity {
	private final int id;
	private final String name;

	/**
	 * Both fields are final, so a city never changes after construction.
	 */
	public EventCity(int id, String name) {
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
