package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the sign-in SDK's me-request. It hands back the profile that setMe gave, which only
 * a test or the README's start sets; with none set, or no open session, it gives no user.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	static GraphUser me;

	final Session session;
	final GraphUserCallback callback;

	Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static void setMe(GraphUser user) {
		me = user;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** The answer comes later on the main thread, as the SDK's does */
	public void executeAsync() {
		final GraphUser user = session != null && session.isOpened() ? me : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}
}
