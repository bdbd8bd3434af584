/*
 * A bare dialog with a title line and a message line that callers rewrite while a download runs.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

/**
 * A non-cancelable dialog that shows the title and the message of a running download.
 */
public class DownloadDialog extends Dialog {
	private final TextView tvTitle, tvMessage;

	public DownloadDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_download);
		// Not cancelable, so going back or tapping outside does not close it; only code can
		// dismiss it.
		setCancelable(false);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public void setDialogTitle(String title) {
		tvTitle.setText(title);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
