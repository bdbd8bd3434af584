/*
 * Downloads project content in the background. onPreExecute marks the app not ready and sends the
 * dialog title through Conn. doInBackground picks the ids to fetch and downloads them one at a
 * time, publishing progress as it goes. onPostExecute closes the dialog, marks the app ready
 * again, then runs onDone or shows the error. The exception field carries a failure from the
 * worker thread to onPostExecute.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Downloads the content of the given projects from the content server into the database: those
 * the server has a newer version of, or all of them when forced. Reports its progress through
 * Conn's messages and runs the callback when done; a failure ends in an error dialog.
 */
public class ContentUpdateDownload2 extends AsyncTask<Integer, Integer, Boolean> {
	private static final String TAG = "ContentUpdateDownload2";
	private final Activity activity;
	private final Runnable onDone;
	private final boolean force;
	/**
	 * Set only when doInBackground fails, and read in onPostExecute. Null there means success.
	 */
	private Exceptions.ApplicationException e = null;

	public ContentUpdateDownload2(Activity activity, Runnable onDone) {
		this(activity, onDone, false);
	}

	public ContentUpdateDownload2(Activity activity, Runnable onDone, boolean force) {
		this.activity = activity;
		this.onDone = onDone;
		this.force = force;
	}

	@Override
	protected void onPreExecute() {
		ApplicationContext.setReady(false);
		Conn.sendTitle(activity.getString(R.string.title_dialog_content_update));
	}

	@Override
	protected Boolean doInBackground(Integer... ids) {
		try {
			ArrayList<Integer> toDownload = new ArrayList<Integer>(Arrays.asList(ids));
			// Unless forced, only the ids that checkProjectsUpdate reports as updateable are kept.
			// For example, ids 3, 5 and 8 with only 5 newer download just 5.
			if (!force) {
				toDownload.clear();
				for (ProjectUpdateData pu : Conn.checkProjectsUpdate(new ArrayList<Integer>(Arrays.asList(ids))))
					if (pu.isUpdateable())
						toDownload.add(pu.getId());
			}
			for (int i = 0; i < toDownload.size(); i++) {
				// Progress counts from 1 and is sent before each download, so 3 projects read 1/3,
				// 2/3, 3/3.
				publishProgress(i + 1, toDownload.size());
				Conn.downloadProject(activity, toDownload.get(i));
			}
			return true;
		} catch (Exceptions.ApplicationException e) {
			this.e = e;
		} catch (Exception e) {
			// Any other exception is wrapped, so onPostExecute can show its toString as the error
			// text.
			this.e = new Exceptions.ApplicationException(e.toString(), e);
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Conn.sendMessage(activity.getString(R.string.msg_downloading) + " " + values[0] + "/" + values[1]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Conn.sendClose();
		ApplicationContext.setReady(true);
		// Success is judged by the stored exception, not by the returned Boolean.
		if (e == null) {
			if (onDone != null)
				onDone.run();
		} else {
			Log.e(TAG, e.toString());
			new AlertDialog.Builder(activity).setTitle(R.string.app_name)
					.setMessage(String.format("%s\r\n%s", activity.getString(R.string.err_download_content), e.getError()))
					.setNeutralButton(R.string.btn_close, null).show();
		}
	}
}
