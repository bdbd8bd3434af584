package hu.jalmetra.EContentViewer.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Uses a zip file API to determine the date of the build.
 *
 */
public class BuildDate {
	/**
	 * Returns the build date or some suitable default.
	 * @param context - a context;
	 * @return the Date of the build
	 */
    public static Date get(Context context)
    {
    	Date buildDate;
        // Try to load the time the current version .apk was created
        try {
            // Reads the installed package's own archive and takes the timestamp of its dex entry
            // as the build time.
            ApplicationInfo ai= context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            try (ZipFile zf = new ZipFile(ai.sourceDir)) {
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                buildDate = new java.util.Date(time);
            }
        } catch(Exception e) {
            // Any failure (missing package info, unreadable archive, no dex entry) falls back to a
            // fixed date; the month argument is zero-based, so 2 means March.
            buildDate = new java.util.GregorianCalendar(1990, 2, 13).getTime();
        }
        return buildDate;
    }
}
