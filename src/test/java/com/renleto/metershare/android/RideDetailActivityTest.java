/*
 * Opens RideDetailActivity for rides created through signedIn and ride, and drives its join/leave
 * menu item. The helpers share the detail field and read the activity's static rideDetails and
 * itemJoinLeave. One test checks the ride's fields, joining and leaving, and that joining clears
 * the stored chat. One checks the dialog for each refused join. One checks restoring, sending and
 * receiving chat lines. Because a signed-in user stays signed in until the next signedIn call, the
 * order of those calls decides who is acting.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.util.NetworkHelper;

import java.util.Calendar;

import org.junit.Test;

public class RideDetailActivityTest extends AppTest {

	/**
	 * Set by openRide and used by every other helper.
	 */
	RideDetailActivity detail;

	void openRide(final long id) throws Exception {
		detail = open(RideDetailActivity.class, new Intent(app, RideDetailActivity.class).putExtra("rideId", "" + id));
		// rideDetails is static and can still hold an earlier ride, so the wait also requires the
		// requested id and a filled origin line.
		waitFor(() -> RideDetailActivity.rideDetails != null && RideDetailActivity.rideDetails.getId() == id
				&& !text(detail.getWindow().getDecorView(), R.id.fromFirstLine).isEmpty());
	}

	String title() {
		return RideDetailActivity.itemJoinLeave.getTitle().toString();
	}

	void joinOrLeave(final String expectedTitle) throws Exception {
		shadowOf(detail).clickMenuItem(R.id.itemJoinLeaveRide);
		// The wait needs both the new title and a null action view on the item, so it ends only
		// after that view is gone, not at the title change alone.
		waitFor(() -> title().equals(expectedTitle) && RideDetailActivity.itemJoinLeave.getActionView() == null);
	}

	<T> void waitForDialog(final Class<T> type) throws Exception {
		// The click result is a fragment tagged "Dialog"; the wait ends only when it has the
		// expected class.
		shadowOf(detail).clickMenuItem(R.id.itemJoinLeaveRide);
		waitFor(() -> type.isInstance(detail.getSupportFragmentManager().findFragmentByTag("Dialog")));
	}

	@Test
	public void detailsThenJoinAndLeave() throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		at.set(Calendar.MINUTE, 7);
		// One user creates the ride and a second user is then signed in to view and join it.
		long id = ride(signedIn("Kiran", "male"), "p-versova", "p-bandra-stn", at.getTimeInMillis(), 2, 0);
		signedIn("Omar", "male");
		openRide(id);
		android.view.View root = detail.getWindow().getDecorView();
		assertEquals("Versova Jetty", text(root, R.id.fromFirstLine));
		assertEquals("Versova, Mumbai", text(root, R.id.fromSecondLine));
		assertEquals("Bandra Station", text(root, R.id.toFirstLine));
		assertEquals("Bandra West, Mumbai", text(root, R.id.toSecondLine));
		assertEquals("Autorickshaw", text(root, R.id.tvVehicleType));
		assertEquals("2", text(root, R.id.textAvailability));
		assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":07", text(root, R.id.textTimeValue));
		// This screen shows the interval with a trailing period, unlike the home panel.
		assertEquals("15 minutes.", text(root, R.id.textInterval));
		LinearLayout travellers = (LinearLayout) root.findViewById(R.id.lvFellowTravellers);
		assertEquals("Kiran Tester", text(travellers.getChildAt(0), R.id.tvFullName));
		assertEquals("Join", title());
		// The default of -1 tells a stored 0, meaning no current ride, apart from a missing key.
		assertEquals(0, user().getLong(GlobalVariables.SP_CURRENT_RIDE, -1));

		// A stale message under messages0 shows whether joining clears the chat.
		chat().edit().putString("messages0", "old").commit();
		joinOrLeave("Leave");
		assertEquals(id, user().getLong(GlobalVariables.SP_CURRENT_RIDE, 0));
		// Joining adds the viewer to the travellers, 1 to 2, and takes a seat, 2 to 1.
		assertEquals(2, travellers.getChildCount());
		assertEquals("1", text(root, R.id.textAvailability));
		// Cleared; the server's note to Kiran, whose device is this one too, may follow
		assertNotEquals("old", chat().getString("messages0", null));

		joinOrLeave("Join");
		assertEquals(0, user().getLong(GlobalVariables.SP_CURRENT_RIDE, -1));
		assertEquals(1, travellers.getChildCount());
	}

	@Test
	public void refusedJoinsShowTheirDialogs() throws Exception {
		long time = System.currentTimeMillis() + 3600000;
		String kiran = signedIn("Kiran", "male");
		// Zero seats makes this ride full.
		long full = ride(kiran, "p-versova", "p-bandra-stn", time, 0, 0);
		String zoya = signedIn("Zoya", "female");
		long ended = ride(zoya, "p-versova", "p-juhu-beach", time, 2, 0);
		// A join request with status false from the creator of a ride turns that ride into the
		// inactive case checked later.
		NetworkHelper.sendJoinRide("{\"rideId\":" + ended + ",\"registrationId\":\"" + zoya + "\",\"status\":false}");
		String omar = signedIn("Omar", "male");
		long mine = ride(omar, "p-juhu-beach", "p-versova", time, 2, 0);

		// The acting user still holds a ride of their own, so the first refusal is the
		// already-joined dialog.
		openRide(full);
		waitForDialog(RideDetailActivity.AlreadyJoinedDialogFragment.class);
		// Leaving the user's own ride clears that reason, so the same full ride now gives the
		// seats-unavailable dialog.
		NetworkHelper.sendJoinRide("{\"rideId\":" + mine + ",\"registrationId\":\"" + omar + "\",\"status\":false}");
		waitForDialog(RideDetailActivity.SeatsUnavailableDialogFragment.class);
		openRide(ended);
		waitForDialog(RideDetailActivity.RideInactiveDialogFragment.class);
		openRide(ended);
		// The property is set only after the ride has loaded, so just the join request meets the
		// unreachable server.
		System.setProperty("metershare.server", "http://localhost:1");
		waitForDialog(RideDetailActivity.NetworkErrorDialogFragment.class);
	}

	@Test
	public void chatRestoresSendsAndReceives() throws Exception {
		long id = ride(signedIn("Kiran", "male"), "p-versova", "p-bandra-stn", System.currentTimeMillis() + 3600000, 2, 0);
		String omar = signedIn("Omar", "male");
		// Status true joins the second user to the ride, so this device now takes part in its
		// chat.
		NetworkHelper.sendJoinRide("{\"rideId\":" + id + ",\"registrationId\":\"" + omar + "\",\"status\":true}");
		settle();
		// The chat history is read from numbered keys, starting with messages0.
		chat().edit().putString("messages0", "Kiran:  hello").commit();
		openRide(id);
		final ListView conversation = (ListView) detail.findViewById(R.id.in);
		assertEquals("Kiran:  hello", conversation.getAdapter().getItem(0));

		EditText box = (EditText) detail.findViewById(R.id.etChatMessageBox);
		// An empty box sends nothing; the count stays at 1.
		detail.findViewById(R.id.ibSend).performClick();
		assertEquals(1, conversation.getAdapter().getCount());
		box.setText("on my way");
		detail.findViewById(R.id.ibSend).performClick();
		// A sent line is prefixed "Me:  ", added to the list, stored under the next numbered key
		// and cleared from the box.
		assertEquals("Me:  on my way", conversation.getAdapter().getItem(1));
		assertEquals("Me:  on my way", chat().getString("messages1", null));
		assertTrue(box.getText().toString().isEmpty());

		// The server relays the message to the ride's other members; Kiran's device is this one too.
		waitFor(() -> conversation.getAdapter().getCount() == 3);
		// The relayed copy is prefixed with the sender's first name instead of "Me".
		assertEquals("Omar:  on my way", conversation.getAdapter().getItem(2));
	}
}
