/*
 * Types into the origin field of HomeActivity's search form and checks the suggestions its
 * PlacesAutocompleteAdapter returns around a location stored in the user preferences. It checks
 * the first and second line of a row, the place id and reference kept in the row's ViewHolder tag,
 * and that choosing a row copies the id and name into the form.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.renleto.metershare.android.support.PlacesAutocompleteAdapter;
import com.renleto.metershare.android.support.ViewHolder;

import org.junit.Test;

public class PlacesAutocompleteTest extends AppTest {

	@Test
	public void typingSuggestsPlacesNearTheStoredLocation() throws Exception {
		signedIn("Mira", "male");
		// No fix comes: the location stored by an earlier run is used.
		user().edit().putFloat("latitude", 19.1146857f).putFloat("longitude", 72.8310232f).commit();
		HomeActivity home = open(HomeActivity.class, null);
		SearchFragment form = (SearchFragment) home.getFragmentManager().findFragmentById(R.id.searchFragment1);
		AutoCompleteTextView from = (AutoCompleteTextView) form.getView().findViewById(R.id.actvFrom);
		final PlacesAutocompleteAdapter adapter = form.pacaFrom;
		from.requestFocus();
		from.setText("zzz");
		// A query that matches nothing must empty the adapter before the next query is checked.
		waitFor(() -> adapter.getCount() == 0);
		from.setText("nagar");
		waitFor(() -> adapter.getCount() == 2);
		View row = adapter.getView(0, null, null);
		// Each row carries a ViewHolder tag holding the place id and reference that the item-click
		// listener reads.
		ViewHolder holder = (ViewHolder) row.getTag();
		assertEquals("DN Nagar", ((TextView) row.findViewById(R.id.FirstLine)).getText().toString());
		assertEquals("Andheri West", ((TextView) row.findViewById(R.id.SecondLine)).getText().toString());
		assertEquals("p-dn-nagar", holder.id);
		assertEquals("ref-dn-nagar", holder.ref);

		// Calling the listener directly, with no parent view, is enough: the form takes the id and
		// name from the row itself.
		from.getOnItemClickListener().onItemClick(null, row, 0, 0);
		assertEquals("p-dn-nagar", form.fromId);
		assertEquals("DN Nagar", form.fromName);

		// A place named by one term alone
		from.setText("andheri");
		waitFor(() -> adapter.getCount() == 5);
		row = adapter.getView(2, null, null);
		assertEquals("Andheri", ((TextView) row.findViewById(R.id.FirstLine)).getText().toString());
		// With a single term the second line stays empty rather than repeating the name.
		assertEquals("", ((TextView) row.findViewById(R.id.SecondLine)).getText().toString());
	}
}
