/*
 * Lets the user choose a map type (satellite or road) and which GPS categories to show, then
 * returns both as the activity result when Back is pressed. Project id, language, mode,
 * preselected ids and default ids come through restoreState, from the saved instance state if
 * present and otherwise from the launching intent's extras. onCreate loads the project's
 * categories, puts a "no category" entry with id 0 first, and records each id's checked flag in
 * mCheckMap. It hands that map and the default ids to GMapsSettingsAdapter. onBackPressed reads
 * the map back to build the result, while onSaveInstanceState asks the adapter for its checked
 * ids.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class GMapsSettings extends ListActivity {
	private static final String TAG = "MapSettings";

	Spinner mSpinner;
	String mLang;
	int mProjectId;
	boolean mSingle;
	String mMode;
	ArrayList<GpsCategories> mGpsCategories;
	ArrayList<Integer> mSelectedCategories;
	ArrayList<Integer> defaultCategories;
	/**
	 * Maps category id to a checked flag, 1 for checked and 0 for not; the same instance is given
	 * to the adapter and read again in onBackPressed.
	 */
	private SparseIntArray mCheckMap;
	LinearLayout categoriesLayout;
	
	//callback to be notified of language change
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		// needed to override the locale set by android on phone's settings 
		newConfig.locale=ApplicationContext.getCurrentLocale();
		// The application language is refreshed before the superclass handles the changed
		// configuration.
		ApplicationContext.updateLanguage();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">>>> onCreate called");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsettings);
		
		// A saved instance state takes priority, and intent extras are read only on a fresh start,
		// so values restored after recreation are not replaced by the original launch values.
		boolean restore = true;
		if (savedInstanceState != null) {
			this.restoreState(savedInstanceState);
			restore = false;
		}
		if (restore) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				this.restoreState(bundle);
			}
		}
		
		categoriesLayout = (LinearLayout) this.findViewById(R.id.categories_layout);
		
		mCheckMap = new SparseIntArray();
		mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectId(mProjectId, mLang);
		// The "no category" row is inserted at index 0 with id 0 after the query, so it is not a
		// database row but appears first and gets a flag like any real category.
		mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null,""));
		// Each category starts checked only if its id is in the incoming selection; e.g. selection
		// [0, 5] with categories 0, 3, 5 gives 0 to 1, 3 to 0, 5 to 1.
		for(GpsCategories category: mGpsCategories)
			mCheckMap.append(category.getGpsCategoryId(), mSelectedCategories.contains(category.getGpsCategoryId()) ? 1 : 0);
		// select map type spinner
		mSpinner = (Spinner) this.findViewById(R.id.spinner1);	
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
	        	// Position 0 means satellite and 1 means road; the setSelection calls below use
	        	// the same mapping in reverse.
	        	switch(pos)
	        	{
	        	case 0: mMode = "sat";break;
	        	case 1: mMode = "road";break;
	        	}
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        	mMode = "road";
	        }
		});
		// Shows the restored mode in the spinner.
		if(mMode.equals("road"))
			mSpinner.setSelection(1);
		else if(mMode.equals("sat"))
			mSpinner.setSelection(0);

		setListAdapter(new GMapsSettingsAdapter(this, null, mGpsCategories, mCheckMap, defaultCategories));
	}

	@Override
	public void onBackPressed() {
		
		Intent i = new Intent(this, GMapsActivity.class);
		// The result uses the keys "mode" and "selected_categories", the same ones restoreState
		// reads, so it can be passed back as extras unchanged.
		i.putExtra("mode", mMode);
		// The selection is rebuilt from the checked entries of mCheckMap, so categories unchecked in
		// the list are dropped from the result.
		mSelectedCategories = new ArrayList<Integer>();
		for(int j=0;j<mCheckMap.size();j++)
		{
			if(mCheckMap.valueAt(j)==1 && !mSelectedCategories.contains(mCheckMap.keyAt(j)))
				mSelectedCategories.add(mCheckMap.keyAt(j));
		}
		
		i.putExtra("selected_categories",mSelectedCategories);
		setResult(RESULT_OK,i);
		finish();
	}

	/**
	 * Restore state
	 */
	protected void restoreState(Bundle state) {
		Log.d(TAG, "restoreState");
		if (state != null) {
			// A missing project id falls back to the application's default project, and an empty
			// language falls back to the content language; an empty mode falls back to "road".
			mProjectId = state.getInt("proj", ApplicationContext.getDefaultProject());
			mLang = state.getString("lang");
			mSingle = state.getBoolean("single");
			if (Toolkit.isNullOrEmpty(mLang)) {
				mLang = ApplicationContext.getContentLang();
			}
			mMode = state.getString("mode");
			if(Toolkit.isNullOrEmpty(mMode)) {
				mMode = "road";
			}
			// selected_categories decides which rows start checked in onCreate; default_categories
			// is only passed on to the adapter.
			mSelectedCategories = state.getIntegerArrayList("selected_categories");
			defaultCategories = state.getIntegerArrayList("default_categories");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putString("mode", mMode );
		outState.putInt("proj", mProjectId);
		outState.putBoolean("single", mSingle);
		outState.putString("lang", mLang);
		// The selection is saved from the adapter rather than from mSelectedCategories, which
		// still holds the incoming list until Back is pressed.
		outState.putIntegerArrayList("selected_categories", ((GMapsSettingsAdapter) getListAdapter()).getCheckedCategories());
		outState.putIntegerArrayList("default_categories", defaultCategories);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		Log.d(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(state);
		// This runs after onCreate, which has already built the list from the same bundle, so it
		// only refreshes the fields.
		this.restoreState(state);
	}

}
