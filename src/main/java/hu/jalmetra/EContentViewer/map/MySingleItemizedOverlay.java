/*
 * Adds no behaviour to MyItemizedOverlay; it passes the marker, anchored at its bottom centre,
 * straight to the parent.
 */
package hu.jalmetra.EContentViewer.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

public class MySingleItemizedOverlay extends MyItemizedOverlay {
	public MySingleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
	}
}
