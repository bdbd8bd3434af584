package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Files;

import java.io.File;
import java.util.ArrayList;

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

	/** The type of the sound files that the media packages bring. */
	public static final String TYPE_SOUND = "sound";

	/** Whether the sound files of the project in the language are recorded, and all of them are on the disk. */
	public boolean soundFilesExistsByParams(int projectId, String lang) {
		ArrayList<Files> files = query("SELECT * FROM Files WHERE project_id = ? AND lang = ? AND type = ?", MAPPER,
				projectId, lang, TYPE_SOUND);
		// Recorded paths are relative to the app's files directory.
		for (Files f : files)
			if (!new File(mCtx.getFilesDir(), f.getPath()).isFile())
				return false;
		// With no sound files recorded, the result is false, so a package that was never loaded
		// does not count as complete.
		return !files.isEmpty();
	}

	public ArrayList<Files> selectSoundFilesByLang(String lang) {
		return query("SELECT * FROM Files WHERE lang = ? AND type = ?", MAPPER, lang, TYPE_SOUND);
	}

	/** Records a sound file of a project; a path already recorded keeps its record and id. */
	public void insertSoundFile(int projectId, String lang, String path) {
		// Matches on type and path only. A path already recorded for another project or language
		// is not added again.
		if (queryFirst("SELECT * FROM Files WHERE type = ? AND path = ?", MAPPER, TYPE_SOUND, path) == null)
			db().execSQL("INSERT INTO Files (project_id, lang, type, path) VALUES (?, ?, ?, ?)",
					new Object[] { projectId, lang, TYPE_SOUND, path });
	}

	/** The path of the category's marker icon file; null when it has none. */
	public String selectPathByGpsCategoryId(int gpsCategoryId, String lang) {
		// When the category has several files, the one with the lowest id wins.
		Files f = queryFirst("SELECT * FROM Files WHERE gps_category_id = ? AND lang = ? ORDER BY id", MAPPER, gpsCategoryId, lang);
		return f == null ? null : f.getPath();
	}
}
