/*
 * Loads one game item by id, with one TaskToLevel for each GameTask row of that item, ordered by
 * level id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;

public class GameItemDAO extends BaseDAO {
	private GameItemDAO(Context context) {
		super(context);
	}

	public static GameItemDAO getInstance(Context context) {
		return new GameItemDAO(context);
	}

	/** The item with its task on each level; null when missing. */
	public GameItem selectById(int id) {
		// The item is matched by id alone; no language filter applies.
		GameItem item = queryFirst("SELECT * FROM GameItem WHERE id = ?", new RowMapper<GameItem>() {
			@Override
			public GameItem map(Cursor c) {
				return new GameItem(getInt(c, "id"), getString(c, "name"), getInt(c, "type_id"),
						getString(c, "long_description"));
			}
		}, id);
		if (item != null)
			item.getTaskToLevels().addAll(query("SELECT * FROM GameTask WHERE game_item_id = ? ORDER BY game_level_id", new RowMapper<GameItem.TaskToLevel>() {
				@Override
				public GameItem.TaskToLevel map(Cursor c) {
					// Maps a GameTask row into a TaskToLevel: the row's own id goes to gameTaskId,
					// next to its level id and game type.
					GameItem.TaskToLevel taskToLevel = new GameItem.TaskToLevel();
					taskToLevel.gameLevelId = getInt(c, "game_level_id");
					taskToLevel.gameTaskId = getInt(c, "id");
					taskToLevel.gameType = getInt(c, "game_type");
					return taskToLevel;
				}
			}, id));
		return item;
	}
}
