package hu.jalmetra.EContentViewer.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Small helpers used across the library.
 */
public class Toolkit {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The name of a language code in that language, e.g. "hu" gives "Magyar".
	 */
	public static String convertLangCodeToString(android.content.Context ctx, String langCode) {
		Locale locale = new Locale(langCode);
		String name = locale.getDisplayLanguage(locale);
		// "hu" gives "magyar", capitalised in that locale; an empty name falls back to the code.
		return name.isEmpty() ? langCode : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	/** Copies the stream into the other, to its end. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies until read returns -1; neither stream is closed here, so the callers close them.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}
}
