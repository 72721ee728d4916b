/*
 * Tests the place picker. openPicker seeds six recent places and a GPS fix, then opens the
 * activity. The tests check the markers placed by a map tap and the choice made through an info
 * window, the order of the recent list and the result of tapping it, and that finishing without a
 * choice returns no id.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renleto.metershare.android.support.RecentPlacesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailedPlaceSelectionActivityTest extends AppTest {

	ActivityController<DetailedPlaceSelectionActivity> openPicker() {
		// Starts from empty user preferences so that nothing from an earlier test carries over.
		user().edit().clear().commit();
		RecentPlacesManager recent = new RecentPlacesManager(app);
		// Six places are added but the list shows five, so the oldest, "Place 1", does not appear.
		for (int i = 1; i <= 6; i++) {
			recent.addPlace("id" + i, "ref" + i, "Place " + i);
		}
		// Stored here so that the activity's own RecentPlacesManager reads these places.
		recent.commit();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(19.1146857);
		here.setLongitude(72.8310232);
		// The simulated fix gives the picker a current position; its marker, titled "Here", comes
		// first.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		return Robolectric.buildActivity(DetailedPlaceSelectionActivity.class).setup();
	}

	@Test
	public void aTapOnTheMapMarksNearbyPlacesAndItsInfoWindowReturnsOne() throws Exception {
		DetailedPlaceSelectionActivity picker = openPicker().get();
		final GoogleMap map = ((MapFragment) picker.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("Here", map.getMarkers().get(0).getTitle());
		// Tapping the map searches for places near that point and adds a marker for each one.
		map.tapMap(new LatLng(19.1146857, 72.8310232));
		// The "Here" marker plus two nearby results makes three.
		waitFor(() -> map.getMarkers().size() == 3);
		Marker dnNagar = map.getMarkers().get(1);
		assertEquals("DN Nagar", dnNagar.getTitle());
		// Tapping a marker's info window picks its place. The picker finishes with that place's id
		// and ref and records it as the newest recent place.
		map.tapInfoWindow(dnNagar);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("p-dn-nagar", shadowOf(picker).getResultIntent().getStringExtra("id"));
		assertEquals("ref-dn-nagar", shadowOf(picker).getResultIntent().getStringExtra("ref"));
		assertEquals("DN Nagar", new RecentPlacesManager(app).getPlaces().get(0).name);
	}

	@Test
	public void recentPlacesAreListedNewestFirstAndATapReturnsOne() {
		DetailedPlaceSelectionActivity picker = openPicker().get();
		ListView list = (ListView) picker.findViewById(R.id.lvRecentPlaces);
		// The list shows five places, newest first: item 0 is "Place 6" and item 4 is "Place 2".
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Place 6", list.getAdapter().getItem(0));
		assertEquals("Place 2", list.getAdapter().getItem(4));
		// Position 2 is "Place 4", counting 6, 5, 4, so the tap returns id4.
		shadowOf(list).performItemClick(2);
		assertEquals("id4", shadowOf(picker).getResultIntent().getStringExtra("id"));
		assertEquals("Place 4", shadowOf(picker).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void backReturnsNoPlace() {
		DetailedPlaceSelectionActivity picker = openPicker().get();
		// Back calls finish(); Robolectric's onBackPressed skips the activity's own finish()
		picker.finish();
		// A plain finish still reports RESULT_OK, so a caller detects "no place" by the missing id
		// extra, not by the result code.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertFalse(shadowOf(picker).getResultIntent().hasExtra("id"));
	}
}
