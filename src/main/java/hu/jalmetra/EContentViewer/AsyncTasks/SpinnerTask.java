/*
 * Shows an indeterminate progress dialog on the UI thread, runs the given Runnable on the
 * background thread, then dismisses the dialog if it is still showing.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs a piece of work off the UI thread while a spinner shows.
 */
public class SpinnerTask extends AsyncTask<Void, Void, Void> {
	private final Activity mActivity;
	private final Runnable mWork;
	private ProgressDialog mSpinner;

	public SpinnerTask(Activity activity, Runnable work) {
		this.mActivity = activity;
		this.mWork = work;
	}

	public void start() {
		execute();
	}

	@Override
	protected void onPreExecute() {
		mSpinner = new ProgressDialog(mActivity);
		mSpinner.setIndeterminate(true);
		// Not cancelable, so the spinner stays up until the work has ended.
		mSpinner.setCancelable(false);
		mSpinner.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		mWork.run();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mSpinner.isShowing())
			mSpinner.dismiss();
	}
}
