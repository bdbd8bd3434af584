/*
 * Reads points of interest from the Poi table in one language, by project or by a list of category
 * ids, sorted by id. NULL titles and descriptions become empty strings.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Poi;

import java.util.ArrayList;

public class PoiDAO extends BaseDAO {
	private static final RowMapper<Poi> MAPPER = new RowMapper<Poi>() {
		@Override
		public Poi map(Cursor c) {
			return new Poi(getInt(c, "id"), getDouble(c, "gps_lat"), getDouble(c, "gps_lng"), getInt(c, "gps_category_id"),
					GpsCoordinatesDAO.text(c, "title"), GpsCoordinatesDAO.text(c, "description"), getString(c, "lang"),
					getInt(c, "project_id"));
		}
	};

	private PoiDAO(Context context) {
		super(context);
	}

	public static PoiDAO getInstance(Context context) {
		return new PoiDAO(context);
	}

	public ArrayList<Poi> selectByProjectId(int projectId, String lang) {
		return query("SELECT * FROM Poi WHERE project_id = ? AND lang = ? ORDER BY id", MAPPER, projectId, lang);
	}

	public ArrayList<Poi> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {
		// Uses the GpsCoordinatesDAO helpers: the language binds first, then the ids, for example
		// "en", 2, 5 for categories [2, 5]. An empty or null list matches nothing.
		return query("SELECT * FROM Poi WHERE lang = ? AND gps_category_id IN (" + GpsCoordinatesDAO.marks(categoryIds)
				+ ") ORDER BY id", MAPPER, GpsCoordinatesDAO.args(lang, categoryIds));
	}
}
