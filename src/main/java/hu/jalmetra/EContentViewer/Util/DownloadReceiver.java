package hu.jalmetra.EContentViewer.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * Passes Conn's progress messages to the download dialog it is given.
 */
public class DownloadReceiver extends BroadcastReceiver {
	private DownloadDialog dialog;

	public void setProgressDialog(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Messages that come before a dialog is set are dropped.
		if (dialog == null)
			return;
		String what = intent.getStringExtra(Conn.EXTRA_WHAT);
		String text = intent.getStringExtra(Conn.EXTRA_TEXT);
		// CLOSE returns early, so it never shows a hidden dialog.
		if (Conn.CLOSE.equals(what)) {
			if (dialog.isShowing())
				dialog.dismiss();
			return;
		}
		// Any other message means a download is running: its dialog shows.
		if (Conn.TITLE.equals(what))
			dialog.setDialogTitle(text);
		else if (Conn.MESSAGE.equals(what))
			dialog.setMessage(text);
		// SHOW reaches this point with no text, so it only shows the dialog.
		if (!dialog.isShowing())
			dialog.show();
	}
}
