package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Project;

import java.util.ArrayList;

public class ProjectDAO extends BaseDAO {
	private static final RowMapper<Project> MAPPER = new RowMapper<Project>() {
		@Override
		public Project map(Cursor c) {
			return new Project(getInt(c, "id"), getString(c, "lang"), getString(c, "name"),
					getInt(c, "version"), getInt(c, "first_page"), getInt(c, "help_page"));
		}
	};

	private ProjectDAO(Context context) {
		super(context);
	}

	/**
	 * A new DAO on every call; nothing is shared between callers.
	 */
	public static ProjectDAO getInstance(Context context) {
		return new ProjectDAO(context);
	}

	/** The project with this id in any of its languages. */
	public Project selectByIdNoLang(int id) {
		// Ordering by lang makes the pick repeatable: of several language rows, the alphabetically
		// first language is returned. Null when the id has no row.
		return queryFirst("SELECT * FROM Project WHERE id = ? ORDER BY lang", MAPPER, id);
	}

	public Project selectById(int id, String lang) {
		return queryFirst("SELECT * FROM Project WHERE id = ? AND lang = ?", MAPPER, id, lang);
	}

	/** The id of the default project, the first project when none is marked; 0 with no projects. */
	public int getDefaultProject() {
		// is_default DESC puts marked projects first, and id breaks ties, so of several marked
		// projects the lowest id wins.
		Integer id = queryFirst("SELECT id FROM Project ORDER BY is_default DESC, id", INT);
		return id == null ? 0 : id;
	}

	/** The ids of the projects, each once. */
	public ArrayList<Integer> getProjectIdsGrouped() {
		// The key is (id, lang), so GROUP BY folds each project's language rows into one id.
		return query("SELECT id FROM Project GROUP BY id ORDER BY id", INT);
	}

	/** Whether any project has media (sound files) to collect. */
	public boolean isThereAnyCollectMedia() {
		// Any matching row is enough; its id is not used.
		return queryFirst("SELECT id FROM Project WHERE collect_media = 1", INT) != null;
	}

	/** The distinct languages the projects are in. */
	public ArrayList<String> selectLanguages() {
		return query("SELECT DISTINCT lang FROM Project ORDER BY lang", STRING);
	}
}
