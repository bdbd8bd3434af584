/*
 * Checks the database off the UI thread behind a non-cancelable, indeterminate progress dialog,
 * then chooses the next step. If DatabaseHandler.correctDbFile or, failing that, the user-data
 * backup returns true, the database is marked up to date and StartMainActivity runs. Otherwise it
 * is marked out of date and NewFirstRunDownload is started through the network-check dialog.
 * ApplicationContext is marked not ready for the duration and ready again in onPostExecute.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.EContentViewerLib.R;

import java.util.concurrent.Callable;

public class DatabaseIntegrityCheck extends AsyncTask<Void, Integer, Boolean> {
	static final String TAG = DatabaseIntegrityCheck.class.getName();
	Exceptions.ApplicationException e = null;
	ProgressDialog pd = null;
	Context mCtx = null;
	Activity mActivity = null;

	/**
	 * A null caller falls back to the application's active activity, which is then used for
	 * dialogs and for finishing.
	 */
	public DatabaseIntegrityCheck(Activity caller) {
		if (caller == null)
			caller = ApplicationContext.getInstance().getActiveActivity();
		this.mActivity = caller;
		this.mCtx = caller.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		ApplicationContext.updateLanguage();
		if (pd == null)
			pd = new ProgressDialog(mActivity);
		pd.setMax(1);
		pd.setProgress(1);
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(mActivity.getString(R.string.msg_checking_db_integrity));
		pd.setCancelable(false);
		pd.show();
		ApplicationContext.setReady(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = DatabaseHandler.correctDbFile(mCtx);
		// The || short-circuits: backupUserData runs only when correctDbFile returns false, and
		// the task succeeds if either call returns true.
		return result || ApplicationContext.getInstance().backupUserData();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		ApplicationContext.setReady(true);
		if (e != null) {
			AlertDialog d = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.app_name)
					.setMessage(
							String.format("%s\r\n%s",
									mActivity.getString(R.string.err_db_integrity_check),
									e.getError()))
					.setNeutralButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mActivity.finish();
								}
							}).create();
			d.show();
		} else {
			ApplicationContext.setLastUpdateInfo();
			if (result) {
				ApplicationContext.setDatabaseUpToDate(true);
				new StartMainActivity(mActivity).execute();
			} else {
				ApplicationContext.setDatabaseUpToDate(false);
				// Of the two callables passed along with the download task, the first finishes the
				// activity and the second does nothing.
				ApplicationContext.doWithCheckNetDialog(mActivity,
						new NewFirstRunDownload(mActivity), new Void[] {},
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								mActivity.finish();
								return null;
							}
						}, new Callable<Void>() {

							@Override
							public Void call() throws Exception {
								return null;
							}

						});
			}
		}
	}
}
