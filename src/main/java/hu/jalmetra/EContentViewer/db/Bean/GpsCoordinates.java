/*
 * Holds one map point exactly as the constructor receives it; the getters hand back the position,
 * category, texts and owning page, and no field changes after construction.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A map point of a content page (content id 0 when it belongs to no page), in degrees.
 */
public class GpsCoordinates {
	private int id;
	private double gpsLat;
	private double gpsLng;
	/**
	 * Refers to a GpsCategories row by its gpsCategoryId.
	 */
	private int gpsCategoryId;
	private String title;
	private String description;
	private String lang;
	private int contentId;
	private int projectId;
	private int ordering;
	private int altitude;

	/**
	 * Takes latitude before longitude; swapping the two would still compile, since both are
	 * doubles.
	 */
	public GpsCoordinates(int id, double gpsLat, double gpsLng, int gpsCategoryId, String title, String description,
			String lang, int contentId, int projectId, int ordering, int altitude) {
		this.id = id;
		this.gpsLat = gpsLat;
		this.gpsLng = gpsLng;
		this.gpsCategoryId = gpsCategoryId;
		this.title = title;
		this.description = description;
		this.lang = lang;
		this.contentId = contentId;
		this.projectId = projectId;
		this.ordering = ordering;
		this.altitude = altitude;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public double getGpsLng() {
		return gpsLng;
	}

	public int getGpsCategoryId() {
		return gpsCategoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getContentId() {
		return contentId;
	}
}
