/*
 * Fills HomeActivity's search form and checks the SearchResultActivity intent it sends. Places are
 * picked through pick, which plays the place picker's result back to the screen, and times through
 * pickTime. The tests cover a picked time in the past being moved to the next day, a second search
 * for the current time staying on today, the females-only row shown only to women, and the rows
 * shown for a missing pick and for no network.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;

public class SearchFragmentTest extends AppTest {

	/**
	 * The screen and the search form's root view, set by openHome for pick and the tests.
	 */
	HomeActivity home;
	View form;

	void openHome(String sex) throws Exception {
		signedIn("Mira", sex);
		home = open(HomeActivity.class, null);
		form = home.getFragmentManager().findFragmentById(R.id.searchFragment1).getView();
	}

	/**
	 * Clicks a place button, checks that the place picker was started for a result, and feeds back
	 * an intent with the id, "ref-" plus the id, and the name.
	 */
	void pick(int button, String id, String name) {
		form.findViewById(button).performClick();
		Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(DetailedPlaceSelectionActivity.class.getName(), picker.getComponent().getClassName());
		// The picker intent is also queued as a started activity; draining it leaves the search
		// intent as the next one the tests read.
		shadowOf(home).getNextStartedActivity();
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("id", id).putExtra("ref", "ref-" + id).putExtra("name", name));
	}

	@Test
	public void searchSendsThePickedPlacesAndAPastTimeAsTomorrow() throws Exception {
		openHome("female");
		// The females-only row is shown only when the signed-in user is female.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tableRowFemalesOnly).getVisibility());
		pick(R.id.butImageFrom, "p-andheri-stn", "Andheri Station");
		pick(R.id.butImageTo, "p-juhu-beach", "Juhu Beach");
		Calendar past = Calendar.getInstance();
		// Twenty minutes back, e.g. picking 10:10 at 10:30.
		past.add(Calendar.MINUTE, -20);
		pickTime(form.findViewById(R.id.butTime), past);
		form.findViewById(R.id.switchFemalesOnly).performClick();
		form.findViewById(R.id.butSearch).performClick();

		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("p-andheri-stn", search.getStringExtra("fromId"));
		assertEquals("ref-p-andheri-stn", search.getStringExtra("fromRef"));
		assertEquals("Andheri Station", search.getStringExtra("fromName"));
		assertEquals("p-juhu-beach", search.getStringExtra("toId"));
		assertEquals("Juhu Beach", search.getStringExtra("toName"));
		// Turning the switch on sends onlyFemale as 1.
		assertEquals(1, search.getIntExtra("onlyFemale", 0));
		long sent = Long.parseLong(search.getStringExtra("time"));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(sent);
		assertEquals(past.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(past.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
		// The hour and minute are kept but the time lies ahead, so the past time became the same
		// time tomorrow: 10:10 at 10:30 is sent as 10:10 the next day.
		assertTrue(sent > System.currentTimeMillis());
	}

	@Test
	public void aSecondSearchForNowStaysToday() throws Exception {
		noon();
		openHome("male");
		pick(R.id.butImageFrom, "p-andheri-stn", "Andheri Station");
		pick(R.id.butImageTo, "p-juhu-beach", "Juhu Beach");
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
		pickTime(form.findViewById(R.id.butTime), later);
		form.findViewById(R.id.butSearch).performClick();
		shadowOf(home).getNextStartedActivity();
		// After a search two hours ahead, picking the current time must not move it to tomorrow:
		// the sent time stays at or before now.
		pickTime(form.findViewById(R.id.butTime), Calendar.getInstance());
		form.findViewById(R.id.butSearch).performClick();
		assertTrue(Long.parseLong(shadowOf(home).getNextStartedActivity().getStringExtra("time")) <= System.currentTimeMillis());
	}

	@Test
	public void noPickOrNoNetworkShowTheirRows() throws Exception {
		openHome("male");
		assertEquals(View.GONE, form.findViewById(R.id.tableRowFemalesOnly).getVisibility());
		// Searching with no places picked shows the error-message row.
		form.findViewById(R.id.butSearch).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.trErrorMessage).getVisibility());
		pick(R.id.butImageFrom, "p-andheri-stn", "Andheri Station");
		pick(R.id.butImageTo, "p-juhu-beach", "Juhu Beach");
		// With no active network, the search must show the network row instead of starting a
		// search.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		form.findViewById(R.id.butSearch).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.trErrorMessage).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.trNetworkError).getVisibility());
		// Nothing was started, so no search intent is queued.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
