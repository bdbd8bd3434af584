package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Files;

public class FileDAO extends BaseDAO {
	static final RowMapper<Files> MAPPER = new RowMapper<Files>() {
		@Override
		public Files map(Cursor c) {
			return new Files(getInt(c, "id"), getInt(c, "project_id"), getString(c, "lang"), getString(c, "type"),
					getString(c, "path"), getInt(c, "gps_category_id"));
		}
	};

	private FileDAO(Context context) {
		super(context);
	}

	public static FileDAO getInstance(Context context) {
		return new FileDAO(context);
	}

	public Files selectById(int id) {
		return queryFirst("SELECT * FROM Files WHERE id = ?", MAPPER, id);
	}

	// issue 5/6: settings, project screen

	// issue 7: maps
	/** The path of the category's marker icon file; null when it has none. */
	public String selectPathByGpsCategoryId(int gpsCategoryId, String lang) {
		Files f = queryFirst("SELECT * FROM Files WHERE gps_category_id = ? AND lang = ? ORDER BY id", MAPPER, gpsCategoryId, lang);
		return f == null ? null : f.getPath();
	}

}
