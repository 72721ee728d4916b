package org.minolix.googleapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.minolix.googleapi.model.autocomplete.AutocompleteWrapper;
import org.minolix.googleapi.model.nearby.NearbyWrapper;
import org.minolix.googleapi.query.AutocompleteQuery;
import org.minolix.googleapi.query.NearbyQuery;

/**
 * Client of the Places web service. The system property "googleapi.origin" replaces the
 * service's origin in every query, e.g. http://localhost:8081.
 */
public class GooglePlaces {

	static final String ORIGIN = "https://maps.googleapis.com";

	String key;
	Gson gson = new Gson();

	public GooglePlaces(String key) {
		this.key = key;
	}

	public NearbyWrapper query(NearbyQuery query) throws IOException {
		return fetch(query.toString(), NearbyWrapper.class);
	}

	public AutocompleteWrapper query(AutocompleteQuery query) throws IOException {
		return fetch(query.toString(), AutocompleteWrapper.class);
	}

	/** Throws IOException when the service can't be reached, JsonSyntaxException on a bad reply */
	<T> T fetch(String url, Class<T> type) throws IOException {
		String origin = System.getProperty("googleapi.origin");
		if (origin != null && url.startsWith(ORIGIN)) {
			url = origin + url.substring(ORIGIN.length());
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url + "&key=" + key).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
		try {
			return gson.fromJson(in, type);
		} finally {
			in.close();
		}
	}
}
