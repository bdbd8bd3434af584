package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Content;

import java.util.ArrayList;

public class ContentDAO extends BaseDAO {
	private static final RowMapper<Content> MAPPER = new RowMapper<Content>() {
		@Override
		public Content map(Cursor c) {
			return new Content(getInt(c, "id"), getString(c, "lang"), getInt(c, "type"), getString(c, "title"),
					getString(c, "content_start"), getInt(c, "audio_id"), getInt(c, "category_group"));
		}
	};

	private ContentDAO(Context context) {
		super(context);
	}

	/**
	 * Each call builds a new DAO; nothing is cached here.
	 */
	public static ContentDAO getInstance(Context context) {
		return new ContentDAO(context);
	}

	public Content selectByPriKey(int id, String lang) {
		return queryFirst("SELECT * FROM Content WHERE id = ? AND lang = ?", MAPPER, id, lang);
	}

	/** The children of the content in their order: the items of its list. */
	public ArrayList<Content> selectChildren(int parentId, String lang) {
		// Rows with equal position come by id, so the order is stable. The join also matches lang,
		// so a child is listed only in the language of its link.
		return query("SELECT c.* FROM Content c JOIN ContentToContent cc ON cc.child_id = c.id AND cc.lang = c.lang"
				+ " WHERE cc.parent_id = ? AND cc.lang = ? ORDER BY cc.position, c.id", MAPPER, parentId, lang);
	}

	/** The id of the page that follows the content in the navigation: its first child; 0 with none. */
	public int selectNextPageIdByContentId(int id, String lang) {
		ArrayList<Content> children = selectChildren(id, lang);
		// 0 means there is no next page, so a first child with id 0 cannot be told apart from
		// none.
		return children.isEmpty() ? 0 : children.get(0).getId();
	}
}
