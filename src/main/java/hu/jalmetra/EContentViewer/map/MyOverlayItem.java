/*
 * Map marker carrying the content id and language needed to open its page, plus its own copies of
 * the title and description that the balloon code reads.
 */
package hu.jalmetra.EContentViewer.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

public class MyOverlayItem extends OverlayItem {

	private int contentId;
	private String lang;
	private String description;
	private String title;

	public MyOverlayItem(GeoPoint point, String title, String descr, int content_page_id, String lang) {
		super(point, title, descr);
		this.contentId = content_page_id;
		this.title = title;
		this.description = descr;
		this.lang = lang;
	}

	public String getLang() {
		return lang;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int content_page_id) {
		this.contentId = content_page_id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Queries the database on each call, keyed by this item's content id but by the app's current
	 * content language rather than the item's own lang.
	 */
	public int getParent() {
		int parent = ContentToContentDAO.getInstance(ApplicationContext.getAppContext()).selectParentIdByChildId(contentId, ApplicationContext.getContentLang());
		return parent;
	}

}
