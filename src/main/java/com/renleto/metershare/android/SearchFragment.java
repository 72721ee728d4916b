/*
 * Collects a start place, a destination, a departure time and a women-only flag, then starts
 * SearchResultActivity with them as intent extras. A place's id, ref and name can come from a row
 * picked in an autocomplete list, from a result of DetailedPlaceSelectionActivity, or from the
 * saved instance state. All three write the same fields, which the search button reads. The chosen
 * hour and minute are fields shared between the time picker and the search handler. onResume sends
 * the user to LoginActivity when the stored registration state is incomplete.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TimePicker;

import com.renleto.metershare.android.support.PlacesAutocompleteAdapter;
import com.renleto.metershare.android.support.ViewHolder;
import com.renleto.metershare.appvariable.GlobalVariables;

import java.util.Calendar;

public class SearchFragment extends Fragment
{
	/**
	 * Assigned in onActivityCreated, which the fragment lifecycle runs before onResume reads it.
	 */
	SharedPreferences settings;
	
	/**
	 * Keys used both for the extras sent to SearchResultActivity and for the saved instance state;
	 * SearchResultActivity reads the same literal strings.
	 */
	final static String FROM_REF="fromRef";
	final static String TO_REF="toRef";
	final static String FROM_NAME="fromName";
	final static String TO_NAME="toName";
	final static String FROM_ID = "fromId";
	final static String TO_ID = "toId";
	
	/**
	 * Request codes that onActivityResult uses to tell whether a returned place fills the start or
	 * the destination.
	 */
	final static int FROM_SEND_CODE = 1;
	final static int TO_SEND_CODE = 2;
	
	/**
	 * 1 while the women-only switch is on and 0 otherwise; sent as an int extra named onlyFemale.
	 */
	int onlyFemale;
	
	AutoCompleteTextView actvFrom;
	AutoCompleteTextView actvTo;
	Switch switchFemalesOnly;
	
	PlacesAutocompleteAdapter pacaFrom;
	PlacesAutocompleteAdapter pacaTo;
	
	/**
	 * Each is null until a place is picked; the search button refuses to search while fromId or
	 * toId is null.
	 */
	String fromId, toId, fromRef, toRef, fromName, toName;
	
	Button butTime;
	Calendar calendar;
	/**
	 * Departure time of day in 24-hour form, seeded from the current time and overwritten by the
	 * time picker.
	 */
	int hour;
	int min;
	
	/**
	 * Shown or hidden by the search button: the first for a missing place, the second for no
	 * network.
	 */
	TableRow trErrorMessage;
	TableRow trNetworkError;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_search, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		
		// Each adapter gets its own progress bar. onStart and onStop forward to each adapter's
		// historyLocationListener, so both adapters must exist before onStart runs.
		pacaFrom = new PlacesAutocompleteAdapter(getActivity(), R.layout.places_autocomplete_row,(ProgressBar)getView().findViewById(R.id.pbFromLoading));
        pacaTo = new PlacesAutocompleteAdapter(getActivity(), R.layout.places_autocomplete_row,(ProgressBar)getView().findViewById(R.id.pbToLoading) );

        
        // This is the same preferences file used by the other screens.
        settings = getActivity().getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
        
     // FROM
		actvFrom = (AutoCompleteTextView) getView().findViewById(R.id.actvFrom);
		actvFrom.setAdapter(pacaFrom);
		actvFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	 	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row's ViewHolder tag carries the place id and ref, and the name comes from
				// the row's first text line. Typing text without picking a row never sets fromId.
				ViewHolder holder = (ViewHolder)view.getTag();
				fromId=holder.id;
				fromRef = holder.ref;
				fromName = holder.firstLine.getText().toString();
			}
	    }); 
		
		// TO
		actvTo = (AutoCompleteTextView) getView().findViewById(R.id.actvTo);
		actvTo.setAdapter(pacaTo);
		actvTo.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	 	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// As with the start field, only a picked row sets toId, toRef and toName.
				ViewHolder holder = (ViewHolder)view.getTag();
				toId=holder.id;
				toRef = holder.ref;
				toName = holder.firstLine.getText().toString();
			}
	    });
		
		switchFemalesOnly = (Switch) getView().findViewById(R.id.switchFemalesOnly);
		switchFemalesOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					onlyFemale=1;
				else
					onlyFemale=0;
			}
		});
		
		butTime = (Button) getView().findViewById(R.id.butTime);
		
		calendar = Calendar.getInstance(); 
	
		// Seeds the button label with the current time. Minutes below 10 get a leading zero, so 9
		// and 5 show as 9:05, while hours are left unpadded.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
		if(min<10)
			butTime.setText(""+hour+":"+"0"+min);
		else
			butTime.setText(""+hour+":"+min);

		butTime.setOnClickListener(new View.OnClickListener() 
		{
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{
					// The picker opens on the last chosen hour and minute in 24-hour mode. On set,
					// it formats the label the same way and updates the shared fields that the
					// search button reads.
					TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
						{
							if(minute<10)
								butTime.setText(""+hourOfDay+":"+"0"+minute);
							else
							butTime.setText(""+hourOfDay+":"+minute);
							hour = hourOfDay;
							min = minute;
						}
					}, hour, min, true);
					tpd.show();
			}
		});
		
		
		
		trErrorMessage = (TableRow) getView().findViewById(R.id.trErrorMessage);
		trNetworkError = (TableRow) getView().findViewById(R.id.trNetworkError);
		TableRow trFemalesOnly = (TableRow) getView().findViewById(R.id.tableRowFemalesOnly);
		
		// The women-only row is made visible only when the stored sex is exactly female. A missing
		// value defaults to male and leaves the row as laid out.
		String sex = settings.getString("sex", "male");
		if(sex.equals("female"))
			trFemalesOnly.setVisibility(View.VISIBLE);
		
		Button search = (Button) getView().findViewById(R.id.butSearch);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both places must have been picked. Otherwise the error row is shown and no
				// search starts.
				if(fromId==null || toId==null)
				{
					trErrorMessage.setVisibility(View.VISIBLE);
				}
				else
				{
					trErrorMessage.setVisibility(View.GONE);
					if(!isOnline())
					{
						trNetworkError.setVisibility(View.VISIBLE);
					}
					else
					{
						trNetworkError.setVisibility(View.GONE);
						
						
						Intent i = new Intent(getActivity(), SearchResultActivity.class);
						if(fromId != null){
							i.putExtra(FROM_ID, fromId);
							i.putExtra(FROM_REF, fromRef);
							i.putExtra(FROM_NAME, fromName);
						}
						if(toId != null){
							i.putExtra(TO_ID, toId);
							i.putExtra(TO_REF, toRef);
							i.putExtra(TO_NAME, toName);
						}
						
						i.putExtra("onlyFemale", onlyFemale);
						
						// A fresh Calendar supplies today's date. Only the time fields are
						// replaced with the chosen hour and minute, and seconds and milliseconds
						// are zeroed.
						calendar = Calendar.getInstance();
						long currentTime = calendar.getTimeInMillis();
						
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, min);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						
						// At 14:00, a choice of 13:55 is five minutes back and is sent for today.
						// A choice of 13:45 is fifteen minutes back and gets 86400000 ms, one day,
						// added. The time goes out as a decimal string of epoch milliseconds.
						System.out.println("SearchActivity time="+calendar.getTime().toString());
						// A time more than ten minutes in the past is taken as the same time on the next day
						if((currentTime-600000)>calendar.getTimeInMillis())
							i.putExtra("time", ""+(calendar.getTimeInMillis()+86400000));
						else
							i.putExtra("time", ""+calendar.getTimeInMillis());
						
						startActivity(i);
					}
				}
			}
		});
		
		// Both image buttons open DetailedPlaceSelectionActivity. Only the request code decides
		// which place onActivityResult fills.
		ImageButton butImageFrom = (ImageButton) getView().findViewById(R.id.butImageFrom);
		butImageFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), DetailedPlaceSelectionActivity.class), FROM_SEND_CODE);
			}
		});
		
		ImageButton butImageTo = (ImageButton) getView().findViewById(R.id.butImageTo);
		butImageTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), DetailedPlaceSelectionActivity.class), TO_SEND_CODE);
			}
		});
		
		// Places written by onSaveInstanceState are put back, and any non-null names are shown in
		// the fields. Setting the text this way does not go through the item-click listeners.
		if (savedInstanceState != null) {
			// Restoring the variables
			Log.v("log", "inside restore section");
			fromId = savedInstanceState.getString(FROM_ID);
			fromName = savedInstanceState.getString(FROM_NAME);
			fromRef = savedInstanceState.getString(FROM_REF);
			toId = savedInstanceState.getString(TO_ID);
			toName = savedInstanceState.getString(TO_NAME);
			toRef = savedInstanceState.getString(TO_REF);
			if(fromName != null) {
				actvFrom.setText(fromName);
			}
			if(toName != null) {
				actvTo.setText(toName);
			}
		}
		
        
    }
	
	@Override
	public void onResume() {
		super.onResume();	// Always call the superclass method first
		MyApplication.activityResumed();
		
		// Gives focus to the dummyfocus view, so focus does not land in either autocomplete field
		// on resume.
		getView().findViewById(R.id.dummyfocus).setFocusable(true);
		getView().findViewById(R.id.dummyfocus).setFocusableInTouchMode(true);
		getView().findViewById(R.id.dummyfocus) .requestFocus();
		
		
        // Login is required when registrationId is absent, when it is stored as null, or when
        // UserCreatedOnServer is not true. The flags clear the task, so Back cannot return to this
        // screen.
        if(!settings.contains("registrationId") || 
        		settings.getString("registrationId", null) == null || 
        		!settings.getBoolean("UserCreatedOnServer", false))
    	{
        	Intent i = new Intent(getActivity(), LoginActivity.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		
    		startActivity(i);
    	}
	}
	
	@Override
	public void onPause() {
		super.onPause();  // Always call the superclass method first
		MyApplication.activityPaused();
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Starts each adapter's history listener with the fragment; onStop stops both.
		pacaFrom.historyLocationListener.onStart();
		pacaTo.historyLocationListener.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		pacaFrom.historyLocationListener.onStop();
		pacaTo.historyLocationListener.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	     // Up opens HomeActivity, clearing anything above an existing instance of it. Every item
	     // is still passed to the superclass, and its result is returned.
	     switch (item.getItemId()) {
	        case android.R.id.home:
	        	Intent goHome = new Intent(getActivity(), HomeActivity.class);
	    		goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(goHome);
	           break;
	        case R.id.action_settings:
	        	startActivity(new Intent(getActivity(), SettingsActivity.class));
	           break;
	        default:
	           break;
	     }
	     return super.onOptionsItemSelected(item);
	}
	
    /** Called when the user clicks the Search button */
    public void searchRideOnClick(View view) {
        
    }
    
	/**
	 * Returns true only when there is an active network that is connected or connecting; null
	 * network info counts as offline. It uses getActivity(), so the fragment must be attached.
	 */
	public boolean isOnline() {
    	Activity a = getActivity();
        ConnectivityManager cm =
            (ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
  
  	/**
  	 * Does the same as the start image-button listener, in the shape of a click handler that takes
  	 * a View.
  	 */
  	public void detailPlaceSelectionOnClickFrom(View view) {
  		Intent intentSelectPlaceFrom = new Intent(getActivity(), DetailedPlaceSelectionActivity.class);
  		startActivityForResult(intentSelectPlaceFrom, FROM_SEND_CODE);
  	}
  	
  	public void detailPlaceSelectionOnClickTo(View view) {
  		Intent intentSelectPlaceTo = new Intent(getActivity(), DetailedPlaceSelectionActivity.class);
  		startActivityForResult(intentSelectPlaceTo, TO_SEND_CODE);
  	}
  	
  	@Override
	  public void onActivityResult(int requestCode,int resultCode, Intent data) {
	            // Only a RESULT_OK result carrying an id extra changes a place. A cancelled picker
	            // leaves the previous choice as it was. ref and name are taken as given and may be
	            // null.
	            if (resultCode == Activity.RESULT_OK && requestCode == FROM_SEND_CODE) {
	            	if (data.hasExtra("id")) {
		                    fromId = data.getExtras().getString("id");
		                    fromRef = data.getExtras().getString("ref");
		                    fromName = data.getExtras().getString("name");
		                    actvFrom.setText(fromName);
	            	}
	            }
	            else if (resultCode == Activity.RESULT_OK && requestCode == TO_SEND_CODE) {
	            	if (data.hasExtra("id")) {
		                    toId = data.getExtras().getString("id");
		                    toRef = data.getExtras().getString("ref");
		                    toName = data.getExtras().getString("name");
		                    actvTo.setText(toName);
	            	}
	            }
	  }
  	
  	@Override
  	public void onSaveInstanceState(Bundle outState) {
  	    // Stores the places under the keys that onActivityCreated restores from. A null value
  	    // restores as null, so an unpicked place stays unpicked.
  	    super.onSaveInstanceState(outState);
  	    Log.v("log", "inside onSaveInstanceState");

  	    // Saving the variables
  	    outState.putString(FROM_ID, fromId);
  	    outState.putString(FROM_NAME, fromName);
  	    outState.putSerializable(FROM_REF, fromRef);

  	    
  	    outState.putString(TO_ID, toId);
  	    outState.putString(TO_NAME, toName);
  	    outState.putSerializable(TO_REF, toRef);
  	}

}
