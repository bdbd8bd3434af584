package hu.jalmetra.EContentViewer.AsyncTasks;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewerLib.R;

/**
 * The events download from the tourism database, set up from the app's
 * settings.
 */
public abstract class TurisztikaiAdatbazisDownload extends NativeEventsDownload {

	/**
	 * @param withDialog a download dialog is open for this download: it gets the download's title
	 */
	public TurisztikaiAdatbazisDownload(Context context, boolean withDialog) {
		super(context);
		// Without a dialog, no title is sent.
		if (withDialog)
			Conn.sendTitle(context.getString(R.string.msg_update_checking));
	}

	/** Takes the source, group, key and languages from the app's settings. */
	public TurisztikaiAdatbazisDownload setAllStatusByConfig() {
		// Overwrites whatever was set before. Returning this lets the calls chain.
		url = Conn.EVENTS_URL;
		groupId = Conn.EVENTS_GROUP;
		apiKey = Conn.EVENTS_KEY;
		// One entry per available content language; none gives an empty array.
		languages = ApplicationContext.getAvailableContentLang().toArray(new String[0]);
		return this;
	}
}
