package hu.jalmetra.EContentViewer.Pages;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewerLib.R;

/**
 * The about page: the app's name and its version line.
 */
public class CPAbout extends PageBase {

	public CPAbout(int pageId, String langId) {
		super(pageId, langId);
	}

	/** The version line: the label and the version name of the installed package. */
	protected String getVersion() {
		String label = context.getString(R.string.lbl_app_version);
		try {
			return label + ": " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return label;
		}
	}

	@Override
	public String getHtml() {
		// Each call starts from a fresh copy of the template, so getHtml can run more than once.
		html = readAsset(TEMPLATE);
		setContentPart(Enums.PagePartName.ptnTitle, TextUtils.htmlEncode(context.getString(R.string.menu_about)));
		// The name and version are encoded, so characters such as < or & show as text.
		setContentPart(Enums.PagePartName.ptnBody, "<p>" + TextUtils.htmlEncode(context.getString(R.string.app_name))
				+ "</p><p class=\"version\">" + TextUtils.htmlEncode(getVersion()) + "</p>");
		return html;
	}
}
