package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.content.SharedPreferences;

import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;

import java.util.List;

/**
 * The values the library keeps in the app's SharedPreferences.
 */
public class Prefs {
	/**
	 * The file name of the preferences; changing it leaves every stored value behind in the old
	 * file.
	 */
	public static final String NAME = "econtentviewer";
	public static final String KEY_PAGE = "saved_page";
	public static final String KEY_PAGE_CATEGORY_GROUP = "saved_page_category_group";

	public static SharedPreferences get(Context context) {
		// MODE_PRIVATE: only this app reads and writes the file.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void savePage(Context context, int contentId) {
		get(context).edit().putInt(KEY_PAGE, contentId).apply();
	}

	public static void savePageWithCategoryGroup(Context context, int contentId) {
		get(context).edit().putInt(KEY_PAGE_CATEGORY_GROUP, contentId).apply();
	}

	public static final String KEY_GAME_STATES = "game_states";
	public static final String KEY_GAME_SAVES = "game_saves";

	/** The states of the levels played, an empty list at first. */
	public static List<GameState> getGameStates(Context context) {
		return GameState.fromJson(get(context).getString(KEY_GAME_STATES, "[]"));
	}

	/**
	 * Unlike apply, commit writes to disk before returning, so the game lists are stored even if
	 * the process ends right after.
	 */
	public static void saveGameStates(Context context, List<GameState> states) {
		get(context).edit().putString(KEY_GAME_STATES, GameState.toJson(states)).commit();
	}

	/** The results kept of the levels played, an empty list at first. */
	public static List<GameSave> getGameSaves(Context context) {
		return GameSave.fromJson(get(context).getString(KEY_GAME_SAVES, "[]"));
	}

	public static void saveGameSaves(Context context, List<GameSave> saves) {
		get(context).edit().putString(KEY_GAME_SAVES, GameSave.toJson(saves)).commit();
	}

	/** The time of the last events download that got every list; 0 before any. */
	public static long getLastEventUpdate(Context context) {
		// The key is a literal here and in saveLastEventUpdate; both must stay the same.
		return get(context).getLong("last_event_update", 0);
	}

	public static void saveLastEventUpdate(Context context, long time) {
		get(context).edit().putLong("last_event_update", time).apply();
	}
}
