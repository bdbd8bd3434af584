/*
 * Lists downloadable audio packages, one row per package, sorted by language when the adapter is
 * built. getView turns each package into a row with three parts: a label made of project name,
 * readable language and size in MB; a prefix that depends on whether FileDAO already holds sound
 * files for that project and language; and a flag drawable looked up by language code. Tapping a
 * row asks the hosting ProjectActivity to download that project and language.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Activity.ProjectActivity;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AudioAdapter extends BaseAdapter {
	private static final String TAG = "AudioAdapter";
	private LayoutInflater mInflater;
	private Context ctx;

	/**
	 * Per-row data stored as the view's tag: the bound views, plus the project id and language
	 * that the click handler reads.
	 */
	static class ViewHolder {
		String mediaName;
		String mediaPrefix;
		TextView lblMediaName;
		TextView lblMediaPrefix;
		LinearLayout listItem;
		ImageView imgFlag;
		int projectId;
		String langCode;
		String projectName;
	}

	/**
	 * Builds a name such as "<package>:drawable/flag_de" from the language code. getIdentifier
	 * returns 0 when no such drawable exists, and the generic download icon is returned instead.
	 */
	private static Drawable getCountryFlagResource(Context ctx, String langCode) {
		Resources res = ctx.getApplicationContext().getResources();
		int resid = res.getIdentifier(
				String.format("%s:drawable/flag_%s",
						ctx.getApplicationInfo().packageName, langCode), null,
				null);
		if (resid > 0) {
			return ctx.getResources().getDrawable(resid);
		}
		return ctx.getResources().getDrawable(R.drawable.appbar_download_szurke);
	}

	private ArrayList<AudioPackage> audioPackages = null;

	public AudioAdapter(Context context, ArrayList<AudioPackage> al) {
		mInflater = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		this.ctx = context;

		// Sorts the caller's list in place, case-insensitively by language code, so positions used
		// by getItem follow this order.
		Collections.sort(al, new Comparator<AudioPackage>() {

			@Override
			public int compare(AudioPackage lhs, AudioPackage rhs) {
				return lhs.getLang().compareToIgnoreCase(rhs.getLang());
			}
		});

		audioPackages = al;
	}

	@Override
	public int getCount() {
		return audioPackages.size();
	}

	@Override
	public Object getItem(int position) {
		return audioPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		String strMediaName = "";
		if (v == null) {
			v = mInflater.inflate(R.layout.media_listitem, null);
		}

		final AudioPackage ap = (AudioPackage) getItem(position);
		// Converts bytes to megabytes with 1048576 = 1024 × 1024. For example, 1572864 bytes gives
		// 1.5, printed as "1.5", while 5242880 bytes prints as "5" because the pattern drops
		// trailing zeros.
		Float f = (float) ap.getSize() / 1048576;
		DecimalFormat dec = new DecimalFormat("####.##");

		String prefix = "";
		// If files already exist for the same project and language, the prefix switches from the
		// plain download label to the download-again label.
		if (FileDAO.getInstance(ctx).soundFilesExistsByParams(
				ap.getProjectId(), ap.getLang())) {
			prefix = ctx.getResources().getString(R.string.lbl_download_again) + ": ";
		} else {
			prefix = ctx.getResources().getString(R.string.btn_download) + ": ";
		}

		// With project name "Tour" this yields "Tour - <language name> - 1.5 MB". A null or empty
		// project name drops the first part.
		strMediaName += String.format(
				"%s%s - %s MB",
				Toolkit.isNullOrEmpty(ap.getProjectName()) ? "" : String
						.format("%s - ", ap.getProjectName()),
				Toolkit.convertLangCodeToString(ctx, ap.getLang()),
				dec.format(f));

		// A fresh holder is built on every call, even for recycled views.
		final ViewHolder holder = new ViewHolder();
		holder.lblMediaName = (TextView) v.findViewById(R.id.lblMediaName);
		holder.lblMediaPrefix = (TextView) v.findViewById(R.id.lblMediaPrefix);
		holder.listItem = (LinearLayout) v.findViewById(R.id.listItem);
		holder.imgFlag = (ImageView) v.findViewById(R.id.imgCountryFlag);
		holder.mediaName = strMediaName;
		holder.mediaPrefix = prefix;
		holder.projectId = ap.getProjectId();
		holder.langCode = ap.getLang();
		holder.projectName = ap.getProjectName();

		holder.lblMediaPrefix.setText(prefix);
		holder.lblMediaName.setText(strMediaName);

		Drawable imgFlag = getCountryFlagResource(ctx, ap.getLang());
		if (imgFlag != null) {
			holder.imgFlag.setImageDrawable(imgFlag);
		}
		v.setTag(holder);
		Log.d(TAG, holder.lblMediaName.getText().toString());

		// The cast succeeds only when ctx is a ProjectActivity. The ids come from this call's
		// holder, so each row downloads the package it was last bound to.
		holder.listItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProjectActivity) ctx).downloadAudioFileByParam(
						holder.projectId, holder.langCode);
			}
		});

		return v;
	}

}
