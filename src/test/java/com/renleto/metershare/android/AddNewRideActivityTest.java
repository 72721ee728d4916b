/*
 * Tests ride creation on AddNewRideActivity. Each test signs a user in, opens the screen with
 * intent extras for both places, the time and the women-only flag, then taps Add. It then checks
 * the screen that opens next, the stored current ride, the server's copy of the ride, or which
 * error row is visible.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.util.NetworkHelper;

import java.util.Calendar;

import org.junit.Test;

public class AddNewRideActivityTest extends AppTest {

	AddNewRideActivity add;

	/**
	 * time is passed as a string of epoch milliseconds; fromId may be null to trigger the
	 * missing-place check.
	 */
	void openAdd(String fromId, long time) {
		add = open(AddNewRideActivity.class, new Intent(app, AddNewRideActivity.class).putExtra("fromId", fromId)
				.putExtra("fromRef", "ref-x").putExtra("fromName", "Versova Jetty").putExtra("toId", "p-juhu-beach")
				.putExtra("toRef", "ref-juhu-beach").putExtra("toName", "Juhu Beach").putExtra("time", "" + time)
				.putExtra("onlyFemale", 0));
	}

	/**
	 * The error row appears only after the server answers, so the test polls with waitFor rather
	 * than checking at once.
	 */
	void addAndWaitFor(final int row) throws Exception {
		click(add.getWindow().getDecorView(), "Add");
		waitFor(() -> add.findViewById(row).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addSendsTheRideAndOpensIt() throws Exception {
		signedIn("Lata", "female");
		// A chat line left from before; creating a ride must clear the chat preferences, as
		// checked below.
		chat().edit().putString("messages0", "old").commit();
		openAdd("p-versova", System.currentTimeMillis() + 3600000);
		// The women-only row is visible for a signed-in female user.
		assertEquals(View.VISIBLE, add.findViewById(R.id.tableRowFemalesOnly).getVisibility());
		click(add.getWindow().getDecorView(), "Add");
		final Intent[] next = new Intent[1];
		// Polls until the screen starts its next activity; the one-element array lets the lambda
		// hand that activity out.
		waitFor(() -> (next[0] = shadowOf(add).getNextStartedActivity()) != null);
		assertEquals(RideDetailActivity.class.getName(), next[0].getComponent().getClassName());
		long id = user().getLong(GlobalVariables.SP_CURRENT_RIDE, 0);
		// The new ride's id is stored in the user preferences and passed on as a string extra.
		assertEquals("" + id, next[0].getStringExtra("rideId"));
		assertEquals(0, chat().getAll().size());

		openAdd("p-versova", System.currentTimeMillis() + 3600000);
		// Adding a second ride for the same signed-in user shows the create-error row.
		addAndWaitFor(R.id.trCreateRideError);
	}

	@Test
	public void aTimeBeforeTheSearchedOneButStillAheadStaysToday() throws Exception {
		// Setting the clock to noon keeps now plus one hour and now plus two hours on the same
		// calendar day.
		noon();
		signedIn("Lata", "female");
		// The time passed in is two hours ahead; the time picked below is one hour ahead, which is
		// earlier but still in the future.
		openAdd("p-versova", System.currentTimeMillis() + 7200000);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		// The picker sets only the hour and minute, so seconds and milliseconds are zeroed to
		// match the time the ride is stored with.
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		pickTime(add.findViewById(R.id.butTime), at);
		click(add.getWindow().getDecorView(), "Add");
		waitFor(() -> user().getLong(GlobalVariables.SP_CURRENT_RIDE, 0) != 0);
		// The server's copy carries today's date with the picked time, not the next day's.
		assertEquals(at.getTimeInMillis(), NetworkHelper.getSpecificRide(user().getLong(GlobalVariables.SP_CURRENT_RIDE, 0)).getTime());
	}

	@Test
	public void errorsShowTheirRows() throws Exception {
		signedIn("Lata", "female");
		// A time eight minutes in the past shows the time-error row.
		openAdd("p-versova", System.currentTimeMillis() - 480000);
		addAndWaitFor(R.id.trTimeError);

		// A null fromId fails before any request is made, so the row is checked at once without
		// waiting.
		openAdd(null, System.currentTimeMillis());
		click(add.getWindow().getDecorView(), "Add");
		assertEquals(View.VISIBLE, add.findViewById(R.id.trPlacesIdError).getVisibility());

		openAdd("p-versova", System.currentTimeMillis() + 3600000);
		// A connection to port 1 is refused, so the request gives null and the network-error row
		// shows.
		System.setProperty("metershare.server", "http://localhost:1");
		addAndWaitFor(R.id.trNetworkError);
	}
}
