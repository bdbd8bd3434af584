// Stand-in for the Google Maps add-on (com.google.android.maps): a layer of markers drawn with one
// marker drawable. It draws nothing; a tap on an item's point focuses that item.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.mDefaultMarker = defaultMarker;
	}

	/** Puts the marker's anchor at the middle of its bottom edge. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from createItem; call it after the items change. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
		mFocus = null;
	}

	public Drawable getDefaultMarker() {
		return mDefaultMarker;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	/** Handles a tap on the item at the index: focuses it. */
	protected boolean onTap(int index) {
		setFocus(getItem(index));
		return true;
	}

	/** A tap on the map hits the item at that point, if any. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Here a hit needs the exact point, unlike the Maps add-on, which tests the tap against
		// the marker's bounds.
		for (int i = 0; i < mItems.size(); i++)
			if (mItems.get(i).getPoint().equals(p))
				return onTap(i);
		return false;
	}
}
