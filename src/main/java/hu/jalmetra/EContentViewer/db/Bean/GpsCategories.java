package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A category of a project's map points, with its marker icon (a file id, 0 for the default
 * marker); a category of type "walk" holds the stops of a walk.
 */
public class GpsCategories {
	private int gpsCategoryId;
	private String name;
	private int icon;
	private int projectId;
	private String type;
	private String lang;

	/**
	 * The icon (a file id) comes before the project id; both are int, so swapping them compiles.
	 */
	public GpsCategories(int gpsCategoryId, String name, int icon, int projectId, String type, String lang) {
		this.gpsCategoryId = gpsCategoryId;
		this.name = name;
		this.icon = icon;
		this.projectId = projectId;
		this.type = type;
		this.lang = lang;
	}

	public int getGpsCategoryId() {
		return gpsCategoryId;
	}

	public String getName() {
		return name;
	}

	/** The id of the marker icon's file, 0 when the category has none. */
	public int getIcon() {
		return icon;
	}
}
