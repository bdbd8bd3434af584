package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * The kind of a task, which decides the game screen that plays it.
 */
public class GameType {
	public static final int ORDER_PICTURE = 1;
	public static final int PAIRING_PICTURE = 2;
	public static final int PAIRING_TEXT = 3;

	private final int id;
	private final String name;
	private final String description;

	public GameType(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
