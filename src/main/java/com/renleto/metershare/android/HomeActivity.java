/*
 * Shows the home screen: profile details, a location status banner, and a card for the user's
 * current ride. On each resume, if the preferences mark the user as authenticated and hold a push
 * registration id, it shows the profile and search area. It then runs GetCurrentUserRides with
 * that id to load the ride from the network. A found ride fills the card and its id is saved as
 * SP_CURRENT_RIDE, which the push service compares against incoming chat messages. The location
 * listener is started and stopped with the activity's start and stop.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.renleto.metershare.android.support.HistoryLocationListener;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.util.JsonHelper;
import com.renleto.metershare.util.NetworkHelper;
import com.renleto.metershare.wrapper.ErrorWrapper;
import com.renleto.metershare.wrapper.RideShortWrapper;

import java.util.Calendar;

public class HomeActivity extends Activity {

	LinearLayout includeCurrentRide;
	HistoryLocationListener locationStatus;
	ProfilePictureView profilePic;
	String rideId;
	LinearLayout searchFragmentHolder;
	long currentRideId = 0;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		includeCurrentRide = (LinearLayout) findViewById(R.id.includeCurrentRide);
		searchFragmentHolder = (LinearLayout) findViewById(R.id.llSearchFragmentHolder);
		settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		final LinearLayout locationStatusMessage = (LinearLayout) findViewById(R.id.llLocationStatus);
		// The banner is hidden only for a fix that is not at (0, 0); a null location or one at
		// exactly latitude 0, longitude 0 shows it.
		this.locationStatus = new HistoryLocationListener(HomeActivity.this){
			@Override
			public void onLocationChanged(Location location) {
				if (location!=null && (location.getLongitude()!=0 || location.getLatitude()!=0)){
					locationStatusMessage.setVisibility(View.GONE);
				}else{
					locationStatusMessage.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_settings:
			Intent eIntent = new Intent(this, SettingsActivity.class);
			startActivity(eIntent);
			break;
		}	
		return super.onOptionsItemSelected(item);		
	}

	public void getStartedButton(View view){
		Intent iSearchFragment = new Intent(this, SearchFragment.class);
		startActivity(iSearchFragment);
	}

	public void userDataOnClick(View view){
		Intent userData = new Intent(this, LoginActivity.class);
		startActivity(userData);
	}

	public void registrationActivity(View view){
		Intent register = new Intent(this, LoginActivity.class);
		startActivity(register);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MyApplication.activityPaused in onPause.
		MyApplication.activityResumed();
		// The ride card starts hidden on every resume and is shown again only if the background
		// fetch returns a ride.
		includeCurrentRide.setVisibility(View.GONE);
		// Both checks are needed because the registration id is the key sent to the server to look
		// up the user's current ride.
		if(settings.getBoolean("isAuthenticated", false) && settings.getString("registrationId", null)!=null){
			System.out.println("isAuthenticated is true in settings");
			
			profilePic = (ProfilePictureView) findViewById(R.id.profilepic);
			profilePic.setProfileId(settings.getString("fbId", null));
			TextView tvFirstName = (TextView) findViewById(R.id.tvFirstName);
			tvFirstName.setText(settings.getString("firstName", null));
			TextView tvSecondName = (TextView) findViewById(R.id.tvSecondName);
			tvSecondName.setText(settings.getString("lastName", null));
			TextView tvAge = (TextView) findViewById(R.id.tvAge);
			TextView tvSex = (TextView) findViewById(R.id.tvSex);
			RelativeLayout userdata = (RelativeLayout) findViewById(R.id.layoutUserData);
			userdata.setVisibility(View.VISIBLE);
			searchFragmentHolder.setVisibility(View.VISIBLE);
			// A new task is started on each resume, so the ride card is refreshed every time the
			// screen returns to the front.
			new GetCurrentUserRides().execute(settings.getString("registrationId", null));
		}else{
			searchFragmentHolder.setVisibility(View.GONE);
			RelativeLayout userdata = (RelativeLayout) findViewById(R.id.layoutUserData);
			userdata.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.activityPaused();// On Pause notify the Application
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
		// The listener is started in onStart and stopped here, so location updates run only while
		// the activity is started.
		this.locationStatus.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.locationStatus.onStart();
	}

	public void onCurrentRideClick(View view){
		Intent iCurrentRide = new Intent (this, RideDetailActivity.class);
		// rideId is set only after a fetch has found a ride; before that this extra is null.
		iCurrentRide.putExtra("rideId", rideId);
		startActivity(iCurrentRide);
	}

	/**
	 * Runs the current-ride request off the main thread. Progress and error views are changed in
	 * onPreExecute and onPostExecute, which run on the UI thread.
	 */
	private class GetCurrentUserRides extends AsyncTask<String, Void, String> {
		ProgressBar currentRideCall;

		@Override
		protected void onPreExecute() {
			currentRideCall = (ProgressBar)findViewById(R.id.pbCurrentRideCall);
			currentRideCall.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the registration id; onPostExecute treats a null result as a network
			// failure.
			return NetworkHelper.getUserCurrentRide(params[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			currentRideCall.setVisibility(View.GONE);
			LinearLayout llNetworkError = (LinearLayout)findViewById(R.id.llNetworkError);
			// The error banner is cleared first so that a failure from an earlier resume does not
			// stay on screen after a successful fetch.
			llNetworkError.setVisibility(View.GONE);
			if(result == null){
				llNetworkError.setVisibility(View.VISIBLE);
			}
			else{
				ErrorWrapper ew = JsonHelper.convertToErrorWrapperObject(result);

				// No error message means the result holds the current ride
				if (ew == null || ew.getMessage() == null){
					System.out.println(result.toString());
					RideShortWrapper ride = JsonHelper.convertToRideShortWrapperObject(result);
					// The same response is parsed twice. When it also parses as an error wrapper
					// with no message, its id is taken as the current ride id.
					if (ew != null){
						currentRideId = ew.getId();
					}
					if (ride!=null){
						rideId = ride.getId() + "";
						includeCurrentRide.setVisibility(View.VISIBLE);
						TextView textFromAddress = (TextView) findViewById(R.id.textFromAddress);
						TextView textAvailability = (TextView) findViewById(R.id.textAvailability);
						TextView textTo = (TextView) findViewById(R.id.textToAddress);
						TextView textTimeValue = (TextView) findViewById(R.id.textTimeValue);
						TextView textInterval = (TextView) findViewById(R.id.textInterval);
						TextView tvVehicleType = (TextView)findViewById(R.id.tvVehicleType);
						if (textFromAddress!=null){
							textFromAddress.setText(ride.getFromAddress());
						}
						if ((textAvailability)!=null){
							textAvailability.setText(ride.getSeatsAvailable()+"");
						}
						if (textTo!=null){
							textTo.setText(ride.getToAddress() + "");
						}
						if (textTimeValue!=null){
							// The ride time is epoch milliseconds shown as 24-hour local time.
							// Minutes are padded to two digits but hours are not: 9:05 shows as
							// "9:05" and 14:30 as "14:30".
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(ride.getTime());
							int min = c.get(Calendar.MINUTE);
							int hour = c.get(Calendar.HOUR_OF_DAY);
							String timeValue = "";
							if (min<10){
								timeValue = hour + ":" + "0" + min;
							}
							else{
								timeValue = hour + ":" + min;
							}
							textTimeValue.setText(timeValue);
						}
						if (textInterval!=null){
							textInterval.setText(ride.getInterval() + " minutes");
						}
						// The value "autorickshaw", in any letter case, is shortened to "Auto" for
						// display; other vehicle types are shown as received.
						if (ride.getVehicleType().equalsIgnoreCase("autorickshaw")){
							tvVehicleType.setText("Auto");
						}
						else{
							tvVehicleType.setText(ride.getVehicleType());
						}
						SharedPreferences.Editor editor = settings.edit();
						// This stored id is what GCMIntentService.onMessage checks, so chat
						// messages for this ride are accepted from now on.
						editor.putLong(GlobalVariables.SP_CURRENT_RIDE, ride.getId());
						editor.commit();
					}
				}
				currentRideCall.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}
	}
}
