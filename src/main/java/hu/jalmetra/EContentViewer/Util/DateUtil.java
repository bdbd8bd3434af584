package hu.jalmetra.EContentViewer.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them.
 */
public class DateUtil {
	private static final DateUtil INSTANCE = new DateUtil();

	public static DateUtil getInstance() {
		return INSTANCE;
	}

	/** A time in milliseconds as "2024.05.17. 14:03". */
	public String formatDateAndTime(long time) {
		// A new formatter each call, as SimpleDateFormat isn't thread-safe; the device's time zone
		// and locale apply.
		return new SimpleDateFormat("yyyy.MM.dd. HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
