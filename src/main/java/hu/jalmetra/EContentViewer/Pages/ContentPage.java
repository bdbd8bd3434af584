package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * The page of a content: the template with the content's title, and the body the page renders.
 */
public abstract class ContentPage extends PageBase {
	private final Content content;

	public ContentPage(int pageId, String langId) {
		super(pageId, langId);
		// Loaded once, in the constructor; getHtml shows the content as it was then.
		content = ContentDAO.getInstance(context).selectByPriKey(pageId, langId);
	}

	public Content getContent() {
		return content;
	}

	/** Fills the body part of the page (Enums.PagePartName.ptnBody). */
	protected abstract void renderBody();

	@Override
	public String getHtml() {
		html = readAsset(TEMPLATE);
		setContentPart(Enums.PagePartName.ptnTitle, TextUtils.htmlEncode(content.getTitle() == null ? "" : content.getTitle()));
		// Runs after the title is set, on html that already holds the template. It must fill
		// ptnBody through setContentPart.
		renderBody();
		return html;
	}
}
