/*
 * Tests GCMIntentService by handing it receive and registration intents directly. A chat push for
 * the current ride is stored as the next numbered message, broadcast inside the app's package and
 * shown as a notification. A push for any other ride is dropped. A "ServerOver" push ends the
 * ride. Registration stores the new id and calls the registered callback.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renleto.metershare.appvariable.GlobalVariables;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends AppTest {

	NotificationManager notifications;

	@Before
	public void inARide() {
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The current ride is 5 and one chat line is already stored as messages0, so the next line
		// goes to messages1.
		user().edit().clear().putLong(GlobalVariables.SP_CURRENT_RIDE, 5).commit();
		chat().edit().clear().putString("messages0", "Kiran:  hi").commit();
	}

	void push(String rideId, String firstName, String message, String type) {
		Intent push = new Intent(GCMBaseIntentService.RECEIVE).putExtra("rideId", rideId)
				.putExtra("firstName", firstName).putExtra("message", message).putExtra("messageType", type);
		// Builds the service and delivers the intent to it, as Android would for a received GCM
		// message.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
	}

	@Test
	public void aChatPushForTheCurrentRideIsStoredBroadcastAndNotified() {
		push("5", "Kiran", "leaving now", "user");
		// A user message is stored as the sender's first name, a colon, two spaces, then the text.
		assertEquals("Kiran:  leaving now", chat().getString("messages1", null));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals("GCM_RECEIVED_ACTION", last.getAction());
		assertEquals("Kiran:  leaving now", last.getStringExtra("message"));
		// The broadcast is limited to the app's own package.
		assertEquals(app.getPackageName(), last.getPackage());
		// The notification id is the app-name resource, so each push replaces the previous
		// notification rather than adding another.
		Notification n = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

		push("5", "Server", "Zoya joined the ride", "server");
		// A server message is stored between dashes, while the notification's intent carries the
		// bare message text.
		assertEquals("--- Zoya joined the ride ---", chat().getString("messages2", null));
		n = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals("Zoya joined the ride", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void aPushForAnotherRideIsIgnored() {
		push("6", "Kiran", "hello", "user");
		// Ride 6 is not the current ride 5, so nothing is stored or notified: the chat still holds
		// only messages0.
		assertEquals(1, chat().getAll().size());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void serverOverEndsTheRide() {
		push("5", "ServerOver", "The ride is over", "server");
		// "ServerOver" clears the chat and sets the current ride to 0, but still posts one
		// notification.
		assertEquals(0, chat().getAll().size());
		assertEquals(0, user().getLong(GlobalVariables.SP_CURRENT_RIDE, -1));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void registrationStoresTheIdAndSignalsLogin() {
		final boolean[] signalled = new boolean[1];
		GCMIntentService.registerCallback(new GCMIntentService.IGCMRegistrationCallback() {
			public void registrationComplete() {
				signalled[0] = true;
			}
		});
		// An older id is stored first, to show that registration overwrites it.
		user().edit().putString("registrationId", "gcm-old").commit();
		// "registration_id" is the extra that a GCM registration intent carries the new id in.
		Robolectric.buildService(GCMIntentService.class, new Intent(GCMBaseIntentService.REGISTRATION)
				.putExtra("registration_id", "gcm-new")).create().startCommand(0, 1);
		assertEquals("gcm-new", user().getString("registrationId", null));
		// The callback is called after the new id has been stored, which is the signal that
		// AppTest.signedIn waits for.
		assertTrue(signalled[0]);
	}
}
