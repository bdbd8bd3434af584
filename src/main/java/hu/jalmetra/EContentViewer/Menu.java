package hu.jalmetra.EContentViewer;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.fuveszkertszeged.Activity.SettingsActivity;

/**
 * The side menu of the content view: the first page, the about page and the settings screen.
 */
public class Menu {
	private final Activity mActivity;
	private final View mMenuLayout;

	/** The menu of the activity, whose content is in the language lang. */
	public Menu(Activity activity, String lang) {
		mActivity = activity;
		// Inflated without a parent, so the layout params are set by hand. The caller adds
		// getMenuLayout to its own view.
		mMenuLayout = LayoutInflater.from(activity).inflate(R.layout.side_menu, null);
		mMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The menu starts closed.
		mMenuLayout.setVisibility(View.GONE);
		// If the content view is already in the task, CLEAR_TOP closes the activities above it
		// instead of stacking another copy on top.
		mMenuLayout.findViewById(R.id.menu_home).setOnClickListener(v -> open(
				new Intent(activity, ApplicationContext.getContentViewActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		mMenuLayout.findViewById(R.id.menu_about).setOnClickListener(v -> open(
				new Intent(activity, ApplicationContext.getContentViewActivityClass()).putExtra(ContentViewActivity.PAGETYPE, Enums.PageType.ptAbout)));
		mMenuLayout.findViewById(R.id.menu_settings).setOnClickListener(v -> open(new Intent(activity, SettingsActivity.class)));
	}

	private void open(Intent intent) {
		// Closes the menu before leaving, so it is closed on return. Clicks only arrive while it
		// is open.
		toggle();
		mActivity.startActivity(intent);
	}

	public View getMenuLayout() {
		return mMenuLayout;
	}

	/** Opens the menu when it is closed, closes it when it is open. */
	public void toggle() {
		// Only VISIBLE counts as open; an INVISIBLE menu turns VISIBLE.
		mMenuLayout.setVisibility(mMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
