/*
 * Wraps each ride-server endpoint in a static call over one shared request method. Each call reads
 * the server's address when it runs, sends an optional JSON body, and takes back the answer text
 * only on a 2xx status. The query values are URL-encoded, and JsonHelper's Gson reads the answers
 * that hold rides.
 */
package com.renleto.metershare.util;

import com.google.gson.reflect.TypeToken;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.wrapper.RideDetailWrapper;
import com.renleto.metershare.wrapper.RideShortWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls to the ride server with JSON over HTTP. Every call gives null when the server can't be
 * reached or answers with an error status.
 */
public class NetworkHelper {

	public static String sendUserDetail(String userJson) {
		return request("POST", "/user", userJson);
	}

	public static String getUserCurrentRide(String registrationId) {
		// The id is encoded, because GCM registration ids can hold characters that a query string
		// reserves.
		return request("GET", "/user/ride?registrationId=" + encode(registrationId), null);
	}

	public static List<RideShortWrapper> searchRides(String fromId, String fromRef, String toId,
			String toRef, String timeString, int onlyFemale, String sex) {
		String answer = request("GET", "/rides/search?fromId=" + encode(fromId) + "&fromRef="
				+ encode(fromRef) + "&toId=" + encode(toId) + "&toRef=" + encode(toRef) + "&time="
				+ encode(timeString) + "&onlyFemale=" + onlyFemale + "&sex=" + encode(sex), null);
		// This uses the Gson directly instead of JsonHelper.fromJson. A null answer therefore
		// gives null, but malformed JSON throws JsonParseException to the caller.
		return JsonHelper.gson.fromJson(answer, new TypeToken<List<RideShortWrapper>>() {}.getType());
	}

	public static String sendRide(String rideJson) {
		return request("POST", "/rides", rideJson);
	}

	public static RideDetailWrapper getSpecificRide(long rideId) {
		// When the request fails, the null it returns goes into fromJson, which also gives null.
		return JsonHelper.fromJson(request("GET", "/rides/detail?id=" + rideId, null),
				RideDetailWrapper.class);
	}

	public static String sendJoinRide(String joinJson) {
		return request("POST", "/rides/join", joinJson);
	}

	public static String sendMessage(String chatJson) {
		return request("POST", "/rides/chat", chatJson);
	}

	/**
	 * A null becomes an empty parameter value rather than the text "null". For UTF-8 the
	 * IOException branch can't occur, because every JVM supports that charset.
	 */
	static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The server address is read again on every call, so changing the metershare.server property
	 * redirects the very next request, as the network-error test does.
	 */
	static String request(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(GlobalVariables.getServerUrl() + path)
					.openConnection();
			// The connection waits at most 5 s to connect and 15 s for each read; passing either
			// limit raises an IOException, which returns null.
			c.setConnectTimeout(5000);
			c.setReadTimeout(15000);
			c.setRequestMethod(method);
			// Only the POST callers pass a body; a GET passes null and sends nothing.
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Integer division sorts statuses by hundreds, e.g. 201 / 100 = 2 is read, while 404
			// gives 4 and 500 gives 5, both null.
			if (c.getResponseCode() / 100 != 2) {
				c.disconnect();
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read gives -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded once at the end, so a UTF-8 character split across two
			// 4096-byte reads is still decoded whole.
			return answer.toString("UTF-8");
		} catch (IOException e) {
			// Refused connections, timeouts and failed writes all end here, logged to stdout and
			// returned as null.
			System.out.println("NetworkHelper: " + method + " " + path + " failed: " + e);
			return null;
		}
	}
}
