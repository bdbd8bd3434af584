/*
 * Owns the app's SQLite database file: getInstance keeps one handler per application context, open
 * lazily gets a writable connection and reopens it when closed, and the other methods work through
 * getDb. The schema in TABLES is applied both on creation and on upgrade; each statement is CREATE
 * TABLE IF NOT EXISTS, so rerunning it adds missing tables and leaves existing ones and their rows
 * as they are. importTables writes downloaded JSON rows in one transaction, while correctDbFile
 * and the event helpers read or reset parts of the data.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The local SQLite database that holds the content downloaded from the content server.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	public static final String DB_NAME = "econtent.db";
	/**
	 * Raising this number makes the framework call onUpgrade, which here only reruns the create
	 * statements.
	 */
	static final int DB_VERSION = 1;

	/** The schema: one statement a table, created when missing. */
	static final String[] TABLES = {
			"CREATE TABLE IF NOT EXISTS Project (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, version INTEGER DEFAULT 0, framework INTEGER DEFAULT 0, first_page INTEGER DEFAULT 0, help_page INTEGER DEFAULT 0, is_default INTEGER DEFAULT 0, collect_media INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS Files (id INTEGER PRIMARY KEY, project_id INTEGER, lang TEXT, type TEXT, path TEXT, gps_category_id INTEGER DEFAULT 0)",

			"CREATE TABLE IF NOT EXISTS Content (id INTEGER NOT NULL, lang TEXT NOT NULL, type INTEGER DEFAULT 0, title TEXT, content_start TEXT, audio_id INTEGER DEFAULT 0, category_group INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS ContentToContent (parent_id INTEGER NOT NULL, child_id INTEGER NOT NULL, lang TEXT NOT NULL, position INTEGER DEFAULT 0, PRIMARY KEY (parent_id, child_id, lang))",

			"CREATE TABLE IF NOT EXISTS Event (event_id INTEGER NOT NULL, lang TEXT NOT NULL, title TEXT, location TEXT, PRIMARY KEY (event_id, lang))",
			"CREATE TABLE IF NOT EXISTS EventInstance (id INTEGER NOT NULL, event_id TEXT, lang TEXT NOT NULL, start_time INTEGER, end_time INTEGER, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS EventParams (event_id INTEGER NOT NULL, lang TEXT NOT NULL, indefinite INTEGER DEFAULT 0, all_day INTEGER DEFAULT 0, long_description TEXT, city TEXT, address TEXT, phones TEXT, emails TEXT, homepage_url TEXT, parent_id INTEGER DEFAULT 0, facebook_url TEXT, facebook_event_url TEXT, youtube_urls TEXT, PRIMARY KEY (event_id, lang))",
			"CREATE TABLE IF NOT EXISTS EventCategory (id INTEGER PRIMARY KEY, name TEXT)",
			"CREATE TABLE IF NOT EXISTS EventToCategory (event_id INTEGER NOT NULL, category_id INTEGER NOT NULL, PRIMARY KEY (event_id, category_id))",
			"CREATE TABLE IF NOT EXISTS EventCity (id INTEGER PRIMARY KEY, name TEXT)",
			"CREATE TABLE IF NOT EXISTS EventImage (event_id INTEGER NOT NULL, path TEXT NOT NULL, PRIMARY KEY (event_id, path))",

			"CREATE TABLE IF NOT EXISTS GpsCategories (id INTEGER NOT NULL, lang TEXT NOT NULL, project_id INTEGER, name TEXT, icon INTEGER DEFAULT 0, type TEXT, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS GpsCoordinates (id INTEGER NOT NULL, lang TEXT NOT NULL, project_id INTEGER, content_id INTEGER DEFAULT 0, gps_category_id INTEGER DEFAULT 0, title TEXT, description TEXT, gps_lat REAL, gps_lng REAL, ordering INTEGER DEFAULT 0, altitude INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS Poi (id INTEGER NOT NULL, lang TEXT NOT NULL, project_id INTEGER, gps_category_id INTEGER DEFAULT 0, title TEXT, description TEXT, gps_lat REAL, gps_lng REAL, PRIMARY KEY (id, lang))",

			"CREATE TABLE IF NOT EXISTS Quiz (id INTEGER PRIMARY KEY)",
			"CREATE TABLE IF NOT EXISTS QuizQuestion (id INTEGER PRIMARY KEY, quiz_id INTEGER, text TEXT)",
			"CREATE TABLE IF NOT EXISTS QuizAnswer (id INTEGER PRIMARY KEY, question_id INTEGER, text TEXT, correct INTEGER DEFAULT 0)",

			"CREATE TABLE IF NOT EXISTS Game (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT, save_results INTEGER DEFAULT 0, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS GameLevel (id INTEGER NOT NULL, game_id INTEGER, lang TEXT NOT NULL, name TEXT, PRIMARY KEY (id, lang))",
			"CREATE TABLE IF NOT EXISTS GameItem (id INTEGER PRIMARY KEY, game_id INTEGER, lang TEXT, name TEXT, type_id INTEGER DEFAULT 0, long_description TEXT)",
			"CREATE TABLE IF NOT EXISTS GameType (id INTEGER PRIMARY KEY, name TEXT, description TEXT)",
			"CREATE TABLE IF NOT EXISTS GameTask (id INTEGER PRIMARY KEY, game_item_id INTEGER, game_level_id INTEGER, game_type INTEGER, score INTEGER DEFAULT 0, time INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS GameTaskItem (id INTEGER PRIMARY KEY, game_task_id INTEGER, question TEXT)",
			"CREATE TABLE IF NOT EXISTS GameTaskItemElement (id INTEGER PRIMARY KEY, task_item_id INTEGER, item_order INTEGER, text TEXT, textfix TEXT)",
	};

	/**
	 * Shared by all callers, and replaced when a different application context asks for it.
	 */
	private static DatabaseHandler instance;
	private final Context mCtx;
	/**
	 * The open connection, kept between calls; it is null until the first open.
	 */
	private SQLiteDatabase db;

	private DatabaseHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mCtx = context;
	}

	public static synchronized DatabaseHandler getInstance(Context context) {
		// Keying on the application context keeps the handler from holding an activity; if the
		// application context changes, a fresh handler replaces the old one.
		Context app = context.getApplicationContext();
		if (instance == null || instance.mCtx != app)
			instance = new DatabaseHandler(app);
		return instance;
	}

	public synchronized DatabaseHandler open() {
		// Opening is lazy and repeated calls reuse the connection; a connection closed elsewhere
		// is reopened instead of handed out.
		if (db == null || !db.isOpen())
			db = getWritableDatabase();
		return this;
	}

	public SQLiteDatabase getDb() {
		return open().db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	private static void createTables(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL(table);
	}

	/**
	 * Whether the database holds the app's data: at least one project.
	 */
	public static boolean correctDbFile(Context context) {
		// COUNT(*) yields one row; with an empty Project table it is 0 and the result is false.
		Cursor c = getInstance(context).getDb().rawQuery("SELECT COUNT(*) FROM Project", null);
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			// The cursor is closed even when reading it throws.
			c.close();
		}
	}

	/**
	 * Writes the rows of a downloaded project, {"tables": {"Table": [{"column": value, ...}]}},
	 * replacing the rows with the same keys.
	 */
	public void importTables(JSONObject tables) throws JSONException {
		SQLiteDatabase db = getDb();
		// All tables and rows go in one transaction: a JSONException part way through leaves
		// setTransactionSuccessful uncalled, so endTransaction rolls back every row written so
		// far.
		db.beginTransaction();
		try {
			Iterator<String> names = tables.keys();
			while (names.hasNext()) {
				// Each key of the object names a table, and each key of a row names a column, used
				// as they come.
				String table = names.next();
				JSONArray rows = tables.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					Iterator<String> columns = row.keys();
					while (columns.hasNext()) {
						String column = columns.next();
						Object value = row.get(column);
						// JSON values map to SQLite types: null to NULL, Integer and Long to an
						// integer, other numbers to a real, booleans to 1 or 0, and anything else,
						// nested objects and arrays included, to its string form. For example,
						// {"id": 3, "name": "X", "is_default": true} gives id 3, name 'X' and
						// is_default 1.
						if (value == JSONObject.NULL)
							values.putNull(column);
						else if (value instanceof Integer || value instanceof Long)
							values.put(column, ((Number) value).longValue());
						else if (value instanceof Number)
							values.put(column, ((Number) value).doubleValue());
						else if (value instanceof Boolean)
							values.put(column, ((Boolean) value) ? 1 : 0);
						else
							values.put(column, value.toString());
					}
					// CONFLICT_REPLACE deletes a row with the same primary key before inserting,
					// so importing a project again overwrites its rows rather than failing; for
					// Project that key is (id, lang).
					db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Creates the event tables that are missing. */
	public void createEventsTablesIfNeeded() {
		// Reruns the whole schema; since each statement is CREATE TABLE IF NOT EXISTS, only absent
		// tables are created, event ones included.
		createTables(getDb());
	}

	/** Deletes the rows of the event tables. */
	public void clearEventTables() {
		// Deleting with no where clause empties each table but keeps it, so the tables need not be
		// recreated before the next import.
		for (String table : new String[] { "Event", "EventInstance", "EventParams", "EventCategory", "EventToCategory",
				"EventCity", "EventImage" })
			getDb().delete(table, null, null);
	}
}
