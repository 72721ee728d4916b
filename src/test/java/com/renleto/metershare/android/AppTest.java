package com.renleto.metershare.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.google.android.gcm.GCMRegistrar;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.model.Ride;
import com.renleto.metershare.model.User;
import com.renleto.metershare.model.UserDetail;
import com.renleto.metershare.util.JsonHelper;
import com.renleto.metershare.util.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servers.StubServers;

/** Runs the app in Robolectric against the stand-in servers, started once on free ports */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static StubServers servers;
	static final TimeZone zone = TimeZone.getDefault();

	Application app;
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServers() throws Exception {
		if (servers == null) {
			servers = new StubServers(0, 0);
		}
		servers.use();
		app = RuntimeEnvironment.getApplication();
		Session.setActiveSession(null);
		// A new process: no screen in front
		MyApplication.activityPaused();
		MyApplication.rideActivityInvisible();
	}

	/** Closes the screens that the test opened, as leaving them does */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	/** Puts the clock in a zone where it is now noon, so that times near now fall on today */
	static void noon() {
		int offset = 720 - (int) (System.currentTimeMillis() / 60000 % 1440);
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "noon"));
	}

	/** Lets posted work and started services run */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	SharedPreferences user() {
		return app.getSharedPreferences(GlobalVariables.getUserSharedPreference(), 0);
	}

	SharedPreferences chat() {
		return app.getSharedPreferences(GlobalVariables.getChatSharedPreference(), 0);
	}

	/** Idles the main thread, and plays Android's part for started services, until the condition holds */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts an activity as the launcher does. The ride server answers only once the activity is
	 * up with its menu, as it would on a device, where the answer comes later than the first frame.
	 */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		synchronized (servers.rideServer) {
			ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
			screens.add(screen);
			return screen.get();
		}
	}

	/** Clicks the view under root that shows the text, as a person taps it */
	static void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** Taps the time button and sets the picker to the hour and minute of at */
	static void pickTime(View button, Calendar at) {
		button.performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		}
	}

	/** A user signed in, registered with GCM and known to the ride server, as sign-in leaves it */
	String signedIn(String firstName, String sex) throws Exception {
		final String[] id = new String[1];
		GCMIntentService.registerCallback(new GCMIntentService.IGCMRegistrationCallback() {
			public void registrationComplete() {
				id[0] = user().getString("registrationId", null);
			}
		});
		user().edit().clear().commit();
		GCMRegistrar.register(app, GlobalVariables.getSenderId());
		waitFor(() -> id[0] != null);
		UserDetail detail = new UserDetail();
		detail.setRegistrationId(id[0]);
		detail.setFirstName(firstName);
		detail.setLastName("Tester");
		detail.setAge(30);
		detail.setSex(sex);
		NetworkHelper.sendUserDetail(JsonHelper.ConvertToJson(detail));
		user().edit().putBoolean("isAuthenticated", true).putBoolean("UserCreatedOnServer", true)
				.putString("firstName", firstName).putString("lastName", "Tester").putString("sex", sex)
				.putInt("age", 30).putString("fbId", "fb-" + firstName).commit();
		return id[0];
	}

	/** Creates a ride on the ride server as the app does, and gives its id */
	static long ride(String creator, String fromId, String toId, long time, int seats, int onlyFemale) {
		Ride r = new Ride();
		r.setFromId(fromId);
		r.setToId(toId);
		r.setSeatsAvailable(seats);
		r.setVehicleType("Autorickshaw");
		r.setInterval(15);
		r.setOnlyFemale(onlyFemale);
		r.setTime(time);
		User u = new User();
		u.setRegistrationId(creator);
		r.getUsers().add(u);
		return JsonHelper.convertToErrorWrapperObject(NetworkHelper.sendRide(JsonHelper.ConvertToJson(r))).getId();
	}
}
