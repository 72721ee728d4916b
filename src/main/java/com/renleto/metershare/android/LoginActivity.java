/*
 * Signs the user in through a Facebook SDK session, registers the device with GCM, sends the
 * profile to the server and then opens HomeActivity. Session changes reach onSessionStateChange
 * through the status callback and through onResume. When the session opens, a background thread
 * starts GCM registration if no registrationId is stored and polls two volatile flags: one set by
 * the Graph "me" callback and one set by the GCM callback. The Graph callback writes the profile
 * to SharedPreferences, where the thread reads it to build the UserDetail that SendUserDetail
 * posts. When the session closes, the flags reset, preferences are cleared and GCM is
 * unregistered.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.gcm.Authentication;
import com.renleto.metershare.model.UserDetail;
import com.renleto.metershare.util.JsonHelper;
import com.renleto.metershare.util.NetworkHelper;
import com.renleto.metershare.wrapper.ErrorWrapper;

import java.util.Arrays;
import java.util.Calendar;

/**
 * This activity is used for login via Facebook.
 * 
 */
public class LoginActivity extends Activity{

	LinearLayout notLoggedIn;
	LinearLayout aboveFBButton;
	LinearLayout onFBLoadWaiting;
	LinearLayout networkError;
	TableLayout facebookFetchedDetails;
	/**
	 * Set only by the Graph callback, after the profile has been committed to preferences; the
	 * waiter thread polls it.
	 */
	volatile boolean fbCallbackReceived = false;
	/**
	 * Set by the GCM registration callback, or right away by the waiter thread when a
	 * registrationId is already stored.
	 */
	volatile boolean gCMCallbackReceived = false;
	/**
	 * True when a registrationId was already stored; the waiter then only shows the form and sends
	 * nothing to the server.
	 */
	volatile boolean alreadyRegistered = false;
	LoginButton authButton;
	ProfilePictureView profilePic;
    UiLifecycleHelper uiHelper;
    Activity thisActivity;
    /**
     * The single waiter thread; a new one is created only when this is null or finished, so
     * repeated open events do not start a second wait.
     */
    Thread callBackReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_login);
		thisActivity=this;
		facebookFetchedDetails = (TableLayout)findViewById(R.id.tlFacebookFetchedDetails);
		facebookFetchedDetails.setVisibility(View.GONE);
        // The helper receives callback for session changes; every lifecycle method below passes
        // its event on to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
		
		authButton = (LoginButton)findViewById(R.id.facebookAuthButton);
		// These permissions supply the email and birthday that the Graph callback requires before
		// it accepts the profile.
		authButton.setReadPermissions(Arrays.asList("email","user_birthday"));
		profilePic = (ProfilePictureView)findViewById(R.id.profilepic);
		
		
		onFBLoadWaiting = (LinearLayout)findViewById(R.id.llOnFBLoadWaiting);
		notLoggedIn = (LinearLayout)findViewById(R.id.llNotLoggedIn);
		aboveFBButton = (LinearLayout)findViewById(R.id.llAboveFBButton);
        networkError= (LinearLayout)findViewById(R.id.llNetworkError);
		
		// Registered before any registration starts, so that completion sets gCMCallbackReceived.
		GCMIntentService.registerCallback(cb);

		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		// Unless a registration id and the server's confirmation are both stored, the session is
		// closed and its token cleared, so an unfinished earlier login starts again from scratch.
		if(!settings.contains("registrationId") || settings.getString("registrationId",null)==null || !settings.getBoolean("UserCreatedOnServer", false))
			callFacebookLogout(Session.getActiveSession());	

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Opens SettingsActivity; every item still falls through to the superclass call.
		case R.id.action_settings:	Intent i=new Intent(this,SettingsActivity.class);
							this.startActivity(i);
							break;
		default: break;
		
		}
		
		return super.onOptionsItemSelected(item);
	}

	public void localAccountClick(View v)
	{
		facebookFetchedDetails.setVisibility(View.VISIBLE);

	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Marks the app as in the foreground for MyApplication.isActivityVisible.
		MyApplication.activityResumed();
    Session session = Session.getActiveSession();
    // Replays the current state so the views match it; sessions that are still opening are
    // skipped.
    if (session != null &&
           (session.isOpened() || session.isClosed()) ) {
    	System.out.println("onResume()");
        onSessionStateChange(session, session.getState(), null);
    }

    uiHelper.onResume();
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{    
		// Cancellation and authorization failures show a dialog and then go on to normal state
		// handling. Any other exception returns early and leaves the views unchanged.
		if (exception instanceof FacebookOperationCanceledException || 
                exception instanceof FacebookAuthorizationException) 
		{
        new AlertDialog.Builder(this)
            .setTitle("Cancelled")
            .setMessage("Unable to perform selected action because permissions were not granted.")
            .setPositiveButton("OK", null)
            .show();
		}
		else if (exception!=null)
			return;
		
        // Hides everything except the waiting view until one of the branches below decides what to
        // show.
        notLoggedIn.setVisibility(View.GONE);
        aboveFBButton.setVisibility(View.GONE);
        onFBLoadWaiting.setVisibility(View.VISIBLE);
        authButton.setVisibility(View.GONE);
        networkError.setVisibility(View.GONE);
	    
	    if (state.isOpened()) 
		{
	    	System.out.println("SessionState isOpened()");
	    	if (callBackReceiver == null || !callBackReceiver.isAlive())
    		{
		    	callBackReceiver = new Thread(new Runnable()
		    	{
		    		public void run()
		    		{
			    		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
			    		// With no stored id, registration starts and its completion arrives
			    		// through cb. With a stored id, both the GCM flag and alreadyRegistered
			    		// are set at once.
			    		if(settings.getString("registrationId",null)==null)
						{
							Authentication.register(getBaseContext());
						}
						else
						{
							gCMCallbackReceived = true;
							alreadyRegistered = true;
						}
			    		
						// Wait until both the Facebook and the GCM callbacks have arrived, or the
						// screen is destroyed
						while(!fbCallbackReceived || !gCMCallbackReceived){
							// An interrupt from onDestroy ends the thread without sending
							// anything.
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								return;
							}
						}

						if(!alreadyRegistered)
						{

							// Built from the values the Graph callback committed. Missing keys
							// fall back to age 1, an empty email and null for the rest; rideId
							// starts at 0.
							UserDetail user = new UserDetail();

							user.setAge(settings.getInt("age", 1));
							user.setEmail(settings.getString("email", ""));
							user.setSex(settings.getString("sex", null));
							user.setRegistrationId(settings.getString("registrationId", null));
							user.setFirstName(settings.getString("firstName", null));
							user.setLastName(settings.getString("lastName", null));
							user.setFbId(settings.getString("fbId", null));
							user.setRideId(0);
							
							new SendUserDetail().execute(user);
						}
						else
						{
	                		// The thread is not the UI thread, so the view changes are posted to
	                		// it.
	                		runOnUiThread(new Runnable(){
	                			public void run()
	                			{
	                				facebookFetchedDetails.setVisibility(View.VISIBLE);
	                				onFBLoadWaiting.setVisibility(View.GONE);
	                				authButton.setVisibility(View.VISIBLE);
	                			}
	                		});
						}

		    		}
		    	});
		    callBackReceiver.start();
    		}
			// The request runs asynchronously. Its callback fills the read-only form and releases
			// the waiter thread.
			Request.newMeRequest(session, new Request.GraphUserCallback() {
			      // callback after Graph API response with user object
			      @Override
			      public void onCompleted(GraphUser user, Response response) {
			        // Every field is required, the birthday with its year; if any is missing, the
			        // error view shows and the waiting thread keeps waiting.
			        if (user != null && user.getProperty("email") != null && user.getProperty("birthday") != null 
			        		&& user.getProperty("birthday").toString().split("/").length > 2
			        		&& user.getFirstName() != null && user.getLastName() != null && user.getProperty("gender") != null &&
			        		user.getId() != null) 
			        {
			        	Calendar calendar = Calendar.getInstance();
			        	int year = calendar.get(Calendar.YEAR);
			        	// Age is the current year minus the third slash-separated part of the
			        	// birthday, with month and day ignored; a year part of 1990 in 2020 gives
			        	// 30.
			        	int age = year - Integer.parseInt(user.getProperty("birthday").toString().split("/")[2]); 

			        	profilePic.setProfileId(user.getId());
			        	
			        	Log.v("data",user.getInnerJSONObject().toString());
			        	
			        	EditText etName = (EditText)findViewById(R.id.etName);
				        etName.setText(user.getName());
				        EditText etEmail = (EditText)findViewById(R.id.etEmail);
				        etEmail.setText(user.getProperty("email").toString());
				        EditText etGender = (EditText)findViewById(R.id.etGender);
				        etGender.setText(user.getProperty("gender").toString());
				        EditText etAge = (EditText)findViewById(R.id.etAge);
				        etAge.setText(""+age);
				        
			        	SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						
				        // Fetched values are shown but made non-focusable, so they cannot be
				        // edited.
				        etName.setFocusable(false);
				        etEmail.setFocusable(false);
				        etAge.setFocusable(false);
				        etGender.setFocusable(false);
				        
				        editor.putBoolean("isAuthenticated", true);
				        editor.putString("email", user.getProperty("email").toString());
						editor.putString("firstName", user.getFirstName());
						editor.putString("lastName", user.getLastName());
				        editor.putInt("age", age);
				        editor.putString("sex", user.getProperty("gender").toString());
						editor.putString("fbId", user.getId());
						// commit writes synchronously before the flag is set, so the waiter thread
						// reads the stored profile.
						editor.commit();
						fbCallbackReceived = true;
			        }
			        else
			        {
			        	System.out.println("User object is null");
			        	networkError.setVisibility(View.VISIBLE);
			            onFBLoadWaiting.setVisibility(View.GONE);
			            authButton.setVisibility(View.VISIBLE);
			        }
			      }
			    }).executeAsync();
		} 
	    else if (state.isClosed()) 
	    {
	    	// Resetting the flags makes the next open wait for fresh callbacks.
	    	fbCallbackReceived = false;
	    	gCMCallbackReceived = false;
	    	alreadyRegistered = false;
	    	facebookFetchedDetails.setVisibility(View.GONE);
	        notLoggedIn.setVisibility(View.VISIBLE);
	        aboveFBButton.setVisibility(View.VISIBLE);
	    	System.out.println("SessionState isClosed()");
	        SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			SharedPreferences.Editor chatEditor = settings.edit();
			// Clears every stored key, including registrationId and UserCreatedOnServer, so the
			// next onCreate logs out again.
			editor.clear();
			editor.commit();
			chatEditor.clear();
			chatEditor.commit();
			System.out.println("Size of SharedPreferences : " + settings.getAll().size());
			
	        System.out.println("session closed()");
	        onFBLoadWaiting.setVisibility(View.GONE);
	        authButton.setVisibility(View.VISIBLE);
	        // Drops the GCM registration along with the cleared local id.
	        Authentication.unregister(this);
	    }
    
	
	    
	}
	    
    /**
     * Completion callback for GCM registration; it releases the GCM half of the waiter's loop.
     */
    GCMIntentService.IGCMRegistrationCallback cb = new GCMIntentService.IGCMRegistrationCallback()
    {
    	@Override
    	public void registrationComplete()
    	{
			gCMCallbackReceived = true;
    	}
    };
    

	
    /**
     * Routes every session state change into onSessionStateChange.
     */
    Session.StatusCallback callback = new Session.StatusCallback() 
    {
    	@Override
        public void call(Session session, SessionState state, Exception exception) 
    	{
    		onSessionStateChange(session, state, exception);
    	}
    };
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes the login flow's result on to the SDK so it can update the session.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	    MyApplication.activityPaused();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	    // Stops the waiter's polling loop once the screen is gone.
	    if (callBackReceiver != null)
	    	callBackReceiver.interrupt();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * Closes the active session and clears its token. With no active session, it creates one,
	 * makes it active and closes it, so any cached token is cleared too.
	 */
	public void callFacebookLogout(Session session) {

	    if (session != null){

	        if (!session.isClosed()){
	            session.closeAndClearTokenInformation();
	        }
	    } else {

	        session = new Session(getApplicationContext());
	        Session.setActiveSession(session);

	        session.closeAndClearTokenInformation();

	    }

	}
	
	
	
	/**
	 * Posts the user detail as JSON in the background, records whether the server accepted it, and
	 * moves on to HomeActivity.
	 */
	private class SendUserDetail extends AsyncTask<UserDetail,Void,String>
	{
		protected String doInBackground(final UserDetail... users) 
		{

			String userJson = JsonHelper.ConvertToJson(users[0]);
			return NetworkHelper.sendUserDetail(userJson);
		}
		
		protected void onPostExecute(String result)
		{
			ErrorWrapper ew = JsonHelper.convertToErrorWrapperObject(result);
			SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	    	// Any message other than saved or updated, or no answer, stores false, so the next
	    	// launch logs out again.
	    	if(ew!=null && (ew.getMessage().equals(GlobalVariables.USER_SAVED)||ew.getMessage().equals(GlobalVariables.USER_UPDATED)))
	    	{
				editor.putBoolean("UserCreatedOnServer", true);
	    	}
	    	else 
			{
				editor.putBoolean("UserCreatedOnServer", false);
			}
			
			editor.commit();

    		runOnUiThread(new Runnable(){
    			public void run()
    			{
    				facebookFetchedDetails.setVisibility(View.VISIBLE);
    				onFBLoadWaiting.setVisibility(View.GONE);
    				authButton.setVisibility(View.VISIBLE);
    			}
    		});
    		
    		// Reached whatever the server answered. The flags clear the task, so Back does not
    		// return to login.
    		Intent i = new Intent(thisActivity,HomeActivity.class);
    		// Closing all the Activities
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
     
    		// Starting Home Activity
    		startActivity(i);
			
		}
	} 
}
