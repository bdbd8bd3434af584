/*
 * Supplies this app's about page by extending the shared viewer's about page with a fixed version
 * number.
 */
package hu.jalmetra.fuveszkertszeged.Pages;

import hu.jalmetra.fuveszkertszeged.R;

class CPAbout extends hu.jalmetra.EContentViewer.Pages.CPAbout {
    public CPAbout(int pageId, String langId) {
        super(pageId, langId);

    }

    //region TAG
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "CPAbout";
    //endregion

    /**
     * @return the version label of the application
     */
    @Override
    protected String getVersion() {
        // Joins the localized label, a colon and the fixed number, giving for example "<label>:
        // 5.0.23".
        return this.getContext().getString(R.string.lbl_app_version) + ": 5.0.23";
    }
}
