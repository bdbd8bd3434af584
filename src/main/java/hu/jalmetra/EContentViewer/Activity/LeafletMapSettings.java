/*
 * Lets the user pick which GPS categories to show on the map, then returns the chosen ids and a
 * pass-through POI mode as the activity result when Back is pressed. Project id, language, POI
 * mode, preselected ids and default ids come through restoreState, from the saved instance state
 * if present and otherwise from the intent's extras. onCreate loads the categories and prepends a
 * "no category" entry with id 0. It fills mCheckMap with each id's checked flag, then hands the
 * map and the default ids to GMapsSettingsAdapter. onBackPressed turns the flags equal to 1 back
 * into an id list.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class LeafletMapSettings extends ListActivity {
	private static final String TAG = "LeafletMapSettings";

	String mLang;
	int mProjectId;
	ArrayList<GpsCategories> mGpsCategories;
	ArrayList<Integer> mSelectedCategories;
	ArrayList<Integer> mDefaultCategories;
	
	/**
	 * Static, so the map belongs to the class rather than to one instance; each onCreate replaces
	 * it with a new map, and onBackPressed reads whichever map was created last.
	 */
	private static SparseIntArray mCheckMap;
	/**
	 * Not changed by this screen: it is read in restoreState and written unchanged to the result
	 * and to the saved state.
	 */
	String poiMode;
	
	//callback to be notified of language change
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		// needed to override the locale set by android on phone's settings 
		newConfig.locale=ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(newConfig);
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>> onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaflet_map_settings);
		
		boolean restore = true;
		if (savedInstanceState != null) {
			Log.d(TAG, "savedInstanceState != null");
			this.restoreState(savedInstanceState);
			restore = false;
		}
		if (restore) {
			Log.d(TAG, "Bundle bundle = this.getIntent().getExtras();");
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				this.restoreState(bundle);
			}
		}
		
		mCheckMap = new SparseIntArray();
		// The query depends on the application's default project, not on mProjectId: for project
		// 32 categories are ordered by name, and for any other project the walk items are left
		// out.
		if(ApplicationContext.getDefaultProject()==32)
			mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectIdOrderedByName(mProjectId, mLang);
		else
			mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectIdWithoutWalkItems(mProjectId, mLang);
		// Inserted at index 0 with id 0 after the query, so the "no category" row comes first and
		// starts checked only if 0 is in the incoming selection.
		mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null,""));
		for(GpsCategories category: mGpsCategories)
			mCheckMap.append(category.getGpsCategoryId(),mSelectedCategories.contains(category.getGpsCategoryId()) ? 1 : 0);

		setListAdapter(new GMapsSettingsAdapter(this, null, mGpsCategories, mCheckMap, mDefaultCategories));
	}

	@Override
	public void onBackPressed() {
		
		Intent i = new Intent(this, GMapsActivity.class);
		mSelectedCategories = new ArrayList<Integer>();
		for(int j=0;j<mCheckMap.size();j++)
		{
			// Only flags equal to 1 count; e.g. a map of 0 to 1, 4 to 0, 7 to 1 yields [0, 7], in
			// key order because SparseIntArray keeps its keys sorted.
			if(mCheckMap.valueAt(j)==1)
				if (!mSelectedCategories.contains(mCheckMap.keyAt(j)))
					mSelectedCategories.add(mCheckMap.keyAt(j));
		}
		
		i.putExtra("selected_categories",mSelectedCategories);
		// poiMode is returned as received, or as "default" if none was given.
		i.putExtra("poiMode",poiMode);
		setResult(RESULT_OK,i);
		finish();
	}

	/**
	 * Restore state
	 */
	protected void restoreState(Bundle state) {
		if (state != null) {
			Log.d(TAG, "restoreState");
			// A missing project id falls back to the application's default project, and an empty
			// language falls back to the content language.
			mProjectId = state.getInt("proj", ApplicationContext.getDefaultProject());
			mLang = state.getString("lang");
			if (Toolkit.isNullOrEmpty(mLang)) {
				mLang = ApplicationContext.getContentLang();
			}
			poiMode = state.getString("poiMode");
			if(Toolkit.isNullOrEmpty(poiMode)) {
				poiMode = "default";
			}
			mSelectedCategories = state.getIntegerArrayList("selected_categories");
			mDefaultCategories = state.getIntegerArrayList("default_categories");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("proj", mProjectId);
		outState.putString("lang", mLang);
		// Logs mSelectedCategories, which still holds the incoming selection unless Back was
		// pressed; the list that is actually saved comes from the adapter below.
		for (int i=0; i<mSelectedCategories.size();i++){
			Log.d(TAG, "mSelectedCategories "+ String.valueOf(mSelectedCategories.get(i)));
		}
		outState.putIntegerArrayList("selected_categories", ((GMapsSettingsAdapter) getListAdapter()).getCheckedCategories());
		outState.putIntegerArrayList("default_categories", mDefaultCategories);
		outState.putString("poiMode", poiMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		Log.d(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(state);
		// Runs after onCreate has built the list, so only the fields are refreshed here.
		this.restoreState(state);
	}

}
