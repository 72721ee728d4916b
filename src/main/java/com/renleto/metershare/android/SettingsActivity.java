/*
 * Shows two switches for the sound and vibrate options and keeps their states in the shared user
 * preferences file. onResume sets each switch from its stored value, with true as the default.
 * Each switch's listener writes its new state back at once with commit. Because setChecked fires a
 * listener when it changes a switch's state, onResume can write the loaded value straight back.
 */
package com.renleto.metershare.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renleto.metershare.appvariable.GlobalVariables;

public class SettingsActivity extends Activity {
/**
 * Reassigned with getSharedPreferences in each listener and in onResume.
 */
SharedPreferences settings; 
Switch checkSound, checkVibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		System.out.println();
		
		checkSound = (Switch) findViewById(R.id.checkSound);
		checkVibrate = (Switch) findViewById(R.id.checkVibrate);
		
		getActionBar().setDisplayHomeAsUpEnabled(true); //MenuBar
		
		checkSound.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        
                    	// commit writes synchronously, so the value is stored before the listener
                    	// returns.
                    	settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
                		
                		SharedPreferences.Editor editor = settings.edit();

                		editor.putBoolean("sound", isChecked);
                		System.out.println("Sound isChecked "+isChecked);
                		
                		editor.commit();
                    }
                });
		
		checkVibrate.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       
                    	settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
                		
                		SharedPreferences.Editor editor = settings.edit();

                		editor.putBoolean("vibrate", isChecked);
                		System.out.println("Vibrate isChecked "+isChecked);
                		
                		editor.commit();
                    }
                });
		
		
	}
	
	
	@Override
	protected void onResume() 
	{
		settings = getSharedPreferences(GlobalVariables.getUserSharedPreference(), Context.MODE_PRIVATE);
		// Missing keys read as true, so both options count as on until the user turns them off.
		checkSound.setChecked(settings.getBoolean("sound", true));
		checkVibrate.setChecked(settings.getBoolean("vibrate",true));
		
		System.out.println("Sound isChecked "+settings.getBoolean("sound", true));
		System.out.println("Vibrate isChecked "+settings.getBoolean("vibrate", true));
		
		super.onResume();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	// Up returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. The superclass result is
        	// what gets returned, for this item and any other.
        	case android.R.id.home:
        		Intent goHome = new Intent(this, HomeActivity.class);
        		goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(goHome);
        		break;
			}

        return super.onOptionsItemSelected(item);
    }

}
