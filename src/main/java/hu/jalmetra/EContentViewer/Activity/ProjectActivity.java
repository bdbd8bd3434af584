/*
 * Shows a tabbed screen for a set of project ids: a content tab, a media tab that is added only
 * when ProjectDAO reports media to collect, and a help tab. Button presses start AsyncTasks
 * through ApplicationContext: one asks Conn which projects have updates and fills the content
 * list, another fetches audio packages for the media list. The two download buttons pass the
 * checked content ids to ContentUpdateDownload2, whose completion callback re-runs the update
 * check. The tasks share the progress dialog pd, the download dialog dd and the static list
 * sources and adapters. The DownloadReceiver, registered from onResume to onPause, is handed dd
 * before each download.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.Adapters.AudioAdapter;
import hu.jalmetra.EContentViewer.Adapters.ContentAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.ContentUpdateDownload2;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class ProjectActivity extends TabActivity {
	
	private static final String TAG = "ProjectActivity";

	private TabHost mTabHost;
	/**
	 * Project ids that both check loaders send to Conn. restoreState fills it from saved state,
	 * then intent extras, then the DAO.
	 */
	private ArrayList<Integer> mProjectIds;
	/**
	 * Index into the tabs in the order they were added. When the media tab is skipped, index 1 is
	 * the help tab and index 2 does not exist.
	 */
	private int mActiveTab;
	
	private Button button1;
	private Button button2;
	
	private Button btnDownloadUpdates;
	private Button btnForceDownloadUpdates;
	
	private View hrCounter;
	private TextView lblCounter;
	
	private ListView mediaList;
	private ListView contentList;
	
	/**
	 * The list sources and adapters are static, so they are shared by every instance of this
	 * activity. The sources are assigned on a background thread and read in onPostExecute on the
	 * UI thread.
	 */
	private static ArrayList<AudioPackage> mediaListSource;
	private static AudioAdapter mediaListAdapter;
	
	private static ArrayList<ProjectUpdateData> contentListSource;
	private static ContentAdapter contentListAdapter;
	
	/**
	 * Shared by both check loaders. Each onPreExecute replaces it and the matching onPostExecute
	 * dismisses it, so two checks running at once would leave one dialog open.
	 */
	public ProgressDialog pd;
	/**
	 * The download dialog for whichever download is running. It is replaced for each download and
	 * also given to receiver so broadcasts can update it.
	 */
	DownloadDialog dd;
	DownloadReceiver receiver;

	@Override
	protected void onResume() {
		super.onResume();
		if (this.receiver == null) {
			this.receiver = new DownloadReceiver();
		}
		// re-register on every resume, since onPause unregisters it
		this.registerReceiver(receiver, new IntentFilter(Conn.ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is created in onResume, so it is non-null after the first resume and is
		// unregistered each time the activity pauses.
		if (this.receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprojectlayout);
		// This must run before the tabs are built, because mActiveTab is used by setCurrentTab
		// below and mProjectIds by every loader.
		restoreState(savedInstanceState);
		ApplicationContext.getInstance().setActiveActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mTabHost = getTabHost();
		
		// Tab for the content
		TabSpec contentspec = mTabHost.newTabSpec("project_tab_content");
		// setting Title and Icon for the Tab
		contentspec.setIndicator(getString(R.string.lbl_content), getResources().getDrawable(R.drawable.project_tab_content));
		contentspec.setContent(R.id.elsotab);
		mTabHost.addTab(contentspec);
		
		// Tab for the media files, only when there is any media to collect
		ProjectDAO dao = ProjectDAO.getInstance(this);
		if (dao.isThereAnyCollectMedia()) {
			TabSpec mediaspec = mTabHost.newTabSpec("project_tab_media");
			// setting Title and Icon for the Tab
			mediaspec.setIndicator(getString(R.string.lbl_mediafiles), getResources().getDrawable(R.drawable.project_tab_media));
			mediaspec.setContent(R.id.masodiktab);
			mTabHost.addTab(mediaspec);
		}else{
			// With no media tab, its content view and two related labels are hidden so they do not
			// show inside another tab.
			findViewById(R.id.masodiktab).setVisibility(View.GONE);
			TextView txtDummy = (TextView)this.findViewById(R.id.textView9);
			txtDummy.setVisibility(View.GONE);
			txtDummy = (TextView)this.findViewById(R.id.textView10);
			txtDummy.setVisibility(View.GONE);
			
		}
		
		TabSpec helpspec = mTabHost.newTabSpec("project_tab_help");
		// setting Title and Icon for the Tab
		helpspec.setIndicator(getString(R.string.btn_help), getResources().getDrawable(R.drawable.project_tab_help));
		helpspec.setContent(R.id.harmadiktab);
		
		mTabHost.addTab(helpspec);

		mTabHost.setCurrentTab(mActiveTab);
		
		this.button1 = (Button)this.findViewById(R.id.button1);
		this.button2 = (Button)this.findViewById(R.id.button2);
		this.btnDownloadUpdates = (Button)this.findViewById(R.id.btnDownloadUpdates);
		this.btnForceDownloadUpdates = (Button)this.findViewById(R.id.btnForceDownloadUpdates);
		
		
		this.lblCounter = (TextView)this.findViewById(R.id.lblMediaCount);
		this.hrCounter = this.findViewById(R.id.hrMediaCount);
		
		// The media counter stays empty and hidden until CheckAudioFilesLoader reports how many
		// items it loaded.
		if (this.lblCounter!=null) this.lblCounter.setText("");
		if (this.hrCounter!=null) this.hrCounter.setVisibility(View.GONE);
		
		
		this.mediaList = (ListView)this.findViewById(R.id.langList);
		this.mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener()	{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
			
		});
		
		this.contentList = (ListView)this.findViewById(R.id.contentList);
		this.contentList.setOnItemClickListener(new AdapterView.OnItemClickListener()	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		});
		
		this.button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[0]);
			}
		});
		
		this.button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationContext.doWithNetOnly(ProjectActivity.this, new CheckAudioFilesLoader(), new Void[0]);
			}
		});
		
		this.btnDownloadUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only checked items that are updateable go to the normal download; the rest go to
				// the force button. For example, if A is updateable and B is not, this button
				// sends [A] and the force button sends [B].
				ArrayList<ProjectUpdateData> selected = contentListAdapter.getCheckedItems();
				ArrayList<Integer> ids = new ArrayList<Integer>(); 
				
				for (ProjectUpdateData pu : selected)
					if (pu.isUpdateable()) ids.add(pu.getId());
				
				if (ids.size()>0) {
					dd = new DownloadDialog(ProjectActivity.this);
					dd.setDialogTitle(getString(R.string.title_dialog_content_update));
					dd.setMessage(getString(R.string.msg_downloading));
					dd.show();
					receiver.setProgressDialog(dd);
					
					// The database is flagged as out of date while the download runs. The callback
					// flags it up to date again and reloads the content list, so the list and
					// button visibility match the new state.
					ApplicationContext.setDatabaseUpToDate(false);
					ApplicationContext.doWithCheckNetDialog(ProjectActivity.this, new ContentUpdateDownload2(ProjectActivity.this, new Runnable() {
						@Override
						public void run() {
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[0]);
						}
					}), ids.toArray(new Integer[ids.size()]));
				}else{
					// Shown when no checked item is updateable, including when nothing is checked.
					Toast.makeText(ProjectActivity.this, R.string.msg_no_item_selected, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		this.btnForceDownloadUpdates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ProjectUpdateData> selected = contentListAdapter.getCheckedItems();
				ArrayList<Integer> ids = new ArrayList<Integer>(); 
				
				for (ProjectUpdateData pu : selected)
					if (!pu.isUpdateable()) ids.add(pu.getId());
				
				if (ids.size()>0) {
					dd = new DownloadDialog(ProjectActivity.this);
					dd.setDialogTitle(getString(R.string.title_dialog_content_update));
					dd.setMessage(getString(R.string.msg_downloading));
					dd.show();
					receiver.setProgressDialog(dd);
					
					ApplicationContext.setDatabaseUpToDate(false);
					// Unlike the normal download button, this one passes an extra true argument to
					// ContentUpdateDownload2 and uses only the non-updateable items.
					ApplicationContext.doWithCheckNetDialog(ProjectActivity.this, new ContentUpdateDownload2(ProjectActivity.this, new Runnable() {
						@Override
						public void run() {
							ApplicationContext.setDatabaseUpToDate(true);
							ApplicationContext.doWithNetOnly(ProjectActivity.this, new CheckProjectsUpdateLoader(), new Void[0]);
						}
					}, true), ids.toArray(new Integer[ids.size()]));
				}else{
					Toast.makeText(ProjectActivity.this, R.string.msg_no_item_selected, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * The id is sent as a string because DownloadAudioFilesLoader takes String parameters. It is
	 * parsed back in doInBackground, so params[0] must hold an integer.
	 */
	public void downloadAudioFileByParam(int projectId, String langCode){
		ApplicationContext.doWithCheckNetDialog(ProjectActivity.this, new DownloadAudioFilesLoader(), new String[]{Integer.toString(projectId), langCode});
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// The incoming locale is replaced with the application's current locale before super runs,
		// so a configuration change keeps the language chosen in the app.
		newConfig.locale = ApplicationContext.getCurrentLocale();
		ApplicationContext.updateLanguage();
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
		ApplicationContext.updateLanguage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("projectids", mProjectIds);
		outState.putInt("activetab", mActiveTab);
	}

	public void refresh() {
		// Recreates the activity, which rebuilds its views from the saved state.
		recreate();
	}

	/**
	 * Precedence for the project ids is saved state, then intent extras, then the DAO. The tab
	 * index is taken from extras whenever the saved value is 0, so 0 counts as unset. For example,
	 * a saved tab of 0 with an extras tab of 2 selects tab 2.
	 */
	public void restoreState(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();
		this.mActiveTab = 0;

		if (savedInstanceState != null) {
			mProjectIds = savedInstanceState.getIntegerArrayList("projectids");
			this.mActiveTab = savedInstanceState.getInt("activetab", 0);
		}

		if (this.mActiveTab == 0 && extras != null) {
			this.mActiveTab = extras.getInt("activetab", 0);
		}

		if (mProjectIds == null && extras != null) {
			mProjectIds = extras.getIntegerArrayList("projectids");
		}

		// neither the saved state nor the intent has project ids: fall back to the grouped projects
		if (mProjectIds == null){
			mProjectIds = ProjectDAO.getInstance(this).getProjectIdsGrouped();
		}
	}
	
	/**
	 * Fetches update data for mProjectIds and rebuilds the content list and download buttons from
	 * it.
	 */
	public class CheckProjectsUpdateLoader extends AsyncTask<Void, Integer, Boolean> {
		
		Exceptions.ApplicationException e = null;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				contentListSource = Conn.checkProjectsUpdate(mProjectIds);
				return true;
			}catch (Exceptions.ApplicationException e) {
				// Failure is signalled by e being non-null. onPostExecute tests e and ignores the
				// Boolean result.
				this.e = e;
			}catch (Exception e) {
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			ApplicationContext.setReady(true);
			
			if (this.e==null) {
				contentListAdapter = new ContentAdapter(ProjectActivity.this, contentListSource);
				contentList.setAdapter(contentListAdapter);
				
				btnDownloadUpdates.setVisibility(View.GONE);
				btnForceDownloadUpdates.setVisibility(View.GONE);
				
				int updatecount = 0;
				int forcecount = 0;
				
				// Each item counts toward exactly one button. For example, items [updateable, not,
				// not] give updatecount 1 and forcecount 2, so both buttons are shown.
				for (ProjectUpdateData pu: contentListSource) {
					if (pu.isUpdateable())
						updatecount++;
					else
						forcecount++;
				}
				
				if (updatecount>0) btnDownloadUpdates.setVisibility(View.VISIBLE);
				if (forcecount>0) btnForceDownloadUpdates.setVisibility(View.VISIBLE);
			} else {
				AlertDialog d = new AlertDialog.Builder(ProjectActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_content), this.e.getError()))
						.setNeutralButton(R.string.btn_close, 
						new DialogInterface.OnClickListener() { 
							@Override 
							public void onClick(DialogInterface dialog, int which) {
								// Closing the error dialog finishes the whole activity, not only
								// the dialog.
								finish();
							}
						}).create();
				d.show();
				Log.e(TAG, this.e.toString());
			}
		}
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getBaseContext());
			ApplicationContext.setReady(false);
			// The dialog is not cancelable, and readiness stays false until onPostExecute sets it
			// back to true.
			pd = ProgressDialog.show(ProjectActivity.this, null, getString(R.string.msg_update_checking), true,false);
		}
		
	}
	
	
	/**
	 * Fetches the audio packages for mProjectIds into the media list and shows their count.
	 */
	public class CheckAudioFilesLoader extends AsyncTask<Void, Integer, Boolean> {
		
		Exceptions.ApplicationException e = null;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mediaListSource  = Conn.checkAudioFiles(mProjectIds);
				return true;
			}catch (Exceptions.ApplicationException e) {
				this.e = e;
			}catch (Exception e) {
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			ApplicationContext.setReady(true);
			
			TextView lblCount = (TextView)ProjectActivity.this.findViewById(R.id.lblMediaCount);
			
			if (this.e==null) {
				mediaListAdapter = new AudioAdapter(ProjectActivity.this, mediaListSource);
				mediaList.setAdapter(mediaListAdapter);
				
				// The count comes from the new adapter, so it matches the list that was just
				// bound.
				if (lblCount!=null) lblCount.setText(String.format(getString(R.string.lbl_list_item_count), mediaListAdapter.getCount()));
				if (hrCounter!=null) hrCounter.setVisibility(View.VISIBLE);
					
			} else {
				AlertDialog d = new AlertDialog.Builder(ProjectActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(String.format("%s\r\n%s", getString(R.string.err_download_audio), this.e.getError()))
						.setNeutralButton(R.string.btn_close, 
						new DialogInterface.OnClickListener() { 
							@Override 
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				d.show();
				Log.e(TAG, this.e.toString());
			}
		}
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getBaseContext());
			ApplicationContext.setReady(false);
			pd = ProgressDialog.show(ProjectActivity.this, "", getString(R.string.msg_downloading), true,false);
			contentListSource = null;
		}
		
	}
	
	/**
	 * Params are [projectId as a string, language code]. The task downloads an audio archive
	 * through Conn and then has the content parser process it.
	 */
	private class DownloadAudioFilesLoader extends AsyncTask<String, Integer, Boolean> {
		Exceptions.ApplicationException e = null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A non-numeric id throws NumberFormatException, which the generic catch wraps as
				// an ApplicationException.
				int projectId = Integer.parseInt(params[0]);
				String lang = params[1];
				
				String sFileName = Conn.downloadAudioFiles(projectId, lang);
				// A null file name skips processing but still counts as success.
				if (sFileName != null){
					// Tells the UI that processing has begun. onProgressUpdate then changes the
					// message of the download dialog dd.
					this.publishProgress(0);
					// process the downloaded audio archive
					ApplicationContext.getContentParser().processAudioZip(sFileName, projectId, ProjectActivity.this);
				}
				return true;
			}catch (Exceptions.ApplicationException e) {
				this.e = e;
			}catch (Exception e) {
				this.e = new Exceptions.ApplicationException("Exception", e);
				e.printStackTrace();
			}
			
			return false;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			// dd may already have been closed elsewhere, so it is dismissed only if it is still
			// showing.
			if (dd != null && dd.isShowing()) dd.dismiss();
			ApplicationContext.setReady(true);
			
			ApplicationContext.updateLanguage();
			
			if (this.e!=null) {
				AlertDialog d = new AlertDialog.Builder(ProjectActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.err_download_audio)
						.setNeutralButton(R.string.btn_close, 
						new DialogInterface.OnClickListener() { 
							@Override 
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				d.show();
				Log.e(TAG, this.e.toString());
				this.e.printStackTrace();
			}else{
				Log.d(TAG, "mediaListAdapter dataset changed...");
				// Relies on mediaListAdapter having been set by an earlier CheckAudioFilesLoader
				// run, so the rows are redrawn after processing.
				mediaListAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPreExecute() {
			ApplicationContext.setReady(false);
			dd = new DownloadDialog(ProjectActivity.this);
			dd.setDialogTitle(getString(R.string.title_dialog_content_update));
			dd.setMessage(getString(R.string.msg_downloading));
			dd.show();
			receiver.setProgressDialog(dd);

		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dd.setMessage(getString(R.string.msg_processing));
		}

	}
	
	

}
