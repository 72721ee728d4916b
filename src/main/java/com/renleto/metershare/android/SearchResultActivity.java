/*
 * Runs a ride search for a route handed over in intent extras and shows the matches as a list.
 * onStart reads the extras and calls updateActivityWithData. That method starts a GetRidesResult
 * task, sets the action bar titles and records both places as recent. The task's result goes to
 * displayRides. The refresh item shows a spinner while a search runs. A result from
 * AddNewRideActivity can replace the route and trigger a new search, and tapping a row opens that
 * ride's details.
 */
package com.renleto.metershare.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renleto.metershare.android.support.RecentPlacesManager;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.util.NetworkHelper;
import com.renleto.metershare.wrapper.RideShortWrapper;

import java.util.List;

public class SearchResultActivity extends ListActivity
{
	String fromId;
	String toId;
	String fromName;
	String toName;
	String fromRef;
	String toRef;
	int onlyFemale;
	/**
	 * Departure time as a string of epoch milliseconds, passed unchanged to the search and to
	 * AddNewRideActivity.
	 */
	String timeString;
	String gender;
	
	/**
	 * Null until onCreateOptionsMenu runs, so uses outside the menu handlers check it first.
	 */
	MenuItem itemRefresh;
	
    private ListView list;
    private RideAdapter rideAdapter;
    /**
     * Set by displayRides to the list being shown, so a row position in onListItemClick maps to
     * the same ride.
     */
    private List<RideShortWrapper> rides;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        list = getListView();
        rideAdapter = new RideAdapter(this, R.layout.row, rides);
        getActionBar().setDisplayHomeAsUpEnabled(true); //MenuBar
    }
    
    @Override
	public void onResume() {
		super.onResume();	// Always call the superclass method first
		MyApplication.activityResumed();
	}
	
	@Override
	public void onPause() {
		super.onPause();  // Always call the superclass method first
		MyApplication.activityPaused();
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	
		// Extras are read on every start, not only on creation, so each return to this activity
		// repeats the search.
		Bundle extras = getIntent().getExtras();

		
		if (extras != null) 
		{
			fromId = extras.getString("fromId");
			fromRef = extras.getString("fromRef");
			fromName = extras.getString("fromName");
			toId = extras.getString("toId");
			toRef = extras.getString("toRef");
			toName = extras.getString("toName");

			// getInt gives 0 when the extra is missing.
			onlyFemale = extras.getInt("onlyFemale");
			
			System.out.println("Search time "+extras.getString("time"));
			timeString = extras.getString("time");
			
			System.out.println(fromId);
			System.out.println(toId);
			
			updateActivityWithData();
		}
    }

	private void updateActivityWithData() 
	{
		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		System.out.println("sex " + settings.getString("sex", "hello"));
		// The task gets one String array in a fixed order, which doInBackground unpacks by index.
		// onlyFemale is turned into text here and parsed back there.
		new GetRidesResult().execute(new String[]{fromId,fromRef, toId,toRef, timeString,""+onlyFemale,settings.getString("sex", "male")});
		if(itemRefresh!=null)
			itemRefresh.setActionView(R.layout.actionbar_indeterminate_progress);
		
		getActionBar().setTitle(fromName);
		getActionBar().setSubtitle("to "+toName);
		
		// Both places are recorded as recent as soon as the search is started, whether or not it
		// succeeds.
		RecentPlacesManager rpm = new RecentPlacesManager(this);
		rpm.addPlace(fromId, fromRef, fromName);
		rpm.addPlace(toId, toRef, toName);
		rpm.commit();
		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_result, menu);

		// The refresh item starts as a spinner; onPostExecute clears it when a search finishes.
		itemRefresh = menu.findItem(R.id.itemRefresh);
		itemRefresh.setActionView(R.layout.actionbar_indeterminate_progress);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        		
        	case android.R.id.home:
        		Intent goHome = new Intent(this, HomeActivity.class);
        		goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(goHome);
        		break;
        		
        	case R.id.itemAddNewRide:
        		
        		// Hands the current route, time and flag to AddNewRideActivity. Request code 0 is
        		// what onActivityResult checks for.
        		Intent i = new Intent(this, AddNewRideActivity.class);
				i.putExtra("fromId", fromId);
				i.putExtra("fromRef", fromRef);
				i.putExtra("fromName", fromName);
				i.putExtra("toId", toId);
				i.putExtra("toRef", toRef);
				i.putExtra("toName", toName);
				
				i.putExtra("time", timeString);
				
				i.putExtra("onlyFemale", onlyFemale);
				
				startActivityForResult(i,0);
				break;
			case R.id.itemRefresh:
				
				SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
				new GetRidesResult().execute(new String[]{fromId,fromRef, toId,toRef, timeString,""+onlyFemale,settings.getString("sex", "male")});
				itemRefresh.setActionView(R.layout.actionbar_indeterminate_progress);
				
				break;
        }
        // Every item is reported as handled, including ones no case matches.
        return true;

    
    }
    
    
    
    
    
    void displayRides(List<RideShortWrapper> rides)
    {
    	TextView t = (TextView)findViewById(R.id.tvNoRidesErrorMessage);
    	System.out.println("Display Rides");

    	// A null list, which is what a failed search returns, and an empty list both show the
    	// no-rides message and remove the adapter.
    	if(rides == null || rides.size()==0)
    	{
    		t.setVisibility(View.VISIBLE);
    		setListAdapter(null);
    		
    		System.out.println("No Rides");
    	}
    	else
    	{
    		t.setVisibility(View.GONE);
    		System.out.println("Rides"+rides.size());
	        rideAdapter = new RideAdapter(this, R.layout.row, rides);
	        this.rides = rides;
	        setListAdapter(rideAdapter);
    	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	Intent intent = new Intent(this, RideDetailActivity.class);
    	// The ride id is sent as a string extra.
    	intent.putExtra("rideId", ""+rides.get(position).getId());
    	startActivity(intent);
    	
    }
    
	  @Override
	  public void onActivityResult(int requestCode,int resultCode, Intent data) {
	            // Only an OK result for request 0 that carries fromId replaces the route fields;
	            // timeString keeps its current value here.
	            if (resultCode == RESULT_OK  && requestCode == 0) {
	            	if (data.hasExtra("fromId")) {
	                    fromId = data.getExtras().getString("fromId");
	            		fromRef = data.getExtras().getString("fromRef");
	            		fromName = data.getExtras().getString("fromName");
	            		toId = data.getExtras().getString("toId");
	            		toRef = data.getExtras().getString("toRef");
	            		toName = data.getExtras().getString("toName");
	            		onlyFemale = data.getExtras().getInt("onlyFemale");
	            		
	            		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
	            		System.out.println("sex " + settings.getString("sex", "hello"));
	            		
	            		// The next onStart searches the changed route too; this one shows it now.
	            		getIntent().putExtras(data);
	            		updateActivityWithData();
	            	}
	            }
	  }
	
	  class GetRidesResult extends AsyncTask<String, Void, List<RideShortWrapper>>
	    {
			@Override
			protected List<RideShortWrapper> doInBackground(String... params)
			{
				// Any exception, including a non-numeric params[5], is printed and becomes a null
				// result, which displayRides shows as no rides.
				List<RideShortWrapper> rides = null;
				try
				{
					String fromId = params[0];
					String fromRef = params[1];
					String toId = params[2];
					String toRef = params[3];
					String timeString = params[4];
					int onlyFemale = Integer.parseInt(params[5]);
					String sex = params[6];
					
					rides = NetworkHelper.searchRides(fromId,fromRef, toId,toRef, timeString, onlyFemale, sex);
				}
				catch(Exception ex)
				{
					System.out.println("Exception in GetRidesResult = "+ex.toString() );
				}
				
				return rides;
			}
			
			@Override
			protected void onPostExecute(List<RideShortWrapper> rides)
			{
				displayRides(rides);
				// The menu may not exist yet when the first result comes.
				if(itemRefresh!=null)
					itemRefresh.setActionView(null);
			}
	    }
	  	
	  	/**
	  	 * Sends a join request for the ride id in params[0] off the UI thread; nothing is done
	  	 * with the outcome.
	  	 */
	  	private class SendJoinRides extends AsyncTask<String, Void, Void>
	  	{
		  	@Override
		  	protected Void doInBackground(String... params)
		  	{
		  		NetworkHelper.sendJoinRide(params[0]);
		  		
		  		return null;
		  	}
		  	@Override
		  	protected void onPostExecute(Void result)
		  	{
		  		
			}
	  	}
}
