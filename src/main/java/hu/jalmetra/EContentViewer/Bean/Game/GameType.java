package hu.jalmetra.EContentViewer.Bean.Game;

/**
 * The kind of a task, which decides the game screen that plays it.
 */
public class GameType {
	/**
	 * Numbering starts at 1; no kind has the value 0.
	 */
	public static final int ORDER_PICTURE = 1;
	public static final int PAIRING_PICTURE = 2;
	public static final int PAIRING_TEXT = 3;

	private final String description;

	public GameType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
