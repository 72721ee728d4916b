/*
 * Checks that SettingsActivity's sound and vibrate switches start on with empty preferences, that
 * a click stores the new value, and that GCMIntentService then builds its notification with
 * vibration only.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest {

	@Test
	public void switchesAreStoredAndUsedByNotifications() {
		// Empty preferences show each switch's default, both on.
		user().edit().clear().commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Switch sound = (Switch) settings.findViewById(R.id.checkSound);
		Switch vibrate = (Switch) settings.findViewById(R.id.checkVibrate);
		assertTrue(sound.isChecked());
		assertTrue(vibrate.isChecked());
		sound.performClick();
		// Only sound is turned off; vibrate stays stored as true.
		assertFalse(user().getBoolean("sound", true));
		assertTrue(user().getBoolean("vibrate", false));

		// A receive intent with message type "server" makes the service post a notification under
		// the app_name id.
		Robolectric.buildService(GCMIntentService.class, new Intent(GCMBaseIntentService.RECEIVE)
				.putExtra("rideId", "0").putExtra("firstName", "ServerOver").putExtra("message", "over")
				.putExtra("messageType", "server")).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		// With sound off and vibrate on, the notification's defaults hold vibration alone.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
	}
}
