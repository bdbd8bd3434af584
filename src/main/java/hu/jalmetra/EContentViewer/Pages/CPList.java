package hu.jalmetra.EContentViewer.Pages;

import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

/**
 * The page of a content whose children make a list: its own HTML, then a link to each child.
 */
public class CPList extends ContentPage {
	/** The address of a child's link, followed by the child's id; the content view opens it. */
	public static final String LINK = "econtent://page/";

	public CPList(int pageId, String langId) {
		super(pageId, langId);
	}

	@Override
	protected void renderBody() {
		StringBuilder body = new StringBuilder();
		// content_start is inserted as raw HTML, without encoding; null is skipped.
		if (getContent().getContent_start() != null)
			body.append(getContent().getContent_start());
		body.append("<ul class=\"list\">");
		// No children still gives an empty <ul></ul>.
		for (Content child : ContentDAO.getInstance(context).selectChildren(pageId, lang)) {
			body.append("<li><a href=\"").append(LINK).append(child.getId()).append("\">")
					.append(TextUtils.htmlEncode(child.getTitle() == null ? "" : child.getTitle())).append("</a></li>");
		}
		body.append("</ul>");
		setContentPart(Enums.PagePartName.ptnBody, body.toString());
	}
}
