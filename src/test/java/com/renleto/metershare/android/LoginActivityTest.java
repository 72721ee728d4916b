/*
 * Tests LoginActivity's sign-in and sign-out, with Request.setMe supplying the profile that the
 * sign-in returns. A full profile stores its fields in the user preferences, marks the user as
 * created on the server and opens HomeActivity. A profile without a usable birthday shows the
 * network-error row and opens nothing. An unreachable server still leads to HomeActivity. A second
 * tap signs out, and opening the screen with only a registration id stored clears the preferences.
 * Each test destroys its controller so the activity's threads end with it.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTest {

	/**
	 * putOpt leaves the birthday key out when given null, so the same helper also builds a profile
	 * with no birthday.
	 */
	static GraphUser profile(String birthday) throws Exception {
		return new GraphUser(new JSONObject().put("id", "fb-77").put("name", "Ravi Kumar")
				.put("first_name", "Ravi").put("last_name", "Kumar").put("email", "ravi@example.org")
				.put("gender", "male").putOpt("birthday", birthday));
	}

	@Test
	public void signInRegistersUploadsAndOpensHome() throws Exception {
		Request.setMe(profile("04/12/1990"));
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = c.get();
		login.findViewById(R.id.facebookAuthButton).performClick();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(user().getBoolean("UserCreatedOnServer", false));
		assertTrue(user().getBoolean("isAuthenticated", false));
		assertNotNull(user().getString("registrationId", null));
		assertEquals("ravi@example.org", user().getString("email", null));
		assertEquals("Ravi", user().getString("firstName", null));
		assertEquals("Kumar", user().getString("lastName", null));
		assertEquals("male", user().getString("sex", null));
		assertEquals("fb-77", user().getString("fbId", null));
		// The age is derived from the birthday and compared with a lower bound, so the check keeps
		// holding as the clock advances.
		assertTrue(user().getInt("age", 0) >= 35);
		assertEquals("Ravi Kumar", ((EditText) login.findViewById(R.id.etName)).getText().toString());
		c.pause().stop().destroy();
	}

	@Test
	public void aProfileThatLacksAFieldShowsTheErrorAndUploadsNothing() throws Exception {
		// Two unusable birthdays are tried: none at all, and a month and day without a year.
		for (String birthday : new String[] { null, "04/12" }) {
			Request.setMe(profile(birthday));
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
			final LoginActivity login = c.get();
			login.findViewById(R.id.facebookAuthButton).performClick();
			waitFor(() -> login.findViewById(R.id.llNetworkError).getVisibility() == View.VISIBLE);
			// The registration id arrives apart from the profile; once it is stored, the sleep and
			// main-looper idle give any late upload callback time to run before the checks below.
			waitFor(() -> user().contains("registrationId"));
			Thread.sleep(300);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertFalse(user().contains("UserCreatedOnServer"));
			assertNull(shadowOf(login).getNextStartedActivity());
			c.pause().stop().destroy();
			// The wait for the profile ends with the screen
			login.callBackReceiver.join(2000);
			// join is bounded to two seconds so a thread that is still waiting fails this
			// assertion instead of hanging the test.
			assertFalse(login.callBackReceiver.isAlive());
		}
	}

	@Test
	public void signInWithTheServerUnreachableStillOpensHome() throws Exception {
		Request.setMe(profile("04/12/1990"));
		System.setProperty("metershare.server", "http://localhost:1");
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = c.get();
		login.findViewById(R.id.facebookAuthButton).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		// The default of true means only an explicitly stored false passes.
		assertFalse(user().getBoolean("UserCreatedOnServer", true));
		c.pause().stop().destroy();
	}

	@Test
	public void signOutClearsTheUserAndUnregisters() throws Exception {
		signedIn("Ravi", "male");
		Request.setMe(profile("04/12/1990"));
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(R.id.facebookAuthButton).performClick();
		// Idling lets the sign-in finish, so the second click acts as sign-out.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		login.findViewById(R.id.facebookAuthButton).performClick();
		assertEquals(0, user().getAll().size());
		assertEquals(View.VISIBLE, login.findViewById(R.id.llNotLoggedIn).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.llAboveFBButton).getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Signing out starts a service whose intent carries an "unregistered" extra.
		Intent unregistration = shadowOf(app).getNextStartedService();
		assertNotNull(unregistration.getStringExtra("unregistered"));
		c.pause().stop().destroy();
	}

	@Test
	public void openingLoginUnregisteredSignsOut() throws Exception {
		// Only a registration id and an email are stored, with no sign-in flags; setup alone must
		// then clear every preference.
		user().edit().putString("registrationId", "gcm-old").putString("email", "x@example.org").commit();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals(0, user().getAll().size());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.llNotLoggedIn).getVisibility());
		c.pause().stop().destroy();
	}
}
