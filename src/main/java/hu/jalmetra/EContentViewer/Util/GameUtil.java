package hu.jalmetra.EContentViewer.Util;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;

import java.util.List;

/**
 * The saved states and results of the games.
 */
public class GameUtil {
	private static final GameUtil INSTANCE = new GameUtil();

	public static GameUtil getInstance() {
		return INSTANCE;
	}

	/** The saved state of the game's level, or null when it was not played yet. */
	public GameState getStateOfGame(int gameId, int levelId) {
		// The first saved state of that game and level is taken.
		for (GameState state : Prefs.getGameStates(ApplicationContext.getAppContext()))
			if (state.getGameId() == gameId && state.getGameLevelId() == levelId)
				return state;
		return null;
	}

	/**
	 * Keeps the result of the level played last (the state saved last) as an item of the level's
	 * save: the sum of its tasks' scores and the time of the state.
	 */
	public void saveLastResult(Context context, String lang) {
		GameState last = null;
		// Strict comparison: of states with equal times, the earliest in the list is kept.
		for (GameState state : Prefs.getGameStates(context))
			if (last == null || state.getTime() > last.getTime())
				last = state;
		if (last == null)
			return;
		GameSave.GameSaveItem item = new GameSave.GameSaveItem();
		for (GameState.Item done : last.getCompletedItems())
			item.score += done.score;
		item.time = last.getTime();
		List<GameSave> saves = Prefs.getGameSaves(context);
		GameSave save = null;
		// When several saves match, the last in the list gets the item.
		for (GameSave s : saves)
			if (s.getGameId() == last.getGameId() && s.getLevelId() == last.getGameLevelId())
				save = s;
		if (save == null) {
			Game game = GameDAO.getInstance(context).selectByIdAndLang(last.getGameId(), lang);
			// The level name is empty when the game isn't stored in that language.
			save = new GameSave(last.getGameId(), last.getGameLevelId(), game == null ? "" : game.getLevelName(last.getGameLevelId()));
			saves.add(save);
		}
		// Every call adds an item; calling again without a new state records the same result once
		// more.
		save.getItems().add(item);
		Prefs.saveGameSaves(context, saves);
	}
}
