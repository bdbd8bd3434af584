/*
 * Loads a whole game in one language. It reads the Game row, then each item through GameItemDAO in
 * id order, then the names of the game's levels keyed by level id.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;

public class GameDAO extends BaseDAO {
	private GameDAO(Context context) {
		super(context);
	}

	public static GameDAO getInstance(Context context) {
		return new GameDAO(context);
	}

	/** The game in the language with its items (each with its tasks by level) and level names; null when missing. */
	public Game selectByIdAndLang(int id, String lang) {
		Game game = queryFirst("SELECT * FROM Game WHERE id = ? AND lang = ?", new RowMapper<Game>() {
			@Override
			public Game map(Cursor c) {
				return new Game(getString(c, "name"), getInt(c, "save_results"));
			}
		}, id, lang);
		// A missing game returns here, before any item or level query runs.
		if (game == null)
			return null;
		GameItemDAO itemDAO = GameItemDAO.getInstance(mCtx);
		for (Integer itemId : query("SELECT id FROM GameItem WHERE game_id = ? AND lang = ? ORDER BY id", INT, id, lang))
			game.getItems().add(itemDAO.selectById(itemId));
		// Read with a bare cursor because each row fills a map entry, not a list element. The
		// finally closes the cursor even if put throws.
		Cursor c = db().rawQuery("SELECT id, name FROM GameLevel WHERE game_id = ? AND lang = ?",
				new String[] { String.valueOf(id), lang });
		try {
			while (c.moveToNext())
				game.getLevelNames().put(c.getInt(0), c.getString(1));
		} finally {
			c.close();
		}
		return game;
	}
}
