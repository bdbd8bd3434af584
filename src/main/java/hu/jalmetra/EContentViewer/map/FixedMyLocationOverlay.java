package hu.jalmetra.EContentViewer.map;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The map's layer of the user's location; GMapsActivity turns it on in onResume and off in
 * onPause.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {
	/**
	 * Adds nothing to MyLocationOverlay; the map's location layer is of this type.
	 */
	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
}
