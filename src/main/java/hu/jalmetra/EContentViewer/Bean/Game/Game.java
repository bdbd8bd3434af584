package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game in one language: its items and the names of its levels.
 */
public class Game {
	private final String name;
	private final int saveResults;
	private final List<GameItem> items = new ArrayList<GameItem>();
	/**
	 * Keyed by level id. It is filled by callers through getLevelNames, which returns the live
	 * map.
	 */
	private final Map<Integer, String> levelNames = new HashMap<Integer, String>();

	public Game(String name, int saveResults) {
		this.name = name;
		this.saveResults = saveResults;
	}

	public String getName() {
		return name;
	}

	/** 0 when the results are kept only on the device. */
	public int getSaveResults() {
		return saveResults;
	}

	public List<GameItem> getItems() {
		return items;
	}

	public Map<Integer, String> getLevelNames() {
		return levelNames;
	}

	/** The level's name, or "" for an unknown level. */
	public String getLevelName(int levelId) {
		// Both a missing id and a stored null give "".
		String levelName = levelNames.get(levelId);
		return levelName == null ? "" : levelName;
	}
}
