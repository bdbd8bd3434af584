// Stand-in for the Google Maps add-on (com.google.android.maps): a layer of the map view. The
// stand-in draws no map, so a layer only takes taps.
package com.google.android.maps;

public abstract class Overlay {
	/** A tap on the map at the point; true when the layer handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
