/*
 * Lets the user choose a place, either from a list of recently used places or from a map. Tapping
 * the map searches nearby places around that point and drops markers for them; tapping a marker's
 * info window picks that place. Every pick is recorded through RecentPlacesManager, kept in id,
 * ref and name, and returned to the caller as extras by finish(). A location listener marks the
 * device's position and centres the map on the first fix.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renleto.metershare.android.support.HistoryLocationListener;
import com.renleto.metershare.android.support.PlaceIdentifier;
import com.renleto.metershare.android.support.RecentPlacesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.minolix.googleapi.GooglePlaces;
import org.minolix.googleapi.model.nearby.NearbyWrapper;
import org.minolix.googleapi.model.nearby.Results;
import org.minolix.googleapi.query.NearbyQuery;

public class DetailedPlaceSelectionActivity extends Activity {
	/**
	 * Client used by GetNearbyCall for nearby searches.
	 */
	GooglePlaces gp = new GooglePlaces("YOUR_GOOGLE_PLACES_API_KEY");
	GoogleMap map;
	HistoryLocationListener historyLocationListener;
	RecentPlacesManager rpm;
	Marker myLocationMarker;
	/**
	 * Maps each marker id to the nearby result it represents; the location marker has no entry.
	 */
	Hashtable<String, Results> markerToResult;
	/**
	 * The chosen place; these stay null until a pick, and finish() adds extras only when id is
	 * set.
	 */
	String id, ref, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailed_place_selection);

		historyLocationListener = new HistoryLocationListener(this){
			public void onLocationChanged(Location location) {
				if(location!= null && map != null){
					// The first fix adds the "Here" marker, centres at zoom 15 and saves the
					// location to history; later fixes only move the marker.
					if(myLocationMarker == null){
						myLocationMarker = map.addMarker(
								new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("Here"));
						map.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(location.getLatitude(), location.getLongitude()), 15));

						historyLocationListener.saveLocationToHistory(location);
					}
					else myLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			}
		};

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Initial camera at a fixed point at zoom 10, used until a location fix arrives.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(18.9647, 72.8258), 10));
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				//GetNearestPlaces call
				new GetNearbyCall().execute(point.latitude, point.longitude);
			}
		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// A marker without a result, such as "Here", triggers a nearby search at its
				// position instead of a pick.
				Results r = markerToResult.get(marker.getId());
				if(r != null){
					rpm.addPlace(r.getId(), r.getReference(), r.getName());
					rpm.commit();

					id = r.getId();
					ref = r.getReference();
					name = r.getName();
					finish();
				}
				else
					new GetNearbyCall().execute(marker.getPosition().latitude, marker.getPosition().longitude);
			}
		});

		markerToResult = new Hashtable<String, Results>();
		ListView lvRecentPlaces = (ListView) findViewById(R.id.lvRecentPlaces);
		rpm = new RecentPlacesManager(this);
		final ArrayList<PlaceIdentifier> list = rpm.getPlaces();
		// The list is filled only when recent places exist; names are stored by position so a
		// clicked row indexes the same list.
		if(list.size() > 0){
			String[] names = new String[list.size()];
			for(int i = 0; i < list.size(); i++){
				names[i] = list.get(i).name;
			}
			lvRecentPlaces.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, names));
			lvRecentPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					PlaceIdentifier pi = list.get(position);
					// The picked recent place is recorded again through addPlace and commit, as on
					// the map path.
					rpm.addPlace(pi.id, pi.ref, pi.name);
					rpm.commit();

					DetailedPlaceSelectionActivity.this.id = pi.id;
					DetailedPlaceSelectionActivity.this.ref = pi.ref;
					DetailedPlaceSelectionActivity.this.name = pi.name;
					finish();
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
	}

	protected void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}

	@Override
	public void onStart() {
		super.onStart();
		//Connect the historyLocationListener
		historyLocationListener.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
		//Disconnecting the historyLocationListener
		historyLocationListener.onStop();
	}

	/**
	 * Always returns RESULT_OK, including on Back with no pick, so callers check for the "id"
	 * extra.
	 */
	public void finish(){
		Intent data = new Intent();
		if(id != null){
			data.putExtra("id", id);
			data.putExtra("ref", ref);
			data.putExtra("name", name);
		}
		setResult(RESULT_OK, data);
		super.finish();
	}

	private class GetNearbyCall extends AsyncTask<Double, Void, Void>{

		@Override
		protected Void doInBackground(Double... params) {
			try{
				// Searches within 300 metres of the point; the loop caps markers at seven, so 10
				// results give 7 markers and 4 give 4.
				NearbyWrapper nw = gp.query(new NearbyQuery(params[0], params[1]).setRadius(300));
				// Show at most seven nearby places
				for(int i = 0; i < (nw.getResults().size() > 7? 7 : nw.getResults().size()); i++){
					final Results result = nw.getResults().get(i);
					// Markers must be added on the UI thread; the result is registered under the
					// new marker's id so info-window clicks can find it.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Marker m = map.addMarker(new MarkerOptions().position(new LatLng(result.getGeometry().getLocation().getLat(), 
									result.getGeometry().getLocation().getLng())).title(result.getName()));
							markerToResult.put(m.getId(), result);
						}						
					});
				}
			}
			catch(IOException e){
				// On failure nothing is added to the map and only a console line is printed.
				System.out.println("IOException in GetNearbyCall, AsyncTask");
			}

			return null;
		}

	}

}
