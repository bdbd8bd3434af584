package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A media (sound) package of a project in one language, as the content server offers it.
 */
public class AudioPackage {
	private final int projectId;
	private final String projectName;
	private final String lang;
	private final long size;

	public AudioPackage(int projectId, String projectName, String lang, long size) {
		this.projectId = projectId;
		this.projectName = projectName;
		this.lang = lang;
		this.size = size;
	}

	public int getProjectId() {
		return projectId;
	}

	/**
	 * Null when the project isn't stored in any language, as Conn.checkAudioFiles builds it.
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * The language Conn.downloadAudioFiles takes with the project id.
	 */
	public String getLang() {
		return lang;
	}

	/** The package's size in bytes. */
	public long getSize() {
		return size;
	}
}
