/*
 * Holds one free-standing map point as given to the constructor, with no setters; unlike
 * GpsCoordinates it carries no content id, ordering or altitude, and each field has a getter.
 */
package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A point of interest of a project's map that belongs to no content page.
 */
public class Poi {
	private int poiId;
	private double gpsLat;
	private double gpsLng;
	/**
	 * Shares the gpsCategoryId key of GpsCategories.
	 */
	private int gpsCategoryId;
	private String title;
	private String description;
	private String lang;
	private int projectId;

	/**
	 * Latitude comes before longitude, both doubles, so the compiler won't catch a swapped pair.
	 */
	public Poi(int poiId, double gpsLat, double gpsLng, int gpsCategoryId, String title, String description,
			String lang, int projectId) {
		this.poiId = poiId;
		this.gpsLat = gpsLat;
		this.gpsLng = gpsLng;
		this.gpsCategoryId = gpsCategoryId;
		this.title = title;
		this.description = description;
		this.lang = lang;
		this.projectId = projectId;
	}

	public int getPoiId() {
		return poiId;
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

	public String getLang() {
		return lang;
	}

	public int getProjectId() {
		return projectId;
	}
}
