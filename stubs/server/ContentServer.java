/*
 * Stand-in for the content server the app downloads its data from, which can't be had here.
 * A small working replacement: it listens on 127.0.0.1 and computes every answer from the data
 * folder given at its start:
 *   projects/<id>/tables/T.json  the project's rows of the app's table T, a JSON array of objects
 *                                (its Project rows give id, lang, version and framework)
 *   projects/<id>/files/...      the project's files (pictures; sounds under sound/, which only
 *                                the media packages bring)
 * Run: java server.ContentServer DATA_FOLDER [PORT]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentServer {
	private final File data;
	private final HttpServer http;

	private ContentServer(File data, int port) throws IOException {
		this.data = data;
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ContentServer start(File data, int port) throws IOException {
		return new ContentServer(data, port);
	}

	/** The base URL, ending with a slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/projects"))
				send(ex, 200, projects().toString().getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/project/"))
				send(ex, 200, project(path.substring("/project/".length())).toString().getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/file/"))
				sendFile(ex, path.substring("/file/".length()));
			else if (path.startsWith("/events/"))
				EventsApi.handle(this, data, ex, path);
			else if (path.startsWith("/audio/"))
				AudioEndpoints.handle(data, ex, path);
			else
				send(ex, 404, new byte[0]);
		} catch (JSONException | IOException e) {
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private File projectDir(String id) throws IOException {
		File dir = new File(new File(data, "projects"), id);
		if (!id.matches("\\d+") || !dir.isDirectory())
			throw new IOException("no project " + id);
		return dir;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** {"tables": {"T": [rows]}} from the project's table files. */
	private JSONObject readProject(File dir) throws IOException, JSONException {
		JSONObject tables = new JSONObject();
		File[] files = new File(dir, "tables").listFiles((d, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files)
			tables.put(f.getName().substring(0, f.getName().length() - 5), new JSONArray(read(f)));
		return new JSONObject().put("tables", tables);
	}

	/** Each project's id, lang, version and framework, from its Project rows. */
	JSONArray projects() throws IOException, JSONException {
		JSONArray result = new JSONArray();
		File[] dirs = new File(data, "projects").listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File dir : dirs) {
			JSONArray rows = readProject(dir).getJSONObject("tables").getJSONArray("Project");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				result.put(new JSONObject().put("id", row.getInt("id")).put("lang", row.getString("lang"))
						.put("version", row.optInt("version")).put("framework", row.optInt("framework")));
			}
		}
		return result;
	}

	/** The project's rows, with the list of its files but its sounds. */
	JSONObject project(String id) throws IOException, JSONException {
		File dir = projectDir(id);
		JSONObject project = readProject(dir);
		JSONArray files = new JSONArray();
		for (String f : listFiles(new File(dir, "files"), ""))
			if (!f.startsWith("sound/"))
				files.put(f);
		return project.put("files", files);
	}

	static List<String> listFiles(File dir, String prefix) {
		List<String> result = new ArrayList<>();
		File[] children = dir.listFiles();
		if (children == null)
			return result;
		Arrays.sort(children);
		for (File f : children) {
			if (f.isDirectory())
				result.addAll(listFiles(f, prefix + f.getName() + "/"));
			else
				result.add(prefix + f.getName());
		}
		return result;
	}

	private void sendFile(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		File files = new File(projectDir(rest.substring(0, slash)), "files");
		File f = new File(files, rest.substring(slash + 1));
		if (!f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator) || !f.isFile())
			send(ex, 404, new byte[0]);
		else
			send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Content server stand-in at " + server.getUrl());
	}
}
