package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A file of a project (picture, sound, marker icon), kept under the app's files folder.
 */
public class Files {
	private int id;
	private int projectId;
	private String lang;
	private String type;
	private String path;
	private int gpsCategoryId;

	public Files(int id, int projectId, String lang, String type, String path, int gpsCategoryId) {
		this.id = id;
		this.projectId = projectId;
		this.lang = lang;
		this.type = type;
		this.path = path;
		this.gpsCategoryId = gpsCategoryId;
	}

	public int getId() {
		return id;
	}

	public int getProjectId() {
		return projectId;
	}

	public String getLang() {
		return lang;
	}

	public String getType() {
		return type;
	}

	/** The path relative to the app's files folder. */
	public String getPath() {
		// Joined to the files folder to reach the file, as AudioFilesDelete does.
		return path;
	}

	public int getGpsCategoryId() {
		return gpsCategoryId;
	}
}
