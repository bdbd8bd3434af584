/*
 * Reads map points from GpsCoordinates in one language by id, by content, by project or by
 * category. The list queries sort by ordering, then id. It also holds the text, marks and args
 * helpers that GpsCategoriesDAO and PoiDAO use to build IN lists.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;

import java.util.ArrayList;
import java.util.List;

public class GpsCoordinatesDAO extends BaseDAO {
	private static final RowMapper<GpsCoordinates> MAPPER = new RowMapper<GpsCoordinates>() {
		@Override
		public GpsCoordinates map(Cursor c) {
			return new GpsCoordinates(getInt(c, "id"), getDouble(c, "gps_lat"), getDouble(c, "gps_lng"),
					getInt(c, "gps_category_id"), text(c, "title"), text(c, "description"), getString(c, "lang"),
					getInt(c, "content_id"), getInt(c, "project_id"), getInt(c, "ordering"), getInt(c, "altitude"));
		}
	};

	private GpsCoordinatesDAO(Context context) {
		super(context);
	}

	public static GpsCoordinatesDAO getInstance(Context context) {
		return new GpsCoordinatesDAO(context);
	}

	/** The column's text, "" for NULL. */
	static String text(Cursor c, String column) {
		// A NULL column reads as "", so callers never get null from this helper.
		String s = getString(c, column);
		return s == null ? "" : s;
	}

	/** "?, ?, ..." for the ids of an IN list (none for null). */
	static String marks(List<Integer> ids) {
		// For example, [4, 7, 9] gives "?, ?, ?". Null or empty gives "", which leaves an empty IN
		// list that matches no row.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ids != null && i < ids.size(); i++)
			sb.append(i == 0 ? "?" : ", ?");
		return sb.toString();
	}

	/** The first argument followed by the ids. */
	static Object[] args(Object first, List<Integer> ids) {
		// For example, "en" and [4, 7, 9] give ["en", 4, 7, 9]. This matches the placeholders only
		// when first fills the single placeholder before the IN list.
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(first);
		if (ids != null)
			args.addAll(ids);
		return args.toArray();
	}

	public GpsCoordinates selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM GpsCoordinates WHERE id = ? AND lang = ?", MAPPER, id, lang);
	}

	/** The points of the contents, in their order. */
	public ArrayList<GpsCoordinates> selectByContentIds(ArrayList<Integer> contentIds, String lang) {
		// The language binds first, then the content ids, in the order args builds them.
		return query("SELECT * FROM GpsCoordinates WHERE lang = ? AND content_id IN (" + marks(contentIds)
				+ ") ORDER BY ordering, id", MAPPER, args(lang, contentIds));
	}

	public ArrayList<GpsCoordinates> selectByProjectId(int projectId, String lang) {
		return query("SELECT * FROM GpsCoordinates WHERE project_id = ? AND lang = ? ORDER BY ordering, id", MAPPER,
				projectId, lang);
	}

	public ArrayList<GpsCoordinates> selectByCategoryIds(ArrayList<Integer> categoryIds, String lang) {
		return query("SELECT * FROM GpsCoordinates WHERE lang = ? AND gps_category_id IN (" + marks(categoryIds)
				+ ") ORDER BY ordering, id", MAPPER, args(lang, categoryIds));
	}

	/** The content's first point in any language; null when it has none. */
	public GpsCoordinates selectFirstByContentId(int contentId) {
		// There is no language filter, so the first point by ordering and id may be in any
		// language.
		return queryFirst("SELECT * FROM GpsCoordinates WHERE content_id = ? ORDER BY ordering, id", MAPPER, contentId);
	}
}
