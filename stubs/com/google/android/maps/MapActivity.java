// Stand-in for the Google Maps add-on (com.google.android.maps): the activity that holds a map
// view.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Whether the activity shows a route; the map's terms ask each map screen to tell. */
	protected abstract boolean isRouteDisplayed();

	/** Whether the activity shows the user's location. */
	protected boolean isLocationDisplayed() {
		return false;
	}
}
