/*
 * Reads the map point categories of a project in one language. They can be looked up by id, by the
 * contents whose points use them, ordered by name, or without the walk categories.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.util.ArrayList;

public class GpsCategoriesDAO extends BaseDAO {
	/** The type of the categories that hold the stops of a walk. */
	static final String WALK = "walk";

	private static final RowMapper<GpsCategories> MAPPER = new RowMapper<GpsCategories>() {
		@Override
		public GpsCategories map(Cursor c) {
			// A NULL name reads as an empty string through GpsCoordinatesDAO.text.
			return new GpsCategories(getInt(c, "id"), GpsCoordinatesDAO.text(c, "name"), getInt(c, "icon"),
					getInt(c, "project_id"), getString(c, "type"), getString(c, "lang"));
		}
	};

	private GpsCategoriesDAO(Context context) {
		super(context);
	}

	public static GpsCategoriesDAO getInstance(Context context) {
		return new GpsCategoriesDAO(context);
	}

	public GpsCategories selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM GpsCategories WHERE id = ? AND lang = ?", MAPPER, id, lang);
	}

	/** The categories of the contents' points. */
	public ArrayList<GpsCategories> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		// The language binds first and the content ids follow, matching the order of the
		// placeholders. The subquery's language is tied to the outer row, so it needs no argument.
		// For example, "en" and [3, 8] bind as "en", 3, 8 and return the categories used by points
		// of contents 3 or 8.
		return query("SELECT * FROM GpsCategories WHERE lang = ? AND id IN (SELECT gps_category_id FROM GpsCoordinates"
				+ " WHERE lang = GpsCategories.lang AND content_id IN (" + GpsCoordinatesDAO.marks(contentIds)
				+ ")) ORDER BY id", MAPPER, GpsCoordinatesDAO.args(lang, contentIds));
	}

	public ArrayList<GpsCategories> selectByProjectId(int projectId, String lang) {
		return query("SELECT * FROM GpsCategories WHERE project_id = ? AND lang = ? ORDER BY id", MAPPER, projectId, lang);
	}

	public ArrayList<GpsCategories> selectByProjectIdOrderedByName(int projectId, String lang) {
		return query("SELECT * FROM GpsCategories WHERE project_id = ? AND lang = ? ORDER BY name COLLATE NOCASE, id",
				MAPPER, projectId, lang);
	}

	/** The project's categories but the walks. */
	public ArrayList<GpsCategories> selectByProjectIdWithoutWalkItems(int projectId, String lang) {
		// IFNULL keeps categories whose type is NULL, because NULL <> 'walk' is not true and would
		// drop them.
		return query("SELECT * FROM GpsCategories WHERE project_id = ? AND lang = ? AND IFNULL(type, '') <> ? ORDER BY id",
				MAPPER, projectId, lang, WALK);
	}
}
