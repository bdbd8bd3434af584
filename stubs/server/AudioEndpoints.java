/*
 * Stand-in for the content server's media package endpoints (the server can't be had here),
 * part of ContentServer. A project's sound files are the files under
 * projects/<id>/files/sound/<lang>/ of the data folder; the package of a project and language is
 * a zip of them, each entry named by its path under files/ (sound/<lang>/<name>).
 *   /audio/<id>             [{"lang": "hu", "size": <bytes of the zip>}, ...]
 *   /audio/<id>/<lang>.zip  the package
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class AudioEndpoints {

	static void handle(File data, HttpExchange ex, String path) throws IOException, JSONException {
		String[] parts = path.substring("/audio/".length()).split("/");
		File dir = new File(new File(data, "projects"), parts[0]);
		if (!parts[0].matches("\\d+") || !dir.isDirectory()) {
			ContentServer.send(ex, 404, new byte[0]);
			return;
		}
		File sounds = new File(new File(dir, "files"), "sound");
		if (parts.length == 1) {
			JSONArray result = new JSONArray();
			File[] langs = sounds.listFiles(File::isDirectory);
			if (langs != null) {
				Arrays.sort(langs);
				for (File lang : langs)
					result.put(new JSONObject().put("lang", lang.getName()).put("size", zip(lang).length));
			}
			ContentServer.send(ex, 200, result.toString().getBytes(StandardCharsets.UTF_8));
		} else if (parts.length == 2 && parts[1].matches("[a-z]+\\.zip")
				&& new File(sounds, parts[1].substring(0, parts[1].length() - 4)).isDirectory()) {
			ContentServer.send(ex, 200, zip(new File(sounds, parts[1].substring(0, parts[1].length() - 4))));
		} else {
			ContentServer.send(ex, 404, new byte[0]);
		}
	}

	private static byte[] zip(File langDir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		File files = langDir.getParentFile().getParentFile();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : ContentServer.listFiles(langDir, "sound/" + langDir.getName() + "/")) {
				File f = new File(files, name);
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(f.lastModified());
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
