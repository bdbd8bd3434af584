/*
 * Builds one game task with its item sets. For each GameTaskItem in id order, its elements are
 * read in item_order and filled at once into an ordering set and a pairing set; only one of the
 * two is kept. For picture types, element texts become paths under the app's files directory.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;

import java.io.File;

public class GameTaskDAO extends BaseDAO {
	private GameTaskDAO(Context context) {
		super(context);
	}

	public static GameTaskDAO getInstance(Context context) {
		return new GameTaskDAO(context);
	}

	/**
	 * The task of the item on the level with its item sets, each with its elements in the right
	 * order; a picture game's texts are the paths of the downloaded pictures. Null when missing.
	 */
	public GameTask selectById(int gameLevelId, int gameItemId, int gameTaskId) {
		// The arguments go in SQL order (task, item, level), which is the reverse of the method's
		// parameters.
		final GameTask task = queryFirst("SELECT * FROM GameTask WHERE id = ? AND game_item_id = ? AND game_level_id = ?",
				new RowMapper<GameTask>() {
					@Override
					public GameTask map(Cursor c) {
						return new GameTask(getInt(c, "id"), getInt(c, "game_item_id"), getInt(c, "game_type"), getInt(c, "score"), getInt(c, "time"));
					}
				}, gameTaskId, gameItemId, gameLevelId);
		if (task == null)
			return null;
		// Every type other than PAIRING_TEXT counts as a picture game.
		final boolean pictures = task.getGameType() != GameType.PAIRING_TEXT;
		for (final Object[] set : query("SELECT id, question FROM GameTaskItem WHERE game_task_id = ? ORDER BY id", new RowMapper<Object[]>() {
			@Override
			public Object[] map(Cursor c) {
				return new Object[] { c.getInt(0), c.getString(1) };
			}
		}, task.getId())) {
			final TaskItemOrder order = new TaskItemOrder((String) set[1]);
			final TaskItemPairText pair = new TaskItemPairText((String) set[1]);
			// The mapper returns null and the resulting list is dropped; the query runs only to
			// fill order and pair.
			query("SELECT * FROM GameTaskItemElement WHERE task_item_id = ? ORDER BY item_order", new RowMapper<Void>() {
				@Override
				public Void map(Cursor c) {
					String text = path(getString(c, "text"), pictures);
					order.getItems().add(new TaskItemOrder.OrderItem(getInt(c, "item_order"), text));
					pair.getItems().add(new TaskItemPairText.OrderItem(getInt(c, "item_order"), text,
							path(getString(c, "textfix"), pictures)));
					return null;
				}
			}, set[0]);
			// ORDER_PICTURE keeps the ordering set; any other type keeps the pairing set.
			task.addTaskItem(task.getGameType() == GameType.ORDER_PICTURE ? order : pair);
		}
		return task;
	}

	private String path(String text, boolean picture) {
		// Null stays null; for example "img/a.png" becomes the files directory followed by
		// "/img/a.png".
		return picture && text != null ? new File(mCtx.getFilesDir(), text).getPath() : text;
	}
}
