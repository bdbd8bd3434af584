package hu.jalmetra.fuveszkertszeged.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

public class PageFactory extends hu.jalmetra.EContentViewer.Pages.PageFactory {
    public PageFactory(Context context) {
        super(context);
    }

    /**
     * Uses the custom content page implementation for content of type 1.
     * Ha nem tudja betölteni a metódus Exceptions.ContentTypeNotSupportedException -t dob
     * @throws Exceptions.ContentTypeNotSupportedException
     */
    @Override
    public ContentPage createContentPage(int webPageId, String langId) throws Exceptions.ContentTypeNotSupportedException {
        // Type 1 content gets the local CPContent page; every other type goes to the base factory,
        // which may throw ContentTypeNotSupportedException.
        if (ContentDAO.getInstance(mCtx).selectByPriKey(webPageId, langId).getType() == 1)
            return new CPContent(webPageId, langId);
        else {
            return super.createContentPage(webPageId, langId);
        }
    }

    /**
     * Returns the custom about page implementation.
     */
    @Override
    public PageBase loadAboutPage(int pageId, String langId) {

        return new CPAbout(pageId, langId);
    }

    /**
     * Returns the custom event page implementation.
     */
    @Override
    public PageBase loadEventPage(int eventInstanceId, int pageId, String langId) {
        return new CPNativeEvent(eventInstanceId, pageId, langId);
    }
}
