/*
 * Gives every DAO the app's SQLite database and one way to read it. query binds each argument as
 * its string form, runs the raw SQL and turns each cursor row into an object through a RowMapper.
 * queryFirst keeps only the first result, or null when there is none.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * What the DAOs share: the database of the app's context and reading cursors into lists.
 */
public abstract class BaseDAO {
	protected final Context mCtx;

	protected BaseDAO(Context context) {
		// Keeps the application context, which lives as long as the process, so a DAO made from an
		// Activity does not hold on to that Activity.
		this.mCtx = context.getApplicationContext();
	}

	/**
	 * Asks DatabaseHandler for the database on each call rather than keeping it in a field.
	 */
	protected SQLiteDatabase db() {
		return DatabaseHandler.getInstance(mCtx).getDb();
	}

	/** Makes one object of the cursor's current row. */
	protected interface RowMapper<T> {
		T map(Cursor c);
	}

	/** The first column as an int. */
	protected static final RowMapper<Integer> INT = new RowMapper<Integer>() {
		@Override
		public Integer map(Cursor c) {
			return c.getInt(0);
		}
	};

	/** The first column as a string. */
	protected static final RowMapper<String> STRING = new RowMapper<String>() {
		@Override
		public String map(Cursor c) {
			return c.getString(0);
		}
	};

	protected <T> ArrayList<T> query(String sql, RowMapper<T> mapper, Object... args) {
		ArrayList<T> result = new ArrayList<T>();
		// A null argument becomes the text "null", since String.valueOf is applied to each
		// argument.
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = String.valueOf(args[i]);
		Cursor c = db().rawQuery(sql, params);
		// The finally closes the cursor even when a mapper throws, for example from
		// getColumnIndexOrThrow on a missing column.
		try {
			while (c.moveToNext())
				result.add(mapper.map(c));
		} finally {
			c.close();
		}
		return result;
	}

	protected <T> T queryFirst(String sql, RowMapper<T> mapper, Object... args) {
		ArrayList<T> result = query(sql, mapper, args);
		return result.isEmpty() ? null : result.get(0);
	}

	protected static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	protected static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	protected static double getDouble(Cursor c, String column) {
		return c.getDouble(c.getColumnIndexOrThrow(column));
	}

	protected static String getString(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
