/*
 * Stand-in for the tourism database's API that the events download reads, which can't be had here.
 * ContentServer sends it the paths under /events/; it computes every answer from the data folder
 * events/<group>/:
 *   <lang>/events.json      the group's events in the language: a JSON array of
 *                           {id, title, location, parent_id, indefinite, all_day, description, city,
 *                           address, phones[], emails[], homepage, facebook, facebook_event, youtube[],
 *                           categories[] (ids), images[] (names in images/), instances[{id, start, end}]}
 *                           with times "yyyy-MM-dd HH:mm" in Hungarian time
 *   <lang>/categories.json  [{id, name}]
 *   <lang>/cities.json      [{id, name}]
 *   images/<name>           the images
 * Calls (each takes group and key parameters):
 *   events?lang=L[&reduced=1]  the events, their image names as URLs; reduced keeps only the
 *                              instances that haven't ended and the events that still have one
 *   categories?lang=L, cities?lang=L
 *   update?since=MS            {"updated": whether a file of the group changed after the time}
 *   image/<group>/<name>       an image
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

class EventsApi {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void handle(ContentServer server, File data, HttpExchange ex, String path) throws IOException, JSONException {
		String call = path.substring("/events/".length());
		if (call.startsWith("image/")) {
			String[] parts = call.split("/");
			File f = parts.length == 3 && parts[1].matches("\\w+") && parts[2].matches("[\\w.-]+")
					? new File(new File(new File(new File(data, "events"), parts[1]), "images"), parts[2]) : null;
			if (f == null || !f.isFile())
				ContentServer.send(ex, 404, new byte[0]);
			else
				ContentServer.send(ex, 200, Files.readAllBytes(f.toPath()));
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String group = q.getOrDefault("group", "");
		if (q.getOrDefault("key", "").isEmpty()) {
			ContentServer.send(ex, 403, new byte[0]);
			return;
		}
		File groupDir = new File(new File(data, "events"), group);
		if (!group.matches("\\w+") || !groupDir.isDirectory()) {
			ContentServer.send(ex, 404, new byte[0]);
			return;
		}
		Object answer;
		if (call.equals("update"))
			answer = new JSONObject().put("updated", lastModified(groupDir) > Long.parseLong(q.getOrDefault("since", "0")));
		else {
			String lang = q.getOrDefault("lang", "");
			File f = new File(new File(groupDir, lang), call + ".json");
			if (!lang.matches("\\w+") || !call.matches("events|categories|cities") || !f.isFile()) {
				ContentServer.send(ex, 404, new byte[0]);
				return;
			}
			JSONArray rows = new JSONArray(ContentServer.read(f));
			answer = call.equals("events") ? events(rows, server.getUrl() + "events/image/" + group + "/",
					q.containsKey("reduced")) : rows;
		}
		ContentServer.send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static long lastModified(File f) {
		long last = f.lastModified();
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			last = Math.max(last, lastModified(children[i]));
		return last;
	}

	/** The events with their images' URLs; reduced, without the ended instances and the events left with none. */
	private static JSONArray events(JSONArray events, String imageUrl, boolean reduced) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray result = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			JSONArray images = event.optJSONArray("images"), urls = new JSONArray();
			for (int j = 0; images != null && j < images.length(); j++)
				urls.put(imageUrl + images.getString(j));
			event.put("images", urls);
			if (reduced) {
				JSONArray instances = event.getJSONArray("instances"), current = new JSONArray();
				for (int j = 0; j < instances.length(); j++) {
					LocalDateTime end = LocalDateTime.parse(instances.getJSONObject(j).getString("end"), TIME);
					if (end.atZone(ZoneId.of("Europe/Budapest")).toInstant().toEpochMilli() >= now)
						current.put(instances.getJSONObject(j));
				}
				if (current.length() == 0)
					continue;
				event.put("instances", current);
			}
			result.put(event);
		}
		return result;
	}
}
