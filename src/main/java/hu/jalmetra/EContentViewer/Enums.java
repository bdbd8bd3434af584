package hu.jalmetra.EContentViewer;

/**
 * Enumerations shared by the content view and its pages.
 */
public class Enums {

	/** The kind of page the content view shows. */
	public enum PageType {
		ptContent, ptAbout, ptEvent
	}

	/** The parts of the page template a page fills; each stands in the template as a placeholder. */
	public enum PagePartName {
		ptnTitle, ptnBody;

		public String placeholder() {
			// ptnTitle gives "<!-- ptnTitle -->". Renaming a constant changes its placeholder, so
			// the template has to change with it.
			return "<!-- " + name() + " -->";
		}
	}
}
