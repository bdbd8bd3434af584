package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.AudioPackage;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;
import hu.jalmetra.EContentViewerLib.R;

/**
 * Downloads the sound files of the projects in the app's language from the content server into
 * the app's files and records them, then calls onFinish. A download dialog shows meanwhile.
 */
public abstract class EditorAudioDownloadTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "EditorAudioDownloadTask";
	private final Context context;
	/**
	 * Made in onPreExecute; onPostExecute relies on it being there.
	 */
	private DownloadDialog dialog;

	public EditorAudioDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		ApplicationContext.setReady(false);
		dialog = new DownloadDialog(context);
		dialog.setDialogTitle(context.getString(R.string.lbl_mediafiles_download));
		dialog.setMessage(context.getString(R.string.msg_downloading));
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String lang = ApplicationContext.getAppLang();
		try {
			boolean any = false;
			for (AudioPackage p : Conn.checkAudioFiles(ProjectDAO.getInstance(context).getProjectIdsGrouped())) {
				// Packages in other languages are skipped and neither downloaded nor recorded.
				if (!p.getLang().equals(lang))
					continue;
				String file = Conn.downloadAudioFiles(p.getProjectId(), lang);
				ApplicationContext.getContentParser().processAudioZip(file, p.getProjectId(), context);
				any = true;
			}
			// The flag is set only when at least one package was processed. An empty list still
			// counts as success.
			if (any)
				ApplicationContext.setEditorSoundDownloaded(true);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "download", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		ApplicationContext.setReady(true);
		if (dialog.isShowing())
			dialog.dismiss();
		// The toast shows only on failure; onFinish runs in both cases.
		if (!result)
			Toast.makeText(context, R.string.err_download_audio, Toast.LENGTH_LONG).show();
		onFinish();
	}

	/** Runs on the main thread when the download has ended, with or without success. */
	public abstract void onFinish();
}
