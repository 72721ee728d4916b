/*
 * Drives HomeActivity under Robolectric and checks what its panels show. One test signs a user in,
 * creates a ride for the coming hour and checks the current-ride panel: places, seats, time,
 * interval and vehicle, the ride id kept in the user preferences, and the tap that opens the ride.
 * The other test checks the panels when there is no ride, after a GPS location arrives, from the
 * settings menu, and when the server property points at an unreachable address. Checks that follow
 * a request poll with waitFor instead of asserting at once.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.renleto.metershare.appvariable.GlobalVariables;

import java.util.Calendar;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

	@Test
	public void showsTheCurrentRide() throws Exception {
		String me = signedIn("Asha", "female");
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		// Adding an hour and then setting the minute to 5 always lands after now, e.g. 13:50
		// becomes 14:05, and fixes the text checked below as hour plus ":05".
		at.set(Calendar.MINUTE, 5);
		long id = ride(me, "p-andheri-stn", "p-juhu-beach", at.getTimeInMillis(), 3, 0);
		final HomeActivity home = open(HomeActivity.class, null);
		waitFor(() -> home.findViewById(R.id.includeCurrentRide).getVisibility() == View.VISIBLE);
		assertEquals("Andheri Station", ((TextView) home.findViewById(R.id.textFromAddress)).getText().toString());
		assertEquals("Juhu Beach", ((TextView) home.findViewById(R.id.textToAddress)).getText().toString());
		assertEquals("3", ((TextView) home.findViewById(R.id.textAvailability)).getText().toString());
		assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":05", ((TextView) home.findViewById(R.id.textTimeValue)).getText().toString());
		assertEquals("15 minutes", ((TextView) home.findViewById(R.id.textInterval)).getText().toString());
		assertEquals("Auto", ((TextView) home.findViewById(R.id.tvVehicleType)).getText().toString());
		// The default of 0 makes a missing key fail the check against the created id.
		assertEquals(id, user().getLong(GlobalVariables.SP_CURRENT_RIDE, 0));
		assertEquals("Asha", ((TextView) home.findViewById(R.id.tvFirstName)).getText().toString());
		home.findViewById(R.id.includeCurrentRide).performClick();
		// The ride id travels as a string extra, hence the "" + id.
		assertEquals("" + id, shadowOf(home).getNextStartedActivity().getStringExtra("rideId"));
	}

	@Test
	public void noRideNoPanelAndNoServerTheErrorPanel() throws Exception {
		signedIn("Omar", "male");
		final HomeActivity home = open(HomeActivity.class, null);
		// The progress bar going GONE marks the end of the current-ride request; with no ride,
		// both panels must then stay hidden.
		waitFor(() -> home.findViewById(R.id.pbCurrentRideCall).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.includeCurrentRide).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llNetworkError).getVisibility());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(19.1);
		fix.setLongitude(72.8);
		// A simulated GPS location hides the location status row; settle() lets the update reach
		// the screen first.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		assertEquals(View.GONE, home.findViewById(R.id.llLocationStatus).getVisibility());

		shadowOf(home).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Port 1 on localhost refuses connections, so a freshly opened HomeActivity must end up
		// showing the network-error panel.
		System.setProperty("metershare.server", "http://localhost:1");
		final HomeActivity offline = open(HomeActivity.class, null);
		waitFor(() -> offline.findViewById(R.id.llNetworkError).getVisibility() == View.VISIBLE);
	}
}
