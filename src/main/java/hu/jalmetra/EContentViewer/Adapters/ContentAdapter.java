/*
 * Shows the projects as rows with a check box each and a label with the stored and server
 * versions. The check states live in a boolean array parallel to items and indexed by position, so
 * a recycled row view always shows the state of the position it is bound to. getCheckedItems reads
 * that array. The array is sized from items once, so it matches positions only while the list
 * keeps that size.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

/**
 * A checkable list of projects with their stored and server versions.
 */
public class ContentAdapter extends BaseAdapter {
	private final Context ctx;
	private final ArrayList<ProjectUpdateData> items;
	private final boolean[] checked;

	public ContentAdapter(Context context, ArrayList<ProjectUpdateData> items) {
		this.ctx = context;
		this.items = items;
		this.checked = new boolean[items.size()];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	/** The projects whose rows are checked. */
	public ArrayList<ProjectUpdateData> getCheckedItems() {
		ArrayList<ProjectUpdateData> result = new ArrayList<ProjectUpdateData>();
		for (int i = 0; i < items.size(); i++)
			if (checked[i])
				result.add(items.get(i));
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(ctx).inflate(R.layout.content_listitem, parent, false);
		ProjectUpdateData pu = items.get(position);
		CheckBox chk = (CheckBox) v.findViewById(R.id.chkProject);
		TextView lblState = (TextView) v.findViewById(R.id.lblProjectState);
		// The old listener is removed first: otherwise setChecked on a view recycled from row 2
		// for row 5 would fire the old listener and write row 5's state into checked[2].
		chk.setOnCheckedChangeListener(null);
		chk.setText(pu.getName());
		chk.setChecked(checked[position]);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checked[position] = isChecked;
			}
		});
		// The label's string takes the local and server versions as format arguments; isUpdateable
		// picks between the updateable and up-to-date texts.
		lblState.setText(ctx.getString(pu.isUpdateable() ? R.string.lbl_project_updateable : R.string.lbl_project_uptodate,
				pu.getLocalVersion(), pu.getServerVersion()));
		return v;
	}
}
