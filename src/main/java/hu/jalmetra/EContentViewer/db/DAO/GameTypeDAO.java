/*
 * Reads one game type by id and keeps only its description. queryFirst returns null when no row
 * has the id, and the mapper is not called then.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameType;

public class GameTypeDAO extends BaseDAO {
	private GameTypeDAO(Context context) {
		super(context);
	}

	public static GameTypeDAO getInstance(Context context) {
		return new GameTypeDAO(context);
	}

	public GameType selectById(int id) {
		return queryFirst("SELECT * FROM GameType WHERE id = ?", new RowMapper<GameType>() {
			@Override
			public GameType map(Cursor c) {
				return new GameType(getString(c, "description"));
			}
		}, id);
	}
}
