// Stand-in for the Google Maps add-on (com.google.android.maps): the layer of the user's location.
// The stand-in has no location provider and draws nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/** Starts following the location; false: the stand-in has no provider to follow. */
	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}
}
