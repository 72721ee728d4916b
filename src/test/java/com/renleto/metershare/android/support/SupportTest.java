/*
 * Checks three support classes without a server: a FellowTravellersAdapter row's name, age and
 * sex; UserDetailWrapper equality, which decides list membership by registration id; and
 * RecentPlacesManager, which keeps at most five places, newest first and without repeats.
 */
package com.renleto.metershare.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renleto.metershare.android.R;
import com.renleto.metershare.wrapper.UserDetailWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	/**
	 * Robolectric's application context, shared by the adapter and the recent-places managers.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fellowTravellersShowNameAgeAndSex() {
		UserDetailWrapper asha = new UserDetailWrapper("gcm-1");
		asha.setFirstName("Asha");
		asha.setLastName("Rao");
		asha.setAge(31);
		asha.setSex("female");
		View row = new FellowTravellersAdapter(context, R.layout.fellow_traveller_row, Arrays.asList(asha))
				.getView(0, null, null);
		assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.tvFullName)).getText().toString());
		// The age is shown with a trailing space.
		assertEquals("31 ", ((TextView) row.findViewById(R.id.tvAge)).getText().toString());
		assertEquals("female", ((TextView) row.findViewById(R.id.tvSex)).getText().toString());
	}

	@Test
	public void membershipGoesByRegistrationId() {
		UserDetailWrapper member = new UserDetailWrapper("gcm-1");
		member.setFirstName("Asha");
		List<UserDetailWrapper> members = Arrays.asList(member);
		// contains uses equals: the same registration id matches although only the member has a
		// first name, while another id or a null id does not.
		assertTrue(members.contains(new UserDetailWrapper("gcm-1")));
		assertFalse(members.contains(new UserDetailWrapper("gcm-2")));
		assertFalse(members.contains(new UserDetailWrapper(null)));
	}

	@Test
	public void recentPlacesKeepTheNewestFiveWithoutRepeats() {
		RecentPlacesManager recent = new RecentPlacesManager(context);
		for (int i = 1; i <= 7; i++) {
			recent.addPlace("id" + i, "ref" + i, "Place " + i);
		}
		// After seven adds only id7 to id3 remain; adding id4 again moves it to the front instead
		// of repeating it: id4, id7, id6, id5, id3.
		recent.addPlace("id4", "ref4", "Place 4");
		// commit stores the list, so a new manager reads the same five places.
		recent.commit();
		List<PlaceIdentifier> places = new RecentPlacesManager(context).getPlaces();
		assertEquals(5, places.size());
		assertEquals("id4", places.get(0).id);
		assertEquals("id7", places.get(1).id);
		assertEquals("id3", places.get(4).id);
		recent.addPlace(null, null, null);
		// Two null places leave one null entry in front of id4, so null ids count as repeats too;
		// the same manager sees them without a commit.
		recent.addPlace(null, null, null);
		places = recent.getPlaces();
		assertEquals(null, places.get(0).id);
		assertEquals("id4", places.get(1).id);
	}
}
