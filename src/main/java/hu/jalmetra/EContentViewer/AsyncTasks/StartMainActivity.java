package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;

/**
 * Downloads the projects whose version on the content server is newer, then opens the content
 * view and finishes the activity that started the app. A failed download is logged and the start
 * goes on.
 */
public class StartMainActivity extends AsyncTask<Void, Void, Void> {
	private final Activity mActivity;

	public StartMainActivity(Activity caller) {
		this.mActivity = caller;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			ApplicationContext.getInstance().downloadApplicationData(false);
		} catch (Exceptions.ApplicationException e) {
			Log.e("StartMainActivity", "update", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.startActivity(new Intent(mActivity, ApplicationContext.getContentViewActivityClass()));
		// Finishing the caller removes it from the back stack, so Back from the content view does
		// not return to it.
		mActivity.finish();
	}
}
