/*
 * Downloads the application data in the background and then opens the content viewer. onPreExecute
 * posts a waiting title and a message through Conn, choosing the message by whether more than one
 * content language is available, and marks ApplicationContext not ready. doInBackground downloads
 * the data and sets the default project and help page. onPostExecute then either starts the
 * content view activity and finishes the caller, or shows an error dialog whose close button
 * finishes the caller. The context must be an Activity, since it is cast to one to finish it.
 */
package hu.jalmetra.EContentViewer.AsyncTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class NewFirstRunDownload extends AsyncTask<Void, Integer, Boolean> {
	static final String TAG = NewFirstRunDownload.class.getName();
	Exceptions.ApplicationException e = null;
	Context context;
	ArrayList<String> mZipList;
	ArrayList<Integer> mProjIds;
	/**
	 * Optional callback, set before execute; on success it runs just before the content view
	 * activity is started.
	 */
	private DownloadFinishedListener downloadFinishedListener;

	public void setDownloadFinishedListener(DownloadFinishedListener downloadFinishedListener) {
		this.downloadFinishedListener = downloadFinishedListener;
	}

	public interface DownloadFinishedListener {
		public void onDownloadFinished();
	}

	public NewFirstRunDownload(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Both lists are recreated on each run of the task.
		mZipList = new ArrayList<String>();
		mProjIds = new ArrayList<Integer>();
		ApplicationContext.updateLanguage();

		Conn.sendTitle(context.getString(R.string.msg_firstrun_wait));
		if (ApplicationContext.getAvailableContentLang().size() > 1) {
			Conn.sendMessage(context.getString(R.string.msg_firststart));
		} else {
			Conn.sendMessage(context
					.getString(R.string.msg_firststart_onelang));
		}
		ApplicationContext.setReady(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Any exception from the download or the default-project lookup is printed and becomes a
		// false result, which onPostExecute reports with the download-error dialog.
		Boolean success = false;
		try {
			ApplicationContext.getInstance().downloadApplicationData(false);
			Project def_project = ProjectDAO.getInstance(context).selectByIdNoLang(
					ProjectDAO.getInstance(context).getDefaultProject());
			// When no default project is found, the default help page and default project are left
			// unchanged.
			if(def_project != null) {
				ApplicationContext.setDefaultHelp(def_project.getHelp_page());
				ApplicationContext.setDefaultProject(def_project.getId());
			}
			ApplicationContext.updateLanguage();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (e != null) {
			AlertDialog d = new AlertDialog.Builder(context)
					.setMessage(
							String.format("%s\r\n%s",
									context.getString(R.string.err_unknown),
									e.getError()))
					.setNeutralButton(R.string.btn_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									((Activity) context).finish();
								}
							}).create();
			d.show();
		} else {
			if (result) {
				// On success the order is: Conn.sendClose, then the listener, then starting the
				// content view activity, then finishing the caller.
				Conn.sendClose();
				if (context != null) {
					if(downloadFinishedListener != null) {
						downloadFinishedListener.onDownloadFinished();
					}
					Intent i = new Intent(context,
							ApplicationContext.getContentViewActivityClass());
					context.startActivity(i);
					((Activity) context).finish();
				} else {
					AlertDialog d = new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage(R.string.err_download_content)
							.setNeutralButton(R.string.btn_close,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											((Activity) context).finish();
										}
									}).create();
					d.show();
				}
			} else {
				AlertDialog d = new AlertDialog.Builder(context)
						.setMessage(R.string.err_download_content)
						.setNeutralButton(R.string.btn_close,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										((Activity) context).finish();
									}
								}).create();
				// Showing the dialog can throw when the activity's window is gone, for example
				// BadTokenException. Any such exception is swallowed, so the task ends without a
				// dialog.
				try {
					d.show();
				} catch (WindowManager.BadTokenException ex) {
				} catch (Exception ex) {
				}

			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		ApplicationContext.updateLanguage();
		if (ApplicationContext.getAvailableContentLang().size() > 1) {
			Conn.sendMessage(context.getString(R.string.msg_firststart) + "\n"
					+ context.getString(R.string.msg_downloading));
		} else {
			Conn.sendMessage(context
					.getString(R.string.msg_firststart_onelang)
					+ "\n"
					+ context.getString(R.string.msg_downloading));
		}
	}
}
