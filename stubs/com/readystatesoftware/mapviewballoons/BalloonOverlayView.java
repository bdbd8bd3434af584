// Small working replacement of com.readystatesoftware.mapviewballoons (outside code no registry
// serves), written from MyItemizedOverlay's use: the balloon view that shows a marker's title and
// snippet, built from the app's layout balloon_overlay.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import hu.jalmetra.EContentViewerLib.R;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private final TextView title;
	private final TextView snippet;

	public BalloonOverlayView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
	}

	/** Shows the item's title and snippet; an empty one is hidden. */
	public void setData(Item item) {
		show(title, item.getTitle());
		show(snippet, item.getSnippet());
	}

	private static void show(TextView view, String text) {
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
