/*
 * One shared Gson writes any object and reads the server's answers. Reads give null for null or
 * empty input and also for malformed JSON, so callers check a single case.
 */
package com.renleto.metershare.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renleto.metershare.wrapper.ErrorWrapper;
import com.renleto.metershare.wrapper.RideShortWrapper;

/** JSON to and from the server's objects; what can't be read gives null */
public class JsonHelper {

	/**
	 * Package-visible so that NetworkHelper can read a generic list through the same instance.
	 */
	static final Gson gson = new Gson();

	public static String ConvertToJson(Object object) {
		return gson.toJson(object);
	}

	public static ErrorWrapper convertToErrorWrapperObject(String json) {
		return fromJson(json, ErrorWrapper.class);
	}

	public static RideShortWrapper convertToRideShortWrapperObject(String json) {
		return fromJson(json, RideShortWrapper.class);
	}

	static <T> T fromJson(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
