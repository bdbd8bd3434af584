/*
 * Holds a game level's saved play results and turns lists of saves to and from a JSON array.
 * toJson writes each save as an object with game_id, level_id, level_name and an items array of
 * score and time objects. fromJson reads exactly those keys back, so the two methods must change
 * together.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results kept of a level of a game, one item a play.
 */
public class GameSave {
	private final int gameId;
	private final int levelId;
	private final String levelName;
	/**
	 * getItems returns this live list, so callers add plays to it directly. fromJson fills it the
	 * same way.
	 */
	private final List<GameSaveItem> items = new ArrayList<GameSaveItem>();

	/** A play's score and when it ended (milliseconds). */
	public static class GameSaveItem {
		public int score;
		public long time;
	}

	public GameSave(int gameId, int levelId, String levelName) {
		this.gameId = gameId;
		this.levelId = levelId;
		this.levelName = levelName;
	}

	public int getGameId() {
		return gameId;
	}

	public int getLevelId() {
		return levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public List<GameSaveItem> getItems() {
		return items;
	}

	/** The saves stored as JSON by toJson. */
	public static List<GameSave> fromJson(String json) {
		List<GameSave> saves = new ArrayList<GameSave>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// A missing key or a value of the wrong type throws JSONException, which ends the
				// whole parse. No partial list is returned.
				GameSave save = new GameSave(o.getInt("game_id"), o.getInt("level_id"), o.getString("level_name"));
				JSONArray items = o.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					GameSaveItem item = new GameSaveItem();
					item.score = items.getJSONObject(j).getInt("score");
					item.time = items.getJSONObject(j).getLong("time");
					save.items.add(item);
				}
				saves.add(save);
			}
		} catch (JSONException e) {
			// Malformed JSON becomes an unchecked IllegalArgumentException, with the JSONException
			// as its cause.
			throw new IllegalArgumentException(e);
		}
		return saves;
	}

	public static String toJson(List<GameSave> saves) {
		JSONArray array = new JSONArray();
		try {
			for (GameSave save : saves) {
				JSONArray items = new JSONArray();
				for (GameSaveItem item : save.items)
					items.put(new JSONObject().put("score", item.score).put("time", item.time));
				array.put(new JSONObject().put("game_id", save.gameId).put("level_id", save.levelId)
						.put("level_name", save.levelName).put("items", items));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return array.toString();
	}
}
