/*
 * Opens SearchResultActivity with search intents and checks the rides listed for rides created
 * through signedIn and ride. One test covers the action bar title and subtitle, recent places,
 * opening a ride, refresh, adding a ride and taking a new search from the add screen's result.
 * Another lets the rides arrive before the screen resumes, and a third checks the message shown
 * when nothing matches.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renleto.metershare.android.support.PlaceIdentifier;
import com.renleto.metershare.android.support.RecentPlacesManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchResultActivityTest extends AppTest {

	/**
	 * Builds a search from a fixed origin to the given destination; the time travels as a string
	 * and onlyFemale is 0.
	 */
	Intent search(String toId, String toName, long time) {
		return new Intent(app, SearchResultActivity.class).putExtra("fromId", "p-versova")
				.putExtra("fromRef", "ref-versova").putExtra("fromName", "Versova Jetty").putExtra("toId", toId)
				.putExtra("toRef", "ref-" + toId).putExtra("toName", toName).putExtra("onlyFemale", 0)
				.putExtra("time", "" + time);
	}

	@Test
	public void listsTheRidesAndOpensOne() throws Exception {
		long time = System.currentTimeMillis() + 3600000;
		String other = signedIn("Kiran", "male");
		long id = ride(other, "p-versova", "p-bandra-stn", time, 3, 0);
		signedIn("Omar", "male");
		// Searching ten minutes (600000 ms) after the ride's time still finds it.
		final SearchResultActivity results = open(SearchResultActivity.class, search("p-bandra-stn", "Bandra Station", time + 600000));
		waitFor(() -> results.getListAdapter() != null);
		assertEquals(1, results.getListAdapter().getCount());
		assertEquals("Versova Jetty", results.getActionBar().getTitle());
		assertEquals("to Bandra Station", results.getActionBar().getSubtitle());
		// The search records both places in recent places, destination first and then origin.
		List<PlaceIdentifier> recent = new RecentPlacesManager(app).getPlaces();
		assertEquals("Bandra Station", recent.get(0).name);
		assertEquals("Versova Jetty", recent.get(1).name);

		shadowOf(results.getListView()).performItemClick(0);
		assertEquals("" + id, shadowOf(results).getNextStartedActivity().getStringExtra("rideId"));

		// A second ride on the same route appears only after the refresh item reloads the list.
		ride(signedIn("Zoya", "male"), "p-versova", "p-bandra-stn", time, 2, 0);
		shadowOf(results).clickMenuItem(R.id.itemRefresh);
		waitFor(() -> results.getListAdapter().getCount() == 2);

		shadowOf(results).clickMenuItem(R.id.itemAddNewRide);
		Intent add = shadowOf(results).getNextStartedActivityForResult().intent;
		assertEquals(AddNewRideActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("p-versova", add.getStringExtra("fromId"));
		assertEquals("p-bandra-stn", add.getStringExtra("toId"));
		// The add screen gets the search's time string unchanged.
		assertEquals("" + (time + 600000), add.getStringExtra("time"));

		// The result intent is taken as a new search, here to a destination with no rides, so the
		// empty message shows and the subtitle changes.
		shadowOf(results).receiveResult(add, Activity.RESULT_OK, search("p-camden", "Camden Market", time));
		waitFor(() -> results.findViewById(R.id.tvNoRidesErrorMessage).getVisibility() == View.VISIBLE);
		assertEquals("to Camden Market", results.getActionBar().getSubtitle());
	}

	@Test
	public void ridesThatComeBeforeTheMenuAreShown() throws Exception {
		long time = System.currentTimeMillis() + 3600000;
		ride(signedIn("Kiran", "male"), "p-versova", "p-four-bungalows", time, 3, 0);
		signedIn("Omar", "male");
		// Only create and start run, so the rides can arrive before resume builds the options
		// menu; the resumed controller is then added to screens.
		ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class,
				search("p-four-bungalows", "Four Bungalows", time)).create().start();
		waitFor(() -> screen.get().getListAdapter() != null);
		assertEquals(1, screen.get().getListAdapter().getCount());
		screens.add(screen.resume());
	}

	@Test
	public void noRidesShowsTheMessage() throws Exception {
		signedIn("Omar", "male");
		final SearchResultActivity results = open(SearchResultActivity.class, search("p-camden", "Camden Market", System.currentTimeMillis()));
		waitFor(() -> results.findViewById(R.id.tvNoRidesErrorMessage).getVisibility() == View.VISIBLE);
	}
}
