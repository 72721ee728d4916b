package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for GCM, client and push service in one, for apps in this process: register gives a
 * new registration id, send delivers a push to the app that holds the id. Each answer goes to the
 * app's GCMIntentService (package name + ".GCMIntentService") on the main thread.
 */
public class GCMRegistrar {

	static final Map<String, Context> registered = new ConcurrentHashMap<String, Context>();

	public static void register(Context context, String... senderIds) {
		String registrationId = "gcm-" + UUID.randomUUID();
		registered.put(registrationId, context.getApplicationContext());
		deliver(context, new Intent(GCMBaseIntentService.REGISTRATION).putExtra("registration_id", registrationId));
	}

	public static void unregister(Context context) {
		String packageName = context.getPackageName();
		for (Map.Entry<String, Context> entry : registered.entrySet()) {
			if (entry.getValue().getPackageName().equals(packageName)) {
				registered.remove(entry.getKey());
				deliver(context, new Intent(GCMBaseIntentService.REGISTRATION).putExtra("unregistered", entry.getKey()));
			}
		}
	}

	/** The push service's side: gives false when no app here holds the registration id */
	public static boolean send(String registrationId, Map<String, String> data) {
		Context context = registrationId == null ? null : registered.get(registrationId);
		if (context == null) {
			return false;
		}
		Intent intent = new Intent(GCMBaseIntentService.RECEIVE);
		for (Map.Entry<String, String> entry : data.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		deliver(context, intent);
		return true;
	}

	static void deliver(final Context context, final Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				context.startService(intent);
			}
		});
	}
}
