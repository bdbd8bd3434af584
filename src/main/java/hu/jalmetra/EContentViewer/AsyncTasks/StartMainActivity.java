package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;

/**
 * Opens the content view and finishes the activity that started the app.
 */
public class StartMainActivity extends AsyncTask<Void, Void, Void> {
	private final Activity mActivity;

	public StartMainActivity(Activity caller) {
		this.mActivity = caller;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.startActivity(new Intent(mActivity, ApplicationContext.getContentViewActivityClass()));
		mActivity.finish();
	}
}
