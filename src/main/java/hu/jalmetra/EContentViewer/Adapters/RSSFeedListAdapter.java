/*
 * Shows RSS feeds sorted by title, one row per feed with its title and language. The adapter
 * itself is every row's click listener. On a tap it reads the feed id and language stored in the
 * row's tag and asks the hosting RSSActivity to load that feed, so the context must be an
 * RSSActivity.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.RSSActivity;
import hu.jalmetra.EContentViewer.db.Bean.Rss_feeds;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RSSFeedListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private ArrayList<Rss_feeds> arrayList;
	private final Context ctx;

	public RSSFeedListAdapter(final Context context, ArrayList<Rss_feeds> al) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// Sorts the caller's list in place, case-insensitively by title, so getItem positions
		// follow that order.
		Collections.sort(al, new Comparator<Rss_feeds>() {
			@Override
			public int compare(Rss_feeds lhs, Rss_feeds rhs) {
				return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
			}
		});
		this.arrayList = al;
		ctx = context;
	}

	static class ViewHolder {
		TextView titleTv;
		TextView langTv;
		String lang;
		int rssFeedId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Rss_feeds feed = (Rss_feeds) getItem(position);

		if (v == null) {
			v = this.mInflater.inflate(R.layout.custom_feed_list_item, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.titleTv = (TextView) v.findViewById(R.id.custom_feed_item_title);
		holder.langTv = (TextView) v.findViewById(R.id.custom_feed_item_lang);

		holder.titleTv.setText(feed.getTitle());
		holder.langTv.setText(feed.getLang());
		holder.lang = feed.getLang();
		holder.rssFeedId = feed.getRss_feed_id();

		// onClick casts this tag back to a ViewHolder, so the tag has to be set whenever the
		// listener is attached.
		v.setTag(holder);
		v.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		((RSSActivity) ctx).loadRssFeed(holder.rssFeedId, holder.lang);
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public Object getItem(int index) {
		return this.arrayList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Returns the feed's project id rather than its position, so feeds of the same project
		// report the same id.
		return this.arrayList.get(index).getProject_id();
	}

}
