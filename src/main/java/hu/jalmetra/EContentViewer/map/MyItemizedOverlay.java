/*
 * Map overlay of content markers whose balloon and tap dialog lead either to the matching content
 * page or to a route to it. The base class reads the marker list through createItem and size. When
 * a marker gains focus, one balloon view is filled from it. Tapping opens a choice dialog unless
 * the content id is 0. Both paths end in openContent, which walks the content table to a page of
 * type 1, or in showOnRoutePlanner, which opens a maps URL.
 */
package hu.jalmetra.EContentViewer.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.List;

public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	/**
	 * This is the backing list for the base class; every item must be a MyOverlayItem, since focus
	 * and tap handling cast to it.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mCtx;
	public final static String CONTENTID = "ContentID";
	public final static String PAGETYPE = "PageType";
	boolean show = true;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom anchors the marker at its bottom centre on the point; populate on the
		// empty list readies the base class before any item is added.
		super(boundCenterBottom(defaultMarker), mapView);
		mCtx = mapView.getContext();
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate makes the base class re-read size and createItem; without it a newly added
		// marker is not drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (mOverlays.get(i));
	}

	public Context getContext() {
		return (mCtx);
	}

	public ArrayList<OverlayItem> getOverlayItems() {
		return mOverlays;
	}

	@Override
	protected boolean createAndDisplayBalloonOverlay() {
		Log.d("***", "createAndDisplayBalloonOverlay");
		boolean isRecycled;

		// No balloon is shown for an item with neither a title nor a description, and the method
		// then returns false.
		if (Toolkit.isNullOrEmpty(((MyOverlayItem) currentFocusedItem).getTitle()) && Toolkit.isNullOrEmpty(((MyOverlayItem) currentFocusedItem).getDescription())) {
			isRecycled = false;
		} else {
			// Balloon nem látható. Létre kell hozni, és hozzáadni a mapview-hoz
			if (balloonView == null) {
				// The balloon view is built once and then reused for later items; the link's
				// visibility is set for each focused item below.
				balloonView = createBalloonOverlayView();
				// The link and route labels get blue, underlined text. Their listeners read
				// currentFocusedItem at click time, so the one view serves whichever item has
				// focus.
				TextView mbLink = (TextView) balloonView.findViewById(R.id.balloon_item_link);
				TextView mbRoute = (TextView) balloonView.findViewById(R.id.balloon_item_route);
				mbLink.setTextColor(Color.BLUE);
				mbRoute.setTextColor(Color.BLUE);

				// aláhúzzuk a szöveget
				String message = ApplicationContext.getAppContext().getResources().getString(R.string.btn_show);
				SpannableString spanString = new SpannableString(message);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				mbLink.setText(spanString);

				// aláhúzzuk a szöveget
				message = ApplicationContext.getAppContext().getResources().getString(R.string.btn_routeplanner);
				spanString = new SpannableString(message);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				mbRoute.setText(spanString);

				mbLink.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("jelolo bubi", "view");
						openContent((MyOverlayItem) currentFocusedItem);
					}
				});

				mbRoute.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showOnRoutePlanner((MyOverlayItem) currentFocusedItem);
					}
				});

				// clickRegion and closeRegion are base-class fields. The close button hides the
				// balloon only when showClose is set and is otherwise removed from the layout; the
				// disclosure view appears only when there is no close button.
				clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);

				closeRegion = balloonView.findViewById(R.id.balloon_close);
				if (closeRegion != null) {
					if (!showClose) {
						closeRegion.setVisibility(View.GONE);
					} else {
						closeRegion.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								hideBalloon();
							}
						});
					}
				}

				if (showDisclosure && !showClose) {
					View disclosureView = balloonView.findViewById(R.id.balloon_disclosure);
					if (disclosureView != null) {
						disclosureView.setVisibility(View.VISIBLE);
					}
				}

				// isRecycled is the return value: false when the view was just created and must be
				// added to the map, true when the existing view only needs new layout params.
				isRecycled = false;
			} else {
				isRecycled = true;
			}

			// This runs for new and reused views alike, so the link hidden for a content id of 0
			// is shown again for the next item that has a page.
			TextView mbLink = (TextView) balloonView.findViewById(R.id.balloon_item_link);
			// ha global link, akkor ez ne látszódjon
			if (((MyOverlayItem) currentFocusedItem).getContentId() == 0) {
				mbLink.setVisibility(View.GONE);
			} else {
				mbLink.setVisibility(View.VISIBLE);
			}

			// The balloon stays hidden while other balloons are closed and its data is set, and is
			// shown once it has been filled.
			balloonView.setVisibility(View.GONE);

			List<Overlay> mapOverlays = mapView.getOverlays();
			if (mapOverlays.size() > 1) {
				hideOtherBalloons(mapOverlays);
			}

			if (currentFocusedItem != null)
				balloonView.setData(currentFocusedItem);

			GeoPoint point = currentFocusedItem.getPoint();
			// MODE_MAP ties the balloon's bottom centre to the item's point, so the balloon moves
			// with the map instead of staying fixed on the screen.
			MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
			params.mode = MapView.LayoutParams.MODE_MAP;

			balloonView.setVisibility(View.VISIBLE);

			if (isRecycled) {
				balloonView.setLayoutParams(params);
			} else {
				mapView.addView(balloonView, params);
			}
		}
		return isRecycled;
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		// A content id of 0 leaves the tap unhandled by returning false; any other id opens the
		// choice dialog and consumes the tap.
		if (((MyOverlayItem) item).getContentId() == 0) {
			return false;
		} else {
			showMapDialog((MyOverlayItem) item);
			return true;
		}
	}

	public void setOverlayItems(ArrayList<OverlayItem> overlayItems) {
		mOverlays = overlayItems;
	}

	public int size() {
		return (mOverlays.size());
	}

	/**
	 * Választó popup megjelenítése a jelölőhöz (megnyitás vagy útvonaltervezés)
	 * 
	 * @param item
	 *            MyOverlayItem
	 */
	protected void showMapDialog(MyOverlayItem item) {
		final MyOverlayItem i = item;
		// The map view's context must be an Activity, or this cast throws.
		final Context context = (Activity) getContext();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(item.getTitle());

		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);

		final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);

		RadioButton rbShow = new RadioButton(context);
		rbShow.setText(R.string.btn_show);
		rbShow.setTextColor(Color.BLACK);
		// These ids are the values the OK handler switches on; showing is preselected, so pressing
		// OK without a change opens the content.
		rbShow.setId(1);
		RadioButton rbRoute = new RadioButton(context);
		rbRoute.setText(R.string.btn_routeplanner);
		rbRoute.setTextColor(Color.BLACK);
		rbRoute.setId(2);
		radio_group.addView(rbShow);
		radio_group.addView(rbRoute);

		rbShow.setChecked(true);

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selected = radio_group.getCheckedRadioButtonId();
				switch (selected) {

				case 1: {
					openContent(i);
					break;
				}
				case 2: {
					showOnRoutePlanner(i);
					break;
				}
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void openContent(MyOverlayItem item) {
		Context context = (Activity) getContext();

		Intent i = new Intent(context, ApplicationContext.getContentViewActivityClass());

		// Starts from the item's content record in the item's language and follows next-page ids
		// until it reaches a record of type 1, whose id becomes CONTENTID. For example, item 10
		// not of type 1 with next page 11 of type 1 gives CONTENTID 11. If 10 has no next page (id
		// 0), listitem_id 10 and the parent of 10 are passed instead. If record 10 is missing,
		// only the page type is set.
		Content c = ContentDAO.getInstance(this.mCtx).selectByPriKey(item.getContentId(), item.getLang());

		if (c != null) {
			// megkeressük melyik az első bejegyzés ehhez a cikkcímhez
			while (c.getType() != 1) {
				// ha nem content az első bejegyzés, akkor keressük a navigációban
				int nextid = ContentDAO.getInstance(this.mCtx).selectNextPageIdByContentId(c.getId(), item.getLang());
				// With no next page, the list item id and its parent are passed instead.
				if (nextid == 0) {
					// ez a content_id kell a content oldal betöltésénél
					i.putExtra("listitem_id", item.getContentId());
					i.putExtra(MyItemizedOverlay.CONTENTID, item.getParent());
					break;
				} else {
					c = ContentDAO.getInstance(this.mCtx).selectByPriKey(nextid, item.getLang());
				}
			}
			// After the break the type is still not 1, so the parent id set above is kept.
			if (c.getType() == 1)
				i.putExtra(MyItemizedOverlay.CONTENTID, c.getId());
		}
		i.putExtra(PAGETYPE, Enums.PageType.ptContent);

		context.startActivity(i);

	}

	public void showOnRoutePlanner(MyOverlayItem item) {
		// Hova

		int content_id = item.getContentId();
		Log.d("MyItemizedOverlay", "open on google maps");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// The destination is the first stored coordinate for the item's content id; the URL gives
		// no start point.
		GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectFirstByContentId(content_id);
		intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + coord.getGpsLat() + "," + coord.getGpsLng()));
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationContext.getAppContext().startActivity(intent);
	}
}
