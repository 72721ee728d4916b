/*
 * Handles cloud push messages for ride chat and the device's push registration. onMessage reads
 * the message, sender name, ride id and type from the intent extras. It checks them against the
 * current ride id kept in the user preferences, and appends chat lines to a separate chat
 * preferences file. It then broadcasts the text inside the app and may post a notification. A
 * "ServerOver" sender ends the ride: it wipes the chat and sets the current ride to 0.
 * onRegistered stores the registration id and then fires the static callback.
 */
package com.renleto.metershare.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.model.UserDetail;

public class GCMIntentService  extends GCMBaseIntentService{
	MyApplication appState;
	public GCMIntentService(){
		// The sender id from GlobalVariables is passed to the base service, which uses it for
		// registration.
		super(GlobalVariables.getSenderId());
		
	}

	/**
	 * Static, so one callback is shared by every instance of the service; registerCallback must
	 * set it before onRegistered runs, because onRegistered calls it without a check.
	 */
	static IGCMRegistrationCallback callBack;
	UserDetail userDetail;

	public interface IGCMRegistrationCallback{
		public void registrationComplete(); 
	}


	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String firstName = intent.getStringExtra("firstName");
		String rideId = intent.getStringExtra("rideId");
		System.out.println("onMessage(): rideId = " + rideId);
		String messageType = intent.getStringExtra("messageType");
		System.out.println("Chat Message" +message);
		// Two preference files are used: chat holds only the message lines, so its entry count
		// doubles as the next message index, while settings holds the current ride id.
		SharedPreferences chat = getSharedPreferences(GlobalVariables.getChatSharedPreference(), Context.MODE_PRIVATE);
		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		SharedPreferences.Editor chatEditor = chat.edit();
		SharedPreferences.Editor settingsEditor = settings.edit();
		// A missing SP_CURRENT_RIDE reads as 0, so with no stored ride only a message whose rideId
		// parses to 0 passes the check in the else branch.
		long currentRideId = settings.getLong(GlobalVariables.SP_CURRENT_RIDE, 0);
		System.out.println("currentRideId "+currentRideId);
		System.out.println("RideId "+rideId);
		//messageType = "user" or "server"
		if (firstName.equalsIgnoreCase("ServerOver")){
			String mess = "--- "+message+" ---";
			System.out.println(mess);
			//Delete all chat upon stopping ride
			chatEditor.clear();
			// Clearing the chat file resets its size to 0, so the next ride's first line is stored
			// as "messages0".
			chatEditor.commit();
			//Set current ride id to 0 upon servers order
			settingsEditor.putLong(GlobalVariables.SP_CURRENT_RIDE,0);
			settingsEditor.commit();
			sendGCMIntent(context,mess,firstName,messageType);
			System.out.println("onMessage"+!MyApplication.isActivityVisible()+" "+!MyApplication.isRideActivityVisible());
			// A notification is posted unless both flags report visible; for example, if the app
			// is visible but the ride screen is not, the second test is true and the user is
			// notified.
			if (!MyApplication.isActivityVisible()||!MyApplication.isRideActivityVisible())
			generateNotification(context, message, firstName,rideId);
			
		}else{
			//Check if the message is intended for the ride the user is currently in
			if(currentRideId==Long.parseLong(rideId)){ 
				String mess;
				//Intent for chat messages
				if (messageType.equalsIgnoreCase("server"))
				{
					mess = "--- "+message+" ---";
				}
				else{
					mess = firstName + ":  " + message;
				}
				//Messages are stored under sequential keys "messages0", "messages1", ...
				long j= chat.getAll().size();
				System.out.println("Ride Chat: "+chat.getAll().size());
				System.out.println("Messages All "+mess);
				chatEditor.putString("messages"+j, mess);
				chatEditor.commit();
				sendGCMIntent(context,mess,firstName,messageType);
				System.out.println("onMessage"+!MyApplication.isActivityVisible()+" "+!MyApplication.isRideActivityVisible());
				if (!MyApplication.isActivityVisible()||!MyApplication.isRideActivityVisible())
				
				generateNotification(context, message, firstName,currentRideId+"");
			}
		}

	}

	/**
	 * Receivers must register for the action "GCM_RECEIVED_ACTION" to get these extras. Only this
	 * app's receivers get them.
	 */
	private void sendGCMIntent(Context context,String message,String firstName, String messageType) {
		Intent intent = new Intent();
		intent.setAction("GCM_RECEIVED_ACTION");
		// Setting the package limits delivery to receivers inside this application.
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		intent.putExtra("firstName", firstName);
		intent.putExtra("messageType", messageType);
		context.sendBroadcast(intent);
	}


	@SuppressWarnings("deprecation")
	private void generateNotification(Context context, String message, String firstName,String rideId) {
		Intent notificationIntent;    
		// Ride id "0" means there is no active ride, so the notification opens the home screen.
		// Any other id opens the ride detail screen with the message attached.
		if (rideId.equals("0")){
		notificationIntent= new Intent(this, HomeActivity.class);

		}else{
			notificationIntent= new Intent(this, RideDetailActivity.class);
			notificationIntent.putExtra("rideId", rideId);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("firstName", firstName);
		}
		Notification notification = new Notification(R.drawable.ic_launcher,firstName,System.currentTimeMillis());
		// With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused and its
		// extras are overwritten by the latest message.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent,             
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager mNotificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		notification.setLatestEventInfo(this, "Meter Share", message, pIntent);
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		// Sound and vibration are on by default when the user has never saved these preferences.
		if (settings.getBoolean("sound", true)){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (settings.getBoolean("vibrate", true)){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Every notification uses the same id, so each new one replaces the one already shown
		// instead of stacking.
		mNotificationManager.notify(R.string.app_name, notification );
	}


	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v("RegistrationId",registrationId);
		SharedPreferences settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		System.out.println("Hello");
		// The id is written only when none is stored or it differs from the stored one. The
		// callback still fires in every case, including when the id is unchanged.
		if(settings.getString("registrationId", null)==null){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("registrationId", registrationId);
			editor.commit();
		} else if(settings.getString("registrationId", null).compareTo(registrationId)!=0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("registrationId", registrationId);
			editor.commit();
		}
		callBack.registrationComplete();


	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}
	public static void registerCallback(IGCMRegistrationCallback cb) {
		callBack = cb;
	}
}
