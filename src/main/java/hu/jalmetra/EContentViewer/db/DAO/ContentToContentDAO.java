package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

/**
 * The navigation of the contents: which content is listed under which.
 */
public class ContentToContentDAO extends BaseDAO {

	private ContentToContentDAO(Context context) {
		super(context);
	}

	public static ContentToContentDAO getInstance(Context context) {
		return new ContentToContentDAO(context);
	}

	/** The id of the content that lists this one; 0 when none does. */
	public int selectParentIdByChildId(int childId, String lang) {
		// A content listed under several parents gets the smallest parent id.
		Integer id = queryFirst("SELECT parent_id FROM ContentToContent WHERE child_id = ? AND lang = ? ORDER BY parent_id",
				INT, childId, lang);
		return id == null ? 0 : id;
	}
}
