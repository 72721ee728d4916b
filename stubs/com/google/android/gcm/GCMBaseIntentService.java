package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for GCM's intent service: it hands registration, unregistration, error and message
 * intents to the four callbacks. It handles each intent on the thread that starts it.
 */
public abstract class GCMBaseIntentService extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * senderIds are ignored.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles the intent on the calling thread and then stops, unlike IntentService, which
		// runs onHandleIntent on a worker thread.
		onHandleIntent(intent);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.getStringExtra("error") != null) {
			onError(context, intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(context, intent.getStringExtra("unregistered"));
		} else {
			onRegistered(context, intent.getStringExtra("registration_id"));
		}
	}
}
