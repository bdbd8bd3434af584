package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The map's category list: a check box a category, with the category's marker icon when icon
 * paths are given. With a check map (category id to 1 checked, 0 not) the boxes start from it and
 * write their state back into it; without one they start from the checked ids.
 */
public class GMapsSettingsAdapter extends BaseAdapter {
	private static final int ICON_DP = 32;
	private final Context mCtx;
	private final Hashtable<Integer, String> mIconPaths;
	private final ArrayList<GpsCategories> mCategories;
	private final SparseIntArray mCheckMap;
	private final SparseBooleanArray mChecked = new SparseBooleanArray();
	private final Hashtable<Integer, Drawable> mIcons = new Hashtable<Integer, Drawable>();

	/**
	 * @param iconPaths category id to its icon: a path under the app's files folder or an asset's
	 *            name; null for no icons
	 * @param checkMap the check state to show and change; null to start from checkedIds
	 */
	public GMapsSettingsAdapter(Context context, Hashtable<Integer, String> iconPaths, ArrayList<GpsCategories> categories,
			SparseIntArray checkMap, ArrayList<Integer> checkedIds) {
		mCtx = context;
		mIconPaths = iconPaths;
		mCategories = categories;
		mCheckMap = checkMap;
		for (GpsCategories category : categories) {
			int id = category.getGpsCategoryId();
			// A check map entry of 1 means checked; an id missing from the map reads as 0,
			// unchecked. With neither the map nor the ids, every box starts unchecked.
			mChecked.put(id, checkMap != null ? checkMap.get(id) == 1 : checkedIds != null && checkedIds.contains(id));
		}
	}

	/** The ids of the checked categories, in the list's order. */
	public ArrayList<Integer> getCheckedCategories() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (GpsCategories category : mCategories)
			if (mChecked.get(category.getGpsCategoryId()))
				result.add(category.getGpsCategoryId());
		return result;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mCategories.get(position).getGpsCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a CheckBox is reused as the row; any other recycled view is replaced.
		CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(mCtx);
		final int id = mCategories.get(position).getGpsCategoryId();
		box.setTextColor(Color.BLACK);
		box.setText(mCategories.get(position).getName());
		// The listener is cleared first so setChecked on a reused box doesn't write into the
		// category it showed before.
		box.setOnCheckedChangeListener(null);
		box.setChecked(mChecked.get(id));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mChecked.put(id, isChecked);
				if (mCheckMap != null)
					mCheckMap.put(id, isChecked ? 1 : 0);
			}
		});
		// setCompoundDrawables draws a drawable only with bounds, which icon() sets.
		box.setCompoundDrawables(icon(id), null, null, null);
		return box;
	}

	/** The category's icon, ICON_DP square at most; null without a path or a readable image. */
	private Drawable icon(int id) {
		if (mIconPaths == null || mIconPaths.get(id) == null)
			return null;
		if (!mIcons.containsKey(id)) {
			String path = mIconPaths.get(id).replace("file://", "");
			Drawable d = null;
			File file = new File(mCtx.getFilesDir(), path);
			if (file.isFile()) {
				d = Drawable.createFromPath(file.getPath());
			} else {
				try (InputStream in = mCtx.getAssets().open(path)) {
					d = Drawable.createFromStream(in, path);
				} catch (IOException e) {
					d = null;
				}
			}
			// A missing or unreadable icon isn't cached, so it is looked for again on each
			// getView.
			if (d == null)
				return null;
			// The icon fits a square of ICON_DP at the screen density, keeping its aspect. At
			// density 2 the square is 64 px, and a 128x64 image scales by min(0.5, 1) = 0.5 to
			// 64x32. Math.max(1, ...) keeps the divisor at least 1 for a drawable with no
			// intrinsic size.
			int size = Math.round(ICON_DP * mCtx.getResources().getDisplayMetrics().density);
			float scale = Math.min((float) size / Math.max(1, d.getIntrinsicWidth()), (float) size / Math.max(1, d.getIntrinsicHeight()));
			d.setBounds(0, 0, Math.round(d.getIntrinsicWidth() * scale), Math.round(d.getIntrinsicHeight() * scale));
			mIcons.put(id, d);
		}
		return mIcons.get(id);
	}
}
