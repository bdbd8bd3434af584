package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A page the content view shows: its id, its language and the HTML it renders.
 */
public abstract class PageBase {
	/** The asset the pages fill: an HTML page with the placeholder of each Enums.PagePartName. */
	public static final String TEMPLATE = "page_template.html";

	protected Context context;
	protected int pageId;
	protected String lang;
	/** The HTML of the page being built. */
	protected String html;

	public PageBase(int pageId, String langId) {
		// The application context, not an activity, so a page never holds on to an activity.
		this.context = ApplicationContext.getAppContext();
		this.pageId = pageId;
		this.lang = langId;
	}

	public Context getContext() {
		return context;
	}

	public int getPageId() {
		return pageId;
	}

	public String getLang() {
		return lang;
	}

	/** The page's whole HTML, which the content view loads. */
	public abstract String getHtml();

	/** Reads a text asset, such as the page template. */
	protected String readAsset(String name) {
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Toolkit.copy(in, out);
			// Assets are decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception, with the asset's name
			// as its message.
			throw new IllegalStateException(name, e);
		}
	}

	/** Puts the value in place of the part's placeholder in the page being built. */
	protected void setContentPart(Enums.PagePartName part, String value) {
		// html must already hold the template (read through readAsset). Every occurrence of the
		// placeholder is replaced; a missing placeholder leaves html unchanged.
		html = html.replace(part.placeholder(), value);
	}
}
