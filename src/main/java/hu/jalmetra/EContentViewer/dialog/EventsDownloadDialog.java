package hu.jalmetra.EContentViewer.dialog;

import android.content.Context;
import android.content.IntentFilter;

import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Conn;

/**
 * The download dialog that follows Conn's progress messages by itself: it shows on sendShow and
 * closes on sendClose, and stops listening when it closes.
 */
public class EventsDownloadDialog extends DownloadDialog {
	private final Context context;
	private final DownloadReceiver receiver = new DownloadReceiver();

	public EventsDownloadDialog(Context context) {
		super(context);
		this.context = context;
		receiver.setProgressDialog(this);
		// Registered here and unregistered in dismiss, so dismiss must run exactly once per
		// dialog: unregistering a receiver that is not registered throws.
		context.registerReceiver(receiver, new IntentFilter(Conn.ACTION));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		context.unregisterReceiver(receiver);
	}
}
