/*
 * Keeps process-wide state in static fields: whether an activity is in the foreground, whether the
 * ride screen is visible, the current ride id, sound and vibrate settings, and a growing list of
 * chat messages. Activities set the visibility flags from their lifecycle methods, as
 * LoginActivity does in onResume and onPause, and other code reads them through the static
 * getters. Only activity and checkConnection belong to the instance.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Used MyApplication custom object for storing and fetching variables of Application and to maintain list of chatMessages */
public class MyApplication extends Application {

	public Activity activity;
	/**
	 * Covers whichever activity last called activityResumed or activityPaused; it is not tracked
	 * per screen.
	 */
	private static boolean activityVisible;
	private static boolean rideActivityVisible=false;
	private static long rideId;
	private static boolean sound = true;
	private static boolean vibrate = true;
	/**
	 * getChatMessages returns this list itself, so every caller shares it; setChatMessages appends
	 * to it rather than replacing it.
	 */
	private static List<String> chatMessages =new ArrayList<String>();
	@Override
	public void onCreate()
	{
	}
	
	public void setMainActivity(Activity activity)
	{
		this.activity=activity;
	}
	
	  /**
	   * True only when an active network exists and reports itself connected or connecting,
	   * available and connected. No active network gives false.
	   */
	  public Boolean checkConnection(){
		  ConnectivityManager cm =
			        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo netInfo = cm.getActiveNetworkInfo();
			    if (netInfo != null && netInfo.isConnectedOrConnecting() 
			      && cm.getActiveNetworkInfo().isAvailable() 
			      && cm.getActiveNetworkInfo().isConnected()) {
			      return true;
			    } else {
			      // Not connected.
			      return false;
			    }
	  }
	  
	  public static boolean isActivityVisible() {
	        return activityVisible;
	    }

	    public static void activityResumed() {
	        activityVisible = true;
	    }

	    public static void activityPaused() {
	        activityVisible = false;
	    }
	    
	    public static boolean isRideActivityVisible()
	    {
	    	return rideActivityVisible;
	    }
	    
	    public static void rideActivityVisible()
	    {
	    	rideActivityVisible=true;
	    }
	    
	    public static void rideActivityInvisible() {
	    	rideActivityVisible = false;
	    }

	    public static void setSound(boolean s) {
	    	sound = s;
	    }
	    
	    public static boolean getSound() {
	    	return sound;
	    }
	    
	    public static void setVibrate(boolean v) {
	    	vibrate = v;
	    }
	    
	    public static boolean getVibrate() {
	    	return vibrate;
	    }
	    
	    public static List<String> getChatMessages(){
	    	return chatMessages;
	    }
	    
	    public static void setChatMessages(String chatMsg){
	    	
	    	chatMessages.add(chatMsg);
	    }

	public static long getRideId()
	{
		return rideId;
	}
	
	public static void setRideId(long id)
	{
		rideId=id;
	}
	
	
}
