/*
 * One project row in one language, fixed at construction; Conn reads its name and version when
 * comparing it with the content server.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A project: a set of contents in one language, downloaded from the content server.
 */
public class Project {
	private int id;
	private String lang;
	private String name;
	/**
	 * Without a stored row, Conn uses 0 here, so any server version above 0 counts as an update.
	 */
	private int version;
	private int first_page;
	private int help_page;

	public Project(int id, String lang, String name, int version, int first_page, int help_page) {
		this.id = id;
		this.lang = lang;
		this.name = name;
		this.version = version;
		this.first_page = first_page;
		this.help_page = help_page;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public int getFirst_page() {
		return first_page;
	}

	public int getHelp_page() {
		return help_page;
	}
}
