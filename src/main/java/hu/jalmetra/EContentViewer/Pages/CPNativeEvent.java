package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The page of an event instance: the event template of the assets, filled by buildEventHtml.
 */
public class CPNativeEvent extends PageBase {
	/** The template asset; its <!-- PH_..._PH --> placeholders stand for the event's parts. */
	public static final String TEMPLATE = "html/event.html";

	protected int eventInstanceId;

	public CPNativeEvent(int eventInstanceId, int pageId, String langId) {
		super(pageId, langId);
		this.eventInstanceId = eventInstanceId;
	}

	@Override
	public String getHtml() {
		try (InputStream in = context.getAssets().open(TEMPLATE)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return buildEventHtml(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("CPNativeEvent", TEMPLATE, e);
			return "";
		}
	}

	/** Fills the template with the event; the template as it is here, pages of an app fill it. */
	protected String buildEventHtml(String eventHTML) {
		return eventHTML;
	}
}
