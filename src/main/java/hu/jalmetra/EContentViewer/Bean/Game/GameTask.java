package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of a game item on a level: its score, its time in minutes and its item sets
 * (TaskItemOrder or TaskItemPairText, by the game type).
 */
public class GameTask {
	private final int id;
	/**
	 * Not set by the constructor: it stays 0 until setGameId is called.
	 */
	private int gameId;
	private int gameItemId;
	private final int gameType;
	private final int score;
	private final int time;
	/**
	 * Holds TaskItemOrder or TaskItemPairText objects. The element type is Object, so addTaskItem
	 * accepts anything and readers cast by the game type.
	 */
	private final List<Object> taskItems = new ArrayList<Object>();

	public GameTask(int id, int gameItemId, int gameType, int score, int time) {
		this.id = id;
		this.gameItemId = gameItemId;
		this.gameType = gameType;
		this.score = score;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameItemId() {
		return gameItemId;
	}

	public void setGameItemId(int gameItemId) {
		this.gameItemId = gameItemId;
	}

	public int getGameType() {
		return gameType;
	}

	public int getScore() {
		return score;
	}

	/** Minutes. */
	public int getTime() {
		return time;
	}

	/**
	 * With the wildcard type, nothing but null can be added through this list; adding goes through
	 * addTaskItem.
	 */
	public List<?> getTaskItems() {
		return taskItems;
	}

	public void addTaskItem(Object taskItem) {
		taskItems.add(taskItem);
	}
}
