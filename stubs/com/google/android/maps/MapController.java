// Stand-in for the Google Maps add-on (com.google.android.maps): moves its map view's centre and
// zoom level at once (no animation).
package com.google.android.maps;

public class MapController {
	/** The width of the world in pixels at zoom level 0 (one tile). */
	private static final int TILE = 256;
	private final MapView mMapView;

	MapController(MapView mapView) {
		this.mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		return mMapView.mZoom;
	}

	public void animateTo(GeoPoint point, Runnable runnable) {
		mMapView.mCenter = point;
		if (runnable != null)
			runnable.run();
	}

	/**
	 * Sets the highest zoom level at which the spans (in microdegrees) fit in the view; a view not
	 * yet laid out counts as one tile.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : TILE;
		int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : TILE;
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (span(width, zoom) < lonSpanE6 || span(height, zoom) < latSpanE6))
			zoom--;
		setZoom(zoom);
	}

	/** The microdegrees that the pixels show at the zoom level. */
	private static double span(int pixels, int zoom) {
		return pixels * 360e6 / (TILE * Math.pow(2, zoom));
	}
}
