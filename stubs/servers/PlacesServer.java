package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the Places web service, which can't be reached here: an HTTP server on this
 * machine that answers nearbysearch and autocomplete from the places data file (stubs/places.json,
 * or the system property "places.data").
 */
public class PlacesServer implements HttpHandler {

	/** One place of the data file */
	public static class Place {
		String id, reference, name, vicinity, country;
		double lat, lng;
	}

	static final Gson gson = new Gson();
	final List<Place> places;

	public PlacesServer(List<Place> places) {
		this.places = places;
	}

	public static List<Place> load() throws IOException {
		Reader in = new FileReader(System.getProperty("places.data", "stubs/places.json"));
		try {
			return new ArrayList<Place>(Arrays.asList(gson.fromJson(in, Place[].class)));
		} finally {
			in.close();
		}
	}

	/** Starts a server on the port (0: any free one) and gives it */
	public static HttpServer start(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		// No key parameter is checked, whereas the web service refuses requests without a valid
		// key.
		Map<String, String> q = query(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		double[] at = q.containsKey("location") ? location(q.get("location")) : null;
		int radius = q.containsKey("radius") ? Integer.parseInt(q.get("radius")) : 0;
		if (path.endsWith("/nearbysearch/json") && at != null) {
			// Every place in range is returned at once, nearest first even when a radius is given.
			// The web service ranks by prominence unless rankby=distance is given, and pages at
			// most 20 results.
			List<Place> found = within(at, "distance".equals(q.get("rankby")) ? 0 : radius);
			List<Object> results = new ArrayList<Object>();
			for (Place p : found) {
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("name", p.name);
				r.put("id", p.id);
				r.put("reference", p.reference);
				r.put("vicinity", p.vicinity);
				Map<String, Object> loc = new LinkedHashMap<String, Object>();
				loc.put("lat", p.lat);
				loc.put("lng", p.lng);
				r.put("geometry", java.util.Collections.singletonMap("location", loc));
				results.add(r);
			}
			answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
			answer.put("results", results);
		} else if (path.endsWith("/autocomplete/json") && q.containsKey("input")) {
			String input = q.get("input").toLowerCase();
			String country = q.containsKey("components") ? q.get("components").replace("country:", "") : null;
			List<Object> predictions = new ArrayList<Object>();
			// A location and radius here drop places outside the circle, while the web service
			// only uses them to bias predictions unless strictbounds is set.
			for (Place p : at == null ? places : within(at, radius)) {
				String description = p.vicinity == null ? p.name : p.name + ", " + p.vicinity;
				if (description.toLowerCase().contains(input) && (country == null || country.equalsIgnoreCase(p.country))) {
					Map<String, Object> r = new LinkedHashMap<String, Object>();
					r.put("description", description);
					r.put("id", p.id);
					r.put("reference", p.reference);
					List<Object> terms = new ArrayList<Object>();
					int offset = 0;
					for (String part : description.split(", ")) {
						Map<String, Object> term = new LinkedHashMap<String, Object>();
						term.put("offset", offset);
						term.put("value", part);
						terms.add(term);
						offset += part.length() + 2;
					}
					r.put("terms", terms);
					predictions.add(r);
				}
			}
			answer.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
			answer.put("predictions", predictions);
		} else {
			answer.put("status", "INVALID_REQUEST");
		}
		send(exchange, 200, gson.toJson(answer));
	}

	/** The places within radius metres of a point (all when radius is 0), nearest first */
	List<Place> within(final double[] at, int radius) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (radius == 0 || distance(at, p) <= radius) {
				found.add(p);
			}
		}
		found.sort(new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(distance(at, a), distance(at, b));
			}
		});
		return found;
	}

	/** Metres along the earth's surface */
	static double distance(double[] at, Place p) {
		double dLat = Math.toRadians(p.lat - at[0]), dLng = Math.toRadians(p.lng - at[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0]))
				* Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double[] location(String value) {
		String[] parts = value.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
