package com.renleto.metershare.appvariable;

/** Names and settings shared by the whole app */
public class GlobalVariables {

	/** Key of the current ride's id in the user preferences */
	public static final String SP_CURRENT_RIDE = "currentRide";
	/** Server answers to a profile upload */
	public static final String USER_SAVED = "user_saved";
	public static final String USER_UPDATED = "user_updated";

	/**
	 * The ride server's address; the system property "metershare.server" replaces it.
	 */
	public static String getServerUrl() {
		return System.getProperty("metershare.server", "http://localhost:8080");
	}

	public static String getUserSharedPreference() {
		return "UserSharedPreference";
	}

	/** Kept apart from the user preferences, so that the chat is cleared on its own */
	public static String getChatSharedPreference() {
		return "ChatSharedPreference";
	}

	/** The GCM project number that registration asks for */
	public static String getSenderId() {
		return "metershare";
	}
}
