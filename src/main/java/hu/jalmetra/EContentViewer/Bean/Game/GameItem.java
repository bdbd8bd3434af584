package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a game: for each level it has a task of a game type.
 */
public class GameItem {
	private final int id;
	private final String name;
	private final int typeId;
	private final String longDescriptionHTML;
	/**
	 * One entry per level, filled by callers through the live list from getTaskToLevels.
	 */
	private final List<TaskToLevel> taskToLevels = new ArrayList<TaskToLevel>();

	/** The task of the item on a level. */
	public static class TaskToLevel {
		public int gameLevelId;
		public int gameTaskId;
		public int gameType;
	}

	public GameItem(int id, String name, int typeId, String longDescriptionHTML) {
		this.id = id;
		this.name = name;
		this.typeId = typeId;
		this.longDescriptionHTML = longDescriptionHTML;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** 2: the long description opens before play; 3: only its button shows it. */
	public int getTypeId() {
		return typeId;
	}

	public String getLongDescriptionHTML() {
		return longDescriptionHTML;
	}

	public List<TaskToLevel> getTaskToLevels() {
		return taskToLevels;
	}
}
