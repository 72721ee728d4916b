/*
 * Offers Google Places autocomplete suggestions near the device as two-line rows. An embedded
 * HistoryLocationListener keeps the latest fix in location and, by reverse geocoding, a lower-case
 * country code. The Filter queries Places with the typed text biased to that point, turns each
 * prediction into a TwoLineAddress and swaps the results into myAddresses on the UI thread. Until
 * the listener's onStart connects its client no fix arrives, location stays null and every filter
 * pass yields no suggestions.
 */
package com.renleto.metershare.android.support;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleto.metershare.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.minolix.googleapi.GooglePlaces;
import org.minolix.googleapi.model.autocomplete.AutocompleteWrapper;
import org.minolix.googleapi.model.autocomplete.Predictions;
import org.minolix.googleapi.query.AutocompleteQuery;

public class PlacesAutocompleteAdapter extends ArrayAdapter<TwoLineAddress>
		implements Filterable {

	public HistoryLocationListener historyLocationListener;
	int viewId;
	ViewHolder holder;
	/**
	 * This is optional; when set, it is shown while a query runs and hidden once results are
	 * published.
	 */
	ProgressBar progressBar;
	/**
	 * Empty until publishResults sets the first matches.
	 */
	private ArrayList<TwoLineAddress> myAddresses = new ArrayList<TwoLineAddress>();
	Location location;
	final Object locationLock=new Object();
	/**
	 * Lower-case country code of the last geocoded fix, or null when geocoding failed; when set,
	 * it limits queries to that country.
	 */
	String countryCode;

	public PlacesAutocompleteAdapter(Activity c, int textViewResourceId) {
		super(c, textViewResourceId);
		viewId = textViewResourceId;
		initialiseHistoryLocationListener(c);
	}

	public PlacesAutocompleteAdapter(Activity c, int textViewResourceId,
			ProgressBar progress) {
		super(c, textViewResourceId);
		viewId = textViewResourceId;
		progressBar = progress;
		initialiseHistoryLocationListener(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.places_autocomplete_row,
					null);
			// The holder is tagged onto the new row so later recycles skip the findViewById
			// lookups.
			holder = new ViewHolder();
			holder.firstLine = (TextView) convertView
					.findViewById(R.id.FirstLine);
			holder.secondLine = (TextView) convertView
					.findViewById(R.id.SecondLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.firstLine.setText(myAddresses.get(position).firstLine);
		holder.secondLine.setText(myAddresses.get(position).secondLine);
		holder.id=myAddresses.get(position).id;
		holder.ref=myAddresses.get(position).ref;

		return convertView;
	}

	@Override
	public int getCount() {
		// Count and items come from myAddresses, not from the ArrayAdapter's own list.
		return myAddresses.size();
	}

	@Override
	public TwoLineAddress getItem(int position) {
		return myAddresses.get(position);
	}

	@Override
	public Filter getFilter() {
		// This overrides the filter function with our own custom function to
		// perform filtering based on what we want.
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<TwoLineAddress> localData = new ArrayList<TwoLineAddress>();
				FilterResults filterResult = new FilterResults();
				// performFiltering runs on the Filter's worker thread, so the progress bar is
				// shown through runOnUiThread and the network query may block here.
				if (constraint != null && location != null) {
					Activity activity = (Activity) getContext();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressBar != null)
								progressBar.setVisibility(View.VISIBLE);
						}
					});
					GooglePlaces gp = new GooglePlaces(
							"YOUR_GOOGLE_PLACES_API_KEY");
					try {
						AutocompleteWrapper acw;
						System.out.println(location.getLatitude() + " "
									+ location.getLongitude());
						// With a known country, the components value country:xx restricts
						// predictions to it; otherwise only the radius of 2000 around the fix
						// biases them.
						if (countryCode != null) {
							acw = gp.query(new AutocompleteQuery(constraint
									.toString()).setLatitude(
													location.getLatitude())
											.setLongitude(
													location.getLongitude())
											.setRadius(2000).setComponents(
													"country:" + countryCode));
						} else {
							acw = gp.query(new AutocompleteQuery(constraint
									.toString()).setLatitude(location.getLatitude())
											.setLongitude(
													location.getLongitude())
											.setRadius(2000));
						}

						List<Predictions> list = acw.getPredictions();
						// Predictions whose first term is null are dropped. A missing or null second
						// term becomes an empty second line.
						for (Predictions p : list) {
							String firstLine;
							if (p.getTerms().get(0).getValue() != null) {
								firstLine = p.getTerms().get(0).getValue();
								if (p.getTerms().size() < 2 || p.getTerms().get(1).getValue() == null) {
									localData.add(new TwoLineAddress(firstLine,
											"", p.getId() ,p.getReference()));
								} else {
									localData.add(new TwoLineAddress(firstLine,
											p.getTerms().get(1).getValue(),
											p.getId() ,p.getReference()));
								}
							}
						}
						filterResult.values = localData;
						filterResult.count = localData.size();
					} catch (IOException e) {
						System.out.println("IOException in FilterResults.");
						// On IOException the result becomes null, which publishResults handles the
						// same way as no matches.
						filterResult = null;
					}
				}

				// A null constraint or no location yet returns empty results with count 0.
				return filterResult;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only a non-empty result replaces myAddresses; an empty or null one invalidates
				// the list but leaves the old suggestions in place.
				if (results != null && results.count > 0) {
					myAddresses = (ArrayList<TwoLineAddress>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			}
		};
		return filter;
	}
	
	/**
	 * Replaces any previous listener; onLocationChanged runs for every fix, and also once on
	 * connect with the last known or stored fix.
	 */
	public synchronized void initialiseHistoryLocationListener(final Activity activity) {
		historyLocationListener = new HistoryLocationListener(activity) {
			@Override
			public void onLocationChanged(
					Location loc) {
				synchronized (locationLock) {
					location=loc;
				}
				System.out.println("Lat:"+loc.getLatitude()+" Lon:"+loc.getLongitude());
				// Stored so that the next connect without a live fix can start from this point.
				saveLocationToHistory(loc);
				Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
				try {
					Address address = geocoder.getFromLocation(
							loc.getLatitude(), loc.getLongitude(), 1).get(0);
					// Any failure, such as no address returned or no country code, lands in the
					// catch and clears countryCode, so queries run unrestricted.
					countryCode = address.getCountryCode().toLowerCase();
				} catch (Exception e) {
					countryCode = null;
				}
			}
		};
	}
}
