/*
 * Records a player's progress on one game level and turns lists of states to and from JSON. A
 * state's identity is the pair of game and level, so two states of the same level count as one in
 * contains or indexOf, whatever their time or items. Item identity is likewise the pair of item
 * and task, with the score ignored. The JSON keys are game_id, level_id, time and items, and each
 * item is written as game_item_id, game_task_id and score.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the player stands on a level of a game: the tasks done with their scores. A game and
 * level has one state (equals compares those).
 */
public class GameState {
	private int gameId;
	private int gameLevelId;
	private long time;
	/**
	 * getCompletedItems returns this live list, and setCompletedItems replaces it outright.
	 */
	private List<Item> completedItems = new ArrayList<Item>();

	/** A task done; one per item and task (equals compares those). */
	public static class Item {
		public int gameItemId;
		public int gameTaskId;
		public int score;

		@Override
		public boolean equals(Object o) {
			// The score is left out, so a task redone with a new score still matches its earlier
			// entry in contains or indexOf.
			return o instanceof Item && ((Item) o).gameItemId == gameItemId && ((Item) o).gameTaskId == gameTaskId;
		}

		@Override
		public int hashCode() {
			// Matches equals, so the same ids give the same hash. For example, item 2, task 5
			// gives 31*2+5 = 67.
			return 31 * gameItemId + gameTaskId;
		}
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameLevelId() {
		return gameLevelId;
	}

	public void setGameLevelId(int gameLevelId) {
		this.gameLevelId = gameLevelId;
	}

	/** When the state last changed, in milliseconds. */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<Item> getCompletedItems() {
		return completedItems;
	}

	public void setCompletedItems(List<Item> completedItems) {
		this.completedItems = completedItems;
	}

	@Override
	public boolean equals(Object o) {
		// Time and completed items are ignored here.
		return o instanceof GameState && ((GameState) o).gameId == gameId && ((GameState) o).gameLevelId == gameLevelId;
	}

	@Override
	public int hashCode() {
		// For example, game 4, level 1 gives 31*4+1 = 125.
		return 31 * gameId + gameLevelId;
	}

	/** The states stored as JSON by toJson. */
	public static List<GameState> fromJson(String json) {
		List<GameState> states = new ArrayList<GameState>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Built with the default constructor, with the fields assigned directly.
				GameState state = new GameState();
				state.gameId = o.getInt("game_id");
				state.gameLevelId = o.getInt("level_id");
				state.time = o.getLong("time");
				JSONArray items = o.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					Item item = new Item();
					item.gameItemId = items.getJSONObject(j).getInt("game_item_id");
					item.gameTaskId = items.getJSONObject(j).getInt("game_task_id");
					item.score = items.getJSONObject(j).getInt("score");
					state.completedItems.add(item);
				}
				states.add(state);
			}
		} catch (JSONException e) {
			// Like GameSave, a parse failure is rethrown as an unchecked IllegalArgumentException,
			// and nothing parsed so far is returned.
			throw new IllegalArgumentException(e);
		}
		return states;
	}

	public static String toJson(List<GameState> states) {
		JSONArray array = new JSONArray();
		try {
			for (GameState state : states) {
				JSONArray items = new JSONArray();
				for (Item item : state.completedItems)
					items.put(new JSONObject().put("game_item_id", item.gameItemId).put("game_task_id", item.gameTaskId)
							.put("score", item.score));
				array.put(new JSONObject().put("game_id", state.gameId).put("level_id", state.gameLevelId)
						.put("time", state.time).put("items", items));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return array.toString();
	}
}
