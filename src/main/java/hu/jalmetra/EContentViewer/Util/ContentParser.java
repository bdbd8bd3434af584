package hu.jalmetra.EContentViewer.Util;

import android.content.Context;

import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Processes the packages downloaded from the content server into the app's files.
 */
public class ContentParser {

	/**
	 * Unpacks a media package into the app's files folder and records its sound files. Each entry
	 * is a path under that folder, sound/LANG/NAME, whose second part is the file's language. The
	 * zip file is deleted afterwards.
	 */
	public void processAudioZip(String fileName, int projectId, Context context) throws Exceptions.ApplicationException {
		File root = context.getFilesDir();
		FileDAO dao = FileDAO.getInstance(context);
		File zip = new File(fileName);
		try (ZipFile zf = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String[] parts = entry.getName().split("/");
				// Directories and entries with fewer than three parts are skipped, as parts[1] is
				// taken as the language: "sound/en/a.mp3" gives "en".
				if (entry.isDirectory() || parts.length < 3)
					continue;
				File target = new File(root, entry.getName());
				// An entry such as "../x" resolves outside the files folder and stops the
				// unpacking. The added separator keeps a sibling folder that shares the prefix
				// from passing.
				if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
					throw new Exceptions.ApplicationException("Invalid entry: " + entry.getName());
				target.getParentFile().mkdirs();
				try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					Toolkit.copy(in, out);
				}
				dao.insertSoundFile(projectId, parts[1], entry.getName());
			}
		} catch (IOException e) {
			throw new Exceptions.ApplicationException(e.toString(), e);
		} finally {
			// The zip is deleted whether the unpacking succeeded or not.
			zip.delete();
		}
	}
}
