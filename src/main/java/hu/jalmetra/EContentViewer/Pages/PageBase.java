package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.ApplicationContext;

/**
 * A page the content view shows: its id, its language and the HTML it renders.
 */
public abstract class PageBase {
	protected Context context;
	protected int pageId;
	protected String lang;

	public PageBase(int pageId, String langId) {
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
}
