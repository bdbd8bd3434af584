// Small working replacement of com.readystatesoftware.mapviewballoons (outside code no registry
// serves), written from MyItemizedOverlay's use: a marker layer whose tapped item gets a balloon
// view on the map. The subclass builds the balloon (once, then reuses it) and sets its click and
// close regions; a click on the click region is a tap on the balloon.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	protected MapView mapView;
	protected BalloonOverlayView<Item> balloonView;
	protected View clickRegion;
	protected View closeRegion;
	protected Item currentFocusedItem;
	protected int currentFocusedIndex;
	protected boolean showClose = true;
	protected boolean showDisclosure = false;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/** A tap on the balloon of the item; true when handled. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/** Focuses the tapped item and shows its balloon. */
	@Override
	protected final boolean onTap(int index) {
		super.onTap(index);
		currentFocusedIndex = index;
		currentFocusedItem = getItem(index);
		createAndDisplayBalloonOverlay();
		if (clickRegion != null)
			clickRegion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(currentFocusedIndex, currentFocusedItem);
				}
			});
		return true;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(mapView.getContext());
	}

	/**
	 * Shows the balloon of currentFocusedItem on the map; true when an existing balloon view was
	 * reused.
	 */
	protected abstract boolean createAndDisplayBalloonOverlay();

	public void hideBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
		currentFocusedItem = null;
	}

	/** Hides the balloons of the other balloon layers of the list. */
	protected void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays)
			if (overlay instanceof BalloonItemizedOverlay && overlay != this)
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
	}
}
