package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * Makes the pages of the content view. The library makes the list page of a content with
 * children and the about page; an app extends it with the pages of its own content types.
 */
public class PageFactory {
	/**
	 * Kept for the DAO lookups; protected so that a subclass making the app's own pages can use
	 * it.
	 */
	protected Context mCtx;

	public PageFactory(Context context) {
		this.mCtx = context;
	}

	/**
	 * The page of the content: a list of its children when it has any.
	 * @throws Exceptions.ContentTypeNotSupportedException for any other content
	 */
	public ContentPage createContentPage(int webPageId, String langId) throws Exceptions.ContentTypeNotSupportedException {
		Content content = ContentDAO.getInstance(mCtx).selectByPriKey(webPageId, langId);
		// A next page id other than 0 means the content has children, which the list page shows.
		if (ContentDAO.getInstance(mCtx).selectNextPageIdByContentId(webPageId, langId) != 0)
			return new CPList(webPageId, langId);
		throw new Exceptions.ContentTypeNotSupportedException(content.getType());
	}

	public PageBase loadAboutPage(int pageId, String langId) {
		return new CPAbout(pageId, langId);
	}

	public PageBase loadEventPage(int eventInstanceId, int pageId, String langId) {
		return new CPNativeEvent(eventInstanceId, pageId, langId);
	}
}
