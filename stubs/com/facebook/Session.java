package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sign-in SDK's session: no sign-in service is reached. A session opens when the
 * LoginButton is tapped and closes when it is closed; every registered callback hears of it.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static Session activeSession;
	static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED);
	}

	/** What the sign-in service does on a successful sign-in */
	public void open() {
		changeState(SessionState.OPENED);
	}

	void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
