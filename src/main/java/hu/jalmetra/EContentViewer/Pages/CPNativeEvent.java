package hu.jalmetra.EContentViewer.Pages;

/**
 * The page of an event instance: the event template of the assets, filled by buildEventHtml.
 */
public class CPNativeEvent extends PageBase {
	/** The template asset; its <!-- PH_..._PH --> placeholders stand for the event's parts. */
	public static final String EVENT_TEMPLATE = "html/event.html";

	/**
	 * Protected so that subclasses filling the template can look up the instance.
	 */
	protected int eventInstanceId;

	public CPNativeEvent(int eventInstanceId, int pageId, String langId) {
		super(pageId, langId);
		this.eventInstanceId = eventInstanceId;
	}

	@Override
	public String getHtml() {
		// The template is read anew on each call.
		return buildEventHtml(readAsset(EVENT_TEMPLATE));
	}

	/** Fills the template with the event; the template as it is here, pages of an app fill it. */
	protected String buildEventHtml(String eventHTML) {
		return eventHTML;
	}
}
