/*
 * Shows one ride's details in a tabbed pager and, while the user is a member of that ride, a
 * second chat page. onResume takes the ride id from the intent extras. The main fragment's
 * GetRideDetails fetches the ride in the background, fills the views and calls
 * completedRideDetailCall, which decides membership, sets the Join/Leave title, stores the current
 * ride id and sets the page count to 1 or 2. The Join/Leave menu item posts a JoinRideWrapper as
 * JSON through SendJoinRides, whose reply picks a dialog or, on success, clears the stored chat
 * and fetches again. Static fields carry the shared state so the nested static fragments, dialogs
 * and the GCM receiver can reach it.
 */
package com.renleto.metershare.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.util.JsonHelper;
import com.renleto.metershare.util.NetworkHelper;
import com.renleto.metershare.wrapper.ChatWrapper;
import com.renleto.metershare.wrapper.ErrorWrapper;
import com.renleto.metershare.wrapper.JoinRideWrapper;
import com.renleto.metershare.wrapper.RideDetailWrapper;
import com.renleto.metershare.wrapper.UserDetailWrapper;

import java.util.Calendar;

/**
 * Implements the action bar tab callbacks so that tapping a tab moves the pager, while the page
 * change listener in onCreate moves the selected tab back in step.
 */
public class RideDetailActivity extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	static SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	static ViewPager mViewPager;
	
	/**
	 * Set on each onResume from the "rideId" extra and read by every fetch, chat message and
	 * dialog retry; an absent extra parses as 0, and a non-numeric string makes Long.parseLong
	 * throw NumberFormatException.
	 */
	static long rideId;
	/**
	 * Written only by completedRideDetailCall; its negation becomes the status of the next
	 * join/leave request, so while true the menu item sends status false.
	 */
	static boolean rideJoined = false;
	
	/**
	 * settings is opened in onCreate on the user preference file and is also where
	 * completedRideDetailCall stores the current ride id.
	 */
	static SharedPreferences settings, settings1;
	
	/**
	 * Falls back to the literal "error" when no id is stored, and that value then flows unchanged
	 * into membership checks and every request.
	 */
	static String registrationId;
	
	/**
	 * Written on the background thread by GetRideDetails and read in its onPostExecute; null after
	 * a failed fetch.
	 */
	static RideDetailWrapper rideDetails;
	
	/**
	 * Null until onCreateOptionsMenu runs; both onPreExecute methods wrap their use of it in a
	 * catch, while completedRideDetailCall uses it directly.
	 */
	static MenuItem itemJoinLeave;
	
	/**
	 * Lets the static dialog classes and tasks reach this activity's fragment manager and
	 * onBackPressed.
	 */
	static RideDetailActivity current;
	
	static long chatCount = 0;
	
	/**
	 * The main fragment most recently created by the pager adapter; dialogs, the receiver and
	 * SendJoinRides start new fetches through it, so they depend on getItem(0) having run.
	 */
	static RideDetailMainFragment rdmf;
	
	RideDetailChatFragment rdcf;
	
	/**
	 * Static so that SendJoinRides and the GCM receiver can add to or clear the list; each chat
	 * view creation replaces both.
	 */
	private static ListView mConversationView;
	private static ArrayAdapter<String> mConversationArrayAdapter;
	/**
	 * Recreated on every onResume with the current rideId; sendMessage fills in the text and
	 * registration id just before serializing it.
	 */
	static ChatWrapper chatWrapper;
	JoinRideWrapper joinRideWrapper;
	
	/**
	 * Filled in onCreate and registered in onStart, so only "GCM_RECEIVED_ACTION" broadcasts reach
	 * gcmReceiver, and only while the activity is started.
	 */
	IntentFilter gcmFilter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_detail);
		
		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		// Tabs mode must be set before tabs are added below.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keeps the selected tab equal to the pager page when the user swipes instead of tapping a
		// tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
				
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(
					actionBar.newTab()
							.setText(mSectionsPagerAdapter.getPageTitle(i))
							.setTabListener(this));
		}
		
		
		// The file name comes from GlobalVariables; the registration id is read once here and not
		// reloaded on resume.
		settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		registrationId = settings.getString("registrationId", "error");
		System.out.println("Ride Detail Registration Id" + registrationId);
		
		//Register for GCM Receiver
		gcmFilter = new IntentFilter();
		gcmFilter.addAction("GCM_RECEIVED_ACTION");
		
		// Assigned last, after the pager and tabs exist.
		current = this;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes onResume read the newest extras; without it, reopening
		// this activity for another ride would keep the first rideId.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		// Marks the activity as resumed and visible in MyApplication; onPause reverses both calls.
		MyApplication.activityResumed();
		MyApplication.rideActivityVisible();
		
		// With no extras at all the screen is backed out of immediately, although super.onResume
		// still runs afterwards.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Example: an extra of "42" gives rideId 42; a missing key yields the default "0" and
			// so rideId 0.
			rideId = Long.parseLong(extras.getString("rideId", "0"));
			System.out.println("RideId = " + rideId);
			
			chatWrapper = new ChatWrapper();
			chatWrapper.setRideId(rideId);
		} else {
			super.onBackPressed();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MyApplication.activityPaused();
		MyApplication.rideActivityInvisible();
		
		super.onPause();
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		//Register for the GCM Receiver until onStop
		registerReceiver(gcmReceiver, gcmFilter);
	}
	
	@Override
	protected void onStop() {
		//Unregister
		unregisterReceiver(gcmReceiver);
		
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ride_detail, menu);
		// The progress view set here stays visible until completedRideDetailCall swaps it out with
		// setActionView(null) after a successful fetch.
		itemJoinLeave = menu.findItem(R.id.itemJoinLeaveRide);
		itemJoinLeave.setActionView(R.layout.actionbar_indeterminate_progress);
		// Makes the app icon act as up, which arrives below as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent nextActivity;
		switch(item.getItemId()){
			case android.R.id.home:
				Intent goHome = new Intent(this, HomeActivity.class); 
				// If HomeActivity is already in the back stack, CLEAR_TOP finishes the activities
				// above it instead of stacking a new copy on top.
				goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goHome);
				break;
			case R.id.action_settings:
				nextActivity = new Intent(this, SettingsActivity.class);
				startActivity(nextActivity);
				break;
			case R.id.itemJoinLeaveRide:
				// Toggle membership: join if not joined yet, leave otherwise
				JoinRideWrapper joinRideWrapper = new JoinRideWrapper();
				joinRideWrapper.setRideId(rideId);
				joinRideWrapper.setRegistrationId(registrationId);
				// Example: rideJoined false sends status true (join); rideJoined true sends false
				// (leave).
				joinRideWrapper.setStatus(!rideJoined);
				
				String rideJson = JsonHelper.ConvertToJson(joinRideWrapper);
				System.out.println(rideJson);
				// The server's reply is handled in SendJoinRides.onPostExecute on the UI thread.
				new SendJoinRides().execute(rideJson);
				break;
		}

		// Returns false for every item, including the ones handled above.
		return false;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Starts at 2 so both pages exist during setup; completedRideDetailCall then sets it
		 * through rideLeft.
		 */
		int noOfFragments = 2;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		// The chat page is only shown while the user is a member of the ride.
		public void rideLeft(boolean left){
			if(left)
				noOfFragments = 1;
			else 
				noOfFragments = 2;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for that position
			// yet, so rdmf and rdcf change only when a new fragment is built; any position other
			// than 0 or 1 returns null.
			Fragment fragment = null;
			if(position == 0){
				rdmf = new RideDetailMainFragment();
				fragment = rdmf;
			} else if (position == 1){
				rdcf = new RideDetailChatFragment();
				fragment = rdcf;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// Number of pages currently shown.
			return noOfFragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "DETAILS";
			case 1:
				return "CHAT";
			}
			// Positions other than 0 and 1 have no title.
			return null;
		}
	}

	/**
	 * A dummy fragment representing a section of the app, but that simply
	 * displays dummy text.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_ride_detail_dummy, container, false);
			TextView dummyTextView = (TextView) rootView
					.findViewById(R.id.section_label);
			// Requires arguments holding ARG_SECTION_NUMBER; if getArguments() is null, this line
			// throws.
			dummyTextView.setText(Integer.toString(getArguments().getInt(
					ARG_SECTION_NUMBER)));

			return rootView;
		}
	}
	
	public static class RideDetailMainFragment extends Fragment {

        /**
         * Reassigned for every row added, so it ends up holding the last traveller row inflated.
         */
        View fellowTravellerView;
        View rootView;
       
        public RideDetailMainFragment(){
            
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                rootView = inflater.inflate(
                                R.layout.fragment_ride_details_main, container, false);
 
                fellowTravellerView = inflater.inflate(R.layout.fellow_traveller_row, container, false);
                
                // The fetch starts every time the view is created, and its onPostExecute writes
                // into rootView, so rootView must already be assigned.
                new GetRideDetails().execute(rideId);
               return rootView;
        }
        
        class GetRideDetails extends AsyncTask<Long, Void, Void> {
        	
        	/**
        	 * Set when the network call returns null, which selects the error dialog instead of
        	 * filling the views.
        	 */
        	boolean exceptionRaised = false;
    		
			@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			try{
    				// Shows the progress spinner in place of Join/Leave while the fetch runs.
    				itemJoinLeave.setActionView(R.layout.actionbar_indeterminate_progress);
    			} catch (Exception e){
    				e.printStackTrace();
    			}
    		}
			
			@Override
			protected Void doInBackground(Long... params) {
				System.out.println("Inside GetRideDetails.doInBackground()");
				// Runs off the UI thread and stores its result in the shared static field that
				// onPostExecute reads.
				rideDetails = NetworkHelper.getSpecificRide(params[0]);
				if(rideDetails == null)
					exceptionRaised = true;
				else
					System.out.println(rideDetails.toString());
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				if(exceptionRaised){
					try{
						// show throws IllegalStateException once the activity has saved its state,
						// for example after it has gone to the background; that case is only
						// logged.
						new NetworkErrorDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
					} catch(IllegalStateException e){
						e.printStackTrace();
					}
				} else {
					// Membership, menu title and page count are settled before the text views are
					// filled.
					completedRideDetailCall(rideDetails);
			
					TextView temp = (TextView) rootView.findViewById(R.id.fromFirstLine);
					temp.setText(rideDetails.getFromAddress());
					temp = (TextView) rootView.findViewById(R.id.fromSecondLine);
					temp.setText(rideDetails.getFromVicinity());
					temp = (TextView) rootView.findViewById(R.id.toFirstLine);
					temp.setText(rideDetails.getToAddress());
					temp = (TextView) rootView.findViewById(R.id.toSecondLine);
					temp.setText(rideDetails.getToVicinity());
					
					temp = (TextView) rootView.findViewById(R.id.tvVehicleType);
					temp.setText(rideDetails.getVehicleType());
					temp = (TextView) rootView.findViewById(R.id.textAvailability);
					// Appending "" turns the number into text; setText with an int would be read
					// as a string resource id.
					temp.setText(rideDetails.getSeatsAvailable() + "");
					
					temp = (TextView) rootView.findViewById(R.id.textTimeValue);
					Calendar calendar = Calendar.getInstance();
	        		// The time is epoch milliseconds, read in the device's default time zone.
	        		calendar.setTimeInMillis(rideDetails.getTime());
	        		int min = calendar.get(Calendar.MINUTE);
	        		int hour = calendar.get(Calendar.HOUR_OF_DAY);
	        		
	        		String timeInString;
	        		// Only minutes are zero-padded: hour 9 and minute 5 give "9:05", hour 14 and
	        		// minute 30 give "14:30".
	        		if (min<10)
	        			timeInString = hour + ":0" + min;
	        		else
	        			timeInString = hour + ":" + min;
					temp.setText(timeInString);
					temp = (TextView) rootView.findViewById(R.id.textInterval);
					temp.setText(rideDetails.getInterval() + " minutes.");
					
					LinearLayout lvFellowTravellers = (LinearLayout) rootView.findViewById(R.id.lvFellowTravellers);
					
					try{
			        	// Clearing first keeps a repeated fetch, such as a retry or refresh, from
			        	// duplicating rows.
			        	lvFellowTravellers.removeAllViews();
				        // getActivity() is null once the fragment is detached; the resulting
				        // exception is caught below and no rows are added.
				        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        for (UserDetailWrapper udw : rideDetails.getUserDetailWrappers()) {
							// Null entries in the traveller list are skipped.
							if(udw != null){
								fellowTravellerView = vi.inflate(R.layout.fellow_traveller_row, null, false);
								
								temp = (TextView) fellowTravellerView.findViewById(R.id.tvFullName);
								System.out.println(udw.getFirstName());
								temp.setText(udw.getFirstName() + " " + udw.getLastName());
								
								temp = (TextView) fellowTravellerView.findViewById(R.id.tvAge);
								temp.setText(udw.getAge() + " ");
								
								temp = (TextView) fellowTravellerView.findViewById(R.id.tvSex);
								temp.setText(udw.getSex());
								
								lvFellowTravellers.addView(fellowTravellerView);
							}
						}
		        	} catch (Exception e){
		        		e.printStackTrace();
		        	}
				}
			}
		}
	}
	
	public static class RideDetailChatFragment extends Fragment {
		private static final String TAG = "BcastChatUI";
		private static final boolean D = true;
		
		EditText etChatMessageBox;
		ImageButton ibSend;
		
		FragmentActivity thisActivity;
		
		public RideDetailChatFragment(){
			
		}
		
		EditText message;
		private String broadcastMessage;
		private JoinRideWrapper joinRideWrapper;
		private StringBuffer mOutStringBuffer;
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The host activity is captured before the view is created because the conversation
			// adapter needs a context.
			thisActivity = getActivity();
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_chat,
					container, false);
			// A new adapter is made for every view creation and replaces the static one, so the
			// list is rebuilt from stored preferences each time.
			mConversationArrayAdapter = new ArrayAdapter<String>(
					thisActivity, R.layout.message);
			
			mConversationView = (ListView) rootView.findViewById(R.id.in);
			if(mConversationView != null){
				mConversationView.setAdapter(mConversationArrayAdapter);
			}
			etChatMessageBox = (EditText) rootView.findViewById(R.id.etChatMessageBox);
			ibSend = (ImageButton) rootView.findViewById(R.id.ibSend);

			System.out.println("Ride Detail Ride Id:=" + rideId);
			// Sent and received lines are persisted in this separate chat file under the keys
			// messages0, messages1, and so on.
			SharedPreferences settings = getActivity().getSharedPreferences(GlobalVariables.getChatSharedPreference(), Context.MODE_PRIVATE);
			
			System.out.println("Ride Jol Hain" + settings.getLong("rideIdChat", 0));
			System.out.println("Ride Chat: " + settings.getAll().size());
				
			// Restore the stored conversation
			for(long i=0; i<settings.getAll().size(); i++){
				System.out.println("Ride Detail Message:=" + settings.getString("messages" + i, ""));
				mConversationArrayAdapter.add(settings.getString("messages" + i, "not"));
			}
				
			ibSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("Hello");
					String message = etChatMessageBox.getText().toString();
					sendMessage(message);
				}
			});
			
			// Used only as an empty value to clear the edit box after sending.
			mOutStringBuffer = new StringBuffer("");
			return rootView;
		}
		
		public void sendButtonOnClick(View v){
		}
		
		/**
		 * Sends a message.
		 * @param message  A string of text to send.
		 */
		final void sendMessage(String message) {
			// Check that there's actually something to send
			if (message.length() > 0) {
				// Reuses the wrapper prepared in onResume, so it still holds the current rideId.
				chatWrapper.setMessage(message);
				chatWrapper.setRegistrationId(registrationId);
				String rideJson = JsonHelper.ConvertToJson(chatWrapper);
				
				// The post runs in the background; the line is echoed into the list without
				// waiting for the result.
				new SendMessage().execute(rideJson);
				
				// Reset out string buffer to zero and clear the edit text field
				mOutStringBuffer.setLength(0);
				etChatMessageBox.setText(mOutStringBuffer);
				
				// The "Me:  " prefix marks the user's own lines in the list and in storage.
				String mess = "Me:  " + message;
				
				mConversationArrayAdapter.add(mess);
				
				SharedPreferences settings = getActivity().getSharedPreferences(GlobalVariables.getChatSharedPreference(), Context.MODE_PRIVATE);				
				SharedPreferences.Editor editor = settings.edit();
				
				// The next key index is the current entry count: with messages0 to messages2
				// stored, this writes messages3, matching the restore loop's order.
				long total = settings.getAll().size();
				editor.putString("messages" + total, mess);					
				// commit writes synchronously, so the line is stored before the method returns.
				editor.commit();				
			}
		}
		
		public void butSendClick(View view){
			chatWrapper.setMessage(message.getText() + "");
			
			String rideJson = JsonHelper.ConvertToJson(chatWrapper);
			new SendMessage().execute(rideJson);
		}
		
		private class SendMessage extends AsyncTask<String, Void, Void> {
			
			@Override
			protected Void doInBackground(String... rideJson) {
				// The network result is ignored; onPostExecute only logs.
				NetworkHelper.sendMessage(rideJson[0]);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				System.out.println("Chat Message Sent");
			}
		}
	}
	
	public static class AlreadyJoinedDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Shown when the join reply is "join_failed"; closing or cancelling just dismisses it.
			builder.setMessage("You're already a member of another ride. Leave that to join this one.")
			       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			           }
			       });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					dialog.dismiss();
				}
			});
			// Create the AlertDialog object and return it
			
			return builder.create();
		}
	}
	
	public static class RideInactiveDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("The ride no longer exists.")
			       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Both OK and cancel leave the screen, because the ride can no longer
			        	   // be shown.
			        	   current.onBackPressed();
			           }
			       });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					current.onBackPressed();
				}
			});
			// Create the AlertDialog object and return it
			
			return builder.create();
		}
	}
	
	public static class SeatsUnavailableDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("The seats in the current ride have been occupied.")
			       .setNegativeButton("Refresh", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Refresh starts a new fetch through the last main fragment, which
			        	   // updates the seat count and membership.
			        	   rdmf.new GetRideDetails().execute(rideId);
			           }
			       });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					rdmf.new GetRideDetails().execute(rideId);
				}
			});
			// Create the AlertDialog object and return it
			
			return builder.create();
		}
	}
	
	public static class NetworkErrorDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Network connection lost.")
			       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Retry starts a new fetch; cancel and back both leave the screen.
			        	   rdmf.new GetRideDetails().execute(rideId);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   current.onBackPressed();
			           }
			       });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					current.onBackPressed();
				}
			});
			// Create the AlertDialog object and return it
			
			return builder.create();
		}
	}
	
	/**
	 * A non-static inner class so that onPostExecute can call this activity's getSharedPreferences
	 * directly.
	 */
	private class SendJoinRides extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				itemJoinLeave.setActionView(R.layout.actionbar_indeterminate_progress);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
	    protected String doInBackground(String... params) {
	        // A null return is treated as a network failure in onPostExecute.
	        return NetworkHelper.sendJoinRide(params[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String result){
	    	if(result == null){
	    		try{
					new NetworkErrorDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
				} catch(IllegalStateException e){
					e.printStackTrace();
				}
	    		return;
	    	}
	    	// The reply's message field selects the branch below; a reply that cannot be parsed
	    	// shows the network error dialog.
	    	ErrorWrapper ew = JsonHelper.convertToErrorWrapperObject(result);
	    	if (ew == null){
	    		try{
					new NetworkErrorDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
				} catch(IllegalStateException e){
					e.printStackTrace();
				}
	    	} else if(ew.getMessage().equals("inactive")){
	    		// "inactive" means the ride no longer exists; its dialog leaves the screen.
	    		try{
					new RideInactiveDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
				} catch(IllegalStateException e){
					e.printStackTrace();
				}
	    	} else if(ew.getMessage().equals("join_not_available")){
	    		// "join_not_available" means no seats are left; its dialog offers a refresh.
	    		try{
					new SeatsUnavailableDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
				} catch(IllegalStateException e){
					e.printStackTrace();
				}
	    	} else if(ew.getMessage().equals("join_failed")){
	    		// "join_failed" means the user already belongs to another ride.
	    		try{
					new AlreadyJoinedDialogFragment().show(current.getSupportFragmentManager(), "Dialog");
				} catch(IllegalStateException e){
					e.printStackTrace();
				}
	    	} else if(ew.getMessage().equals("join_success")){
	    		// Start with an empty conversation for the new ride
	    		mConversationArrayAdapter.clear();
				// Clearing the whole chat file restarts the message index at messages0, and the
				// new fetch then updates membership, title and tabs.
				SharedPreferences settings = getSharedPreferences(GlobalVariables.getChatSharedPreference(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				
				rdmf.new GetRideDetails().execute(rideId);
	    	}
	    	super.onPostExecute(result);
	    }
	}
	
	/**
	 * Membership uses contains with a UserDetailWrapper built from registrationId, so the result
	 * depends on how that class defines equality; the method must run on the UI thread because it
	 * changes the menu and pager.
	 */
	public static void completedRideDetailCall(RideDetailWrapper rideDetailsWrapper){
		System.out.println(registrationId + "->" +rideDetailsWrapper.getUserDetailWrappers().contains(new UserDetailWrapper(registrationId)));
		SharedPreferences.Editor editor = settings.edit();
		if (rideDetailsWrapper.getUserDetailWrappers().contains(new UserDetailWrapper(registrationId))){
			rideJoined = true;
			itemJoinLeave.setTitle("Leave");
			// Stores this ride's id as the current ride, or 0 below when the user is not a member.
			editor.putLong(GlobalVariables.SP_CURRENT_RIDE, rideDetailsWrapper.getId());
			mSectionsPagerAdapter.rideLeft(false);
			// notifyDataSetChanged makes the pager query getCount again, so the chat page appears
			// (2 pages) or disappears (1 page).
			mSectionsPagerAdapter.notifyDataSetChanged();
		} else {
			rideJoined = false;
			itemJoinLeave.setTitle("Join");
			editor.putLong(GlobalVariables.SP_CURRENT_RIDE, 0);
			mSectionsPagerAdapter.rideLeft(true);
			mSectionsPagerAdapter.notifyDataSetChanged();
		}
		editor.commit();
		// Removes the progress view so the Join or Leave title shows again.
		itemJoinLeave.setActionView(null);
	}
	
	private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts that carry both a message and a first name are used.
			String message = intent.getExtras().getString("message");
			String firstName = intent.getExtras().getString("firstName");
			if(message!=null && firstName!=null){
				// A "server" message type also triggers a new detail fetch, which can change
				// membership and the tabs.
				if((intent.getExtras().getString("messageType")).equalsIgnoreCase("server")){
					rdmf.new GetRideDetails().execute(rideId);
				}
				// Incoming text is added to the visible list only; unlike sent lines, it is not
				// written to the chat preferences here.
				mConversationArrayAdapter.add(message);
			}
		}
	};
}
