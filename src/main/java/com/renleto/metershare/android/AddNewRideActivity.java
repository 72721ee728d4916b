/*
 * Collects a ride offer (origin and destination places, departure time, waiting interval, free
 * seats, vehicle type and an optional women-only flag) and submits it to the server. Places come
 * from the autocomplete fields or from DetailedPlaceSelectionActivity through onActivityResult.
 * Each autocomplete pick or women-only toggle is pushed to the launching activity's result by
 * updateBackSendData. addRideOnClick builds a Ride, serialises it to JSON and hands it to the
 * CreateRide background task, whose reply either opens the ride details screen or reveals one of
 * the error rows. The departure time starts from the millisecond string in the "time" intent
 * extra.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TimePicker;

import com.renleto.metershare.android.support.PlacesAutocompleteAdapter;
import com.renleto.metershare.android.support.RecentPlacesManager;
import com.renleto.metershare.android.support.ViewHolder;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.model.Ride;
import com.renleto.metershare.model.User;
import com.renleto.metershare.util.JsonHelper;
import com.renleto.metershare.util.NetworkHelper;
import com.renleto.metershare.wrapper.ErrorWrapper;

import java.util.Calendar;

public class AddNewRideActivity extends Activity {

	AutoCompleteTextView actvTo;
	AutoCompleteTextView actvFrom;

	PlacesAutocompleteAdapter pacaFrom;
	PlacesAutocompleteAdapter pacaTo;

	Button butTime;
	/**
	 * Hour (0–23) and minute shown on the time button; seeded from the incoming time and
	 * overwritten by the time picker.
	 */
	int hour, min;
	Switch switchFemalesOnly;
	TableRow timeError;
	/**
	 * Holds the date of the incoming ride time; addRideOnClick keeps that date and replaces only
	 * the clock fields.
	 */
	Calendar calendar;
	
	/**
	 * Raw text of the chosen free-seat item, parsed to an int only when the ride is submitted.
	 */
	String freeSeat;
	/**
	 * Ride time in epoch milliseconds as a decimal string; read from the "time" extra and
	 * rewritten by addRideOnClick before sending.
	 */
	String timeString;

	/**
	 * Place id, reference and display name for each end of the ride; addRideOnClick proceeds only
	 * when both ids are non-null.
	 */
	String fromId, toId;
	String fromRef, toRef;
	String fromName, toName;
	String vehicleTypes;
	/**
	 * 1 when the women-only switch is on, 0 otherwise; keeps the extra's value (or 0) until the
	 * switch is toggled.
	 */
	int onlyFemale;
	String Sinterval;
	/**
	 * Waiting interval taken as the leading number of the chosen spinner text.
	 */
	long interval;
	/**
	 * Request codes that tell onActivityResult which end of the ride a picker result belongs to.
	 */
	static final int FROM_SEND_CODE = 1;
	static final int TO_SEND_CODE = 2;
	/**
	 * Error rows are hidden in onCreate and shown selectively by addRideOnClick and
	 * CreateRide.onPostExecute.
	 */
	TableRow networkError;
	TableRow createRideError;
	TableRow placesIDError;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each field gets its own adapter; the adapters' history location listeners are started
		// and stopped in onStart and onStop.
		this.pacaFrom = new PlacesAutocompleteAdapter(this, R.layout.places_autocomplete_row);
		this.pacaTo = new PlacesAutocompleteAdapter(this, R.layout.places_autocomplete_row);

		setContentView(R.layout.activity_add_new_ride);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		actvFrom = (AutoCompleteTextView) findViewById(R.id.actvFrom);
		actvFrom.setAdapter(pacaFrom);
		actvFrom.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The row's tag is a ViewHolder carrying the suggestion's place id and reference;
				// its first text line becomes the display name.
				ViewHolder vh=(ViewHolder) view.getTag();
				fromId=vh.id;
				fromRef=vh.ref;
				fromName=vh.firstLine.getText().toString();
				// Pushes the new selection into the activity result and the recent-places list
				// immediately.
				updateBackSendData();
			}
		});

		switchFemalesOnly = (Switch) findViewById(R.id.switchFemalesOnly);
		switchFemalesOnly.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					onlyFemale=1;
				}
				else
				{
					onlyFemale=0;
				}
				updateBackSendData();
			}
		});

		actvTo = (AutoCompleteTextView) findViewById(R.id.actvTo);
		actvTo.setAdapter(pacaTo);
		actvTo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				ViewHolder vh=(ViewHolder) view.getTag();
				toId=vh.id;
				toRef=vh.ref;
				toName=vh.firstLine.getText().toString();
				updateBackSendData();
			}
		});

		// Spinner for waiting time interval

		final Spinner waitingTimeInterval = (Spinner) findViewById(R.id.spinnerWaitingTimeInterval);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.waiting_time_intervals, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		waitingTimeInterval.setAdapter(adapter);
		waitingTimeInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Sinterval = (String) parent.getItemAtPosition(pos);
				System.out.println("Item Spinner: " + Sinterval);
				// Takes the text before the first space as the number, so an item such as "15 min"
				// gives 15; an item not starting with digits makes parseInt throw.
				interval = Integer.parseInt(Sinterval.split(" ")[0]);

			}
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// Spinner for free seat

		final Spinner freeSeats = (Spinner) findViewById(R.id.spinnerFreeSeats);
		// Create an ArrayAdapter using the string array and a default spinner layout
		adapter = ArrayAdapter.createFromResource(this,
				R.array.free_seats, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		freeSeats.setAdapter(adapter);
		freeSeats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				freeSeat = (String) parent.getItemAtPosition(pos);
				System.out.println("Item Spinner: " + freeSeat);
			}
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});


		// Spinner for vehicle type

		final Spinner vehicleType = (Spinner) findViewById(R.id.spinnerVehicleType);
		// Create an ArrayAdapter using the string array and a default spinner layout
		adapter = ArrayAdapter.createFromResource(this,
				R.array.vehicle_type, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		vehicleType.setAdapter(adapter);
		vehicleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				vehicleTypes = (String) parent.getItemAtPosition(pos);
				System.out.println("Item Spinner: " + vehicleTypes);
			}
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// Extras prefill both places, the time and the women-only flag; onResume copies the names
		// into the text fields.
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			fromId = extras.getString("fromId");
			fromRef = extras.getString("fromRef");
			fromName = extras.getString("fromName");
			toId = extras.getString("toId");
			toRef = extras.getString("toRef");
			toName = extras.getString("toName");            	
			timeString = extras.getString("time");
			onlyFemale= extras.getInt("onlyFemale");
		}

		butTime = (Button) findViewById(R.id.butTime);
		// Start from the ride time passed in
		calendar = Calendar.getInstance();
		// Requires the "time" extra as epoch milliseconds; the calendar supplies the date that the
		// submitted ride keeps.
		calendar.setTimeInMillis(Long.parseLong(timeString));
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
		// Pads minutes to two digits, so 9 h 5 min shows "9:05"; the hour is not padded.
		if(min <10){
			butTime.setText(hour+":0"+min);
		}
		else{
			butTime.setText(hour+":"+min);
		}




		TableRow trFemalesOnly = (TableRow) findViewById(R.id.tableRowFemalesOnly);
		SharedPreferences settings =  getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		// The women-only row is made visible only when the stored sex is "female"; an unset value
		// defaults to "male".
		String sex= settings.getString("sex", "male");
		if(sex.equals("female"))
			trFemalesOnly.setVisibility(View.VISIBLE);

		networkError=(TableRow) this.findViewById(R.id.trNetworkError);
		networkError.setVisibility(View.GONE);

		createRideError=(TableRow) this.findViewById(R.id.trCreateRideError);
		createRideError.setVisibility(View.GONE);

		timeError=(TableRow) this.findViewById(R.id.trTimeError);
		timeError.setVisibility(View.GONE);

		placesIDError=(TableRow) this.findViewById(R.id.trPlacesIdError);
		placesIDError.setVisibility(View.GONE);
	}

	protected void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		// Moving focus to a dummy view keeps focus off the autocomplete fields when the screen
		// resumes.
		findViewById(R.id.dummyfocus).setFocusable(true);
		findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);
		findViewById(R.id.dummyfocus).requestFocus();
		// Android delivers onActivityResult before onResume, so a place just picked on the map
		// screen shows here too.
		actvFrom.setText(fromName);
		actvTo.setText(toName);
	}

	public void onPause() { super.onPause(); MyApplication.activityPaused(); 
	}

	@Override
	public void onStart() {
		super.onStart();
		//Connect the historyLocationListener
		pacaFrom.historyLocationListener.onStart();
		pacaTo.historyLocationListener.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
		//Disconnecting the historyLocationListener
		pacaFrom.historyLocationListener.onStop();
		pacaTo.historyLocationListener.onStop();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_search, menu);
		return true;
	}

	public void timePickerOnClick(View view){
		// Opens in 24-hour mode at the current hour and minute; on confirm it pads the label the
		// same way and stores the values, leaving the date untouched.
		TimePickerDialog tpd = new TimePickerDialog(AddNewRideActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if(minute <10){
					butTime.setText(hourOfDay+":0"+minute);
				}
				else{
					butTime.setText(hourOfDay+":"+minute);
				}
				hour=hourOfDay;
				min=minute;
			}
		},hour,min,true);
		tpd.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DetailedPlaceSelectionActivity returns RESULT_OK even when nothing was chosen, so only
		// the presence of the "id" extra marks a real selection.
		if (resultCode == RESULT_OK && requestCode == FROM_SEND_CODE) {
			if (data.hasExtra("id")){
				fromId=data.getExtras().getString("id");
				fromRef=data.getExtras().getString("ref");
				fromName=data.getExtras().getString("name");
				actvFrom.setText(fromName);
			}
		} else if(resultCode == RESULT_OK && requestCode == TO_SEND_CODE){
			if (data.hasExtra("id")){
				toId=data.getExtras().getString("id");
				toRef=data.getExtras().getString("ref");
				toName=data.getExtras().getString("name");
				actvTo.setText(toName);
			}
		} else{
			Log.v("onActivityResult", "RESULT_OK failed");
		}
	}

	public void addRideOnClick(View view){
		// Both place ids are required; otherwise only the places-id error row is shown and nothing
		// is sent.
		if(fromId!=null && toId!=null){
			placesIDError.setVisibility(View.GONE);
			Ride r = new Ride();
			r.setFromId(fromId);
			r.setToId(toId);
			r.setFromRef(fromRef);
			r.setToRef(toRef);

			// The free-seat spinner's item text must be a plain integer.
			r.setSeatsAvailable(Integer.parseInt(freeSeat));

			r.setVehicleType(vehicleTypes);



			r.setInterval(interval);
			r.setOnlyFemale(onlyFemale);

			// The date stays the one from the incoming time; only hour and minute are replaced and
			// seconds and milliseconds zeroed so the value is whole minutes.
			long currentTime = System.currentTimeMillis();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, min);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			System.out.println("AddNewRide time="+calendar.toString());

			// A time more than ten minutes in the past means the same time tomorrow
			if(currentTime-(60000*10)>calendar.getTimeInMillis()){
				// timeString is kept equal to the ride's time because CreateRide also receives it
				// separately for the search call.
				timeString = (calendar.getTimeInMillis() + (24*60*60*1000)) + "";

				r.setTime(calendar.getTimeInMillis() + (24*60*60*1000));
			}
			else{
				r.setTime(calendar.getTimeInMillis());
				timeString=calendar.getTimeInMillis()+"";
			}
			
			SharedPreferences settings =  getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);

			// The ride carries one user holding only this device's stored registration id, or null
			// if none is stored.
			User u = new User();
			u.setRegistrationId(settings.getString("registrationId", null));

			r.getUsers().add(u); 

			String rideJson=JsonHelper.ConvertToJson(r);
			// CreateRide.doInBackground reads these by index: 0 ride JSON, 1–4 from/to ids and
			// refs, 5 time, 6 onlyFemale as text, 7 sex.
			new CreateRide().execute(rideJson, fromId, fromRef, toId, toRef, timeString, onlyFemale+"", settings.getString("sex", "male"));
		}
		else
			placesIDError.setVisibility(View.VISIBLE);
	}

	public void detailPlaceSelectionOnClickFrom(View view){
		System.out.println("From ke liye!");
		Intent i = new Intent(this, DetailedPlaceSelectionActivity.class);
		startActivityForResult(i, FROM_SEND_CODE);
	}

	public void detailPlaceSelectionOnClickTo(View view){
		Intent i = new Intent(this, DetailedPlaceSelectionActivity.class);
		startActivityForResult(i, TO_SEND_CODE);
	}

	public void startRideDetailsActivity(String rideId){
		Intent i= new Intent(this, RideDetailActivity.class);
		i.putExtra("rideId", rideId);
		startActivity(i);
	}
	/**
	 * Shows a progress dialog, performs both network calls off the UI thread, then interprets the
	 * reply back on the UI thread.
	 */
	private class CreateRide extends AsyncTask <String, Void, String>{
		ProgressDialog progress;
		String returnedData;

		@Override
		protected void onPreExecute() {
			progress=ProgressDialog.show(AddNewRideActivity.this, "", "Loading...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String fromId=params[1];
			String fromRef=params[2];
			String toId=params[3];
			String toRef=params[4];
			String timeString=params[5];
			int onlyFemale=Integer.parseInt(params[6]);
			String sex=params[7];


			// Calls searchRides with the ride's places, time, flag and sex before the ride JSON is
			// sent; only the sendRide reply is returned.
			NetworkHelper.searchRides(fromId, fromRef, toId, toRef, timeString, onlyFemale, sex);

			// A null reply is treated by onPostExecute as a network failure.
			returnedData = NetworkHelper.sendRide(params[0]);

			return returnedData;

		}

		@Override
		protected void onPostExecute(String ErrorJSON) {
			// Clears all three result rows first so only the current outcome's row is visible;
			// placesIDError is left as it was.
			networkError.setVisibility(View.GONE);
			createRideError.setVisibility(View.GONE);
			timeError.setVisibility(View.GONE);
			progress.dismiss();

			if(ErrorJSON  == null){
				networkError.setVisibility(View.VISIBLE);

			}
			else{

				ErrorWrapper errorWrapper=JsonHelper.convertToErrorWrapperObject(ErrorJSON);
				// "create_success" stores the ride id, empties chat data and opens the details
				// screen; "create_failed" and "create_time_failed" show their rows; any other
				// message leaves every row hidden.
				if(errorWrapper.getMessage().equals("create_success")){
					//Save the created ride as the current ride
					SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					editor.putLong(GlobalVariables.SP_CURRENT_RIDE, errorWrapper.getId());
					// commit writes synchronously, so the current-ride id is stored before
					// RideDetailActivity is started.
					editor.commit();
					
					//clear chat data
					SharedPreferences chatSettings = getSharedPreferences(GlobalVariables.getChatSharedPreference(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor2 = chatSettings.edit();
					// Removes every key in the chat preferences when a new ride becomes current.
					editor2.clear();
					editor2.commit();

					startRideDetailsActivity(errorWrapper.getId()+"");

				}
				else if (errorWrapper.getMessage().equals("create_failed")){
					createRideError.setVisibility(View.VISIBLE);
				}
				else if(errorWrapper.getMessage().equals("create_time_failed")){
					timeError.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent i;
		switch(item.getItemId())
		{
		case R.id.action_settings: 
			i= new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, HomeActivity.class);
			// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
			// activities above it are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		// Both handled cases still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the result intent with both ends and the flag, so the activity that launched this one
	 * with startActivityForResult receives the latest selection even if the user leaves without
	 * submitting; both places are also recorded as recent places.
	 */
	public void updateBackSendData() {
		Intent data = new Intent();
		data.putExtra("fromId", fromId);
		data.putExtra("fromRef", fromRef);
		data.putExtra("fromName", fromName);
		data.putExtra("toId", toId);
		data.putExtra("toRef", toRef);
		data.putExtra("toName", toName);
		data.putExtra("onlyFemale", onlyFemale);

		setResult(RESULT_OK, data);

		RecentPlacesManager rpm = new RecentPlacesManager(this);
		rpm.addPlace(fromId, fromRef, fromName);
		rpm.addPlace(toId, toRef, toName);
		rpm.commit();
	}

}
