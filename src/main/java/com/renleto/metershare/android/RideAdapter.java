/*
 * Binds each RideShortWrapper in the list to a row view, reusing the recycled view when one is
 * passed and inflating the row layout otherwise. Each row shows the from and to addresses, the
 * seats available, the departure time as hour:minute, the interval in minutes and the vehicle
 * type. getView reads entries from rides, the same list the constructor hands to ArrayAdapter.
 */
package com.renleto.metershare.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renleto.metershare.wrapper.RideShortWrapper;

import java.util.Calendar;
import java.util.List;

/** Custom adapter for RideList */
public class RideAdapter extends ArrayAdapter<RideShortWrapper> {
 
    Context context; 
    List<RideShortWrapper> rides;
 
    public RideAdapter(Context context, int resourceId, List<RideShortWrapper> rides) {
        super(context, resourceId, rides);
        this.context = context;
        this.rides = rides;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the parent's layout parameters are not applied to the
            // row.
            v = inflater.inflate(R.layout.row, null);
        }
 
        RideShortWrapper rideShort = rides.get(position);
        // A null entry returns the view as it is, so a recycled row keeps its earlier text.
        if (rideShort != null) {
 
        	TextView textFromAddress = (TextView) v.findViewById(R.id.textFromAddress);
            TextView textAvailability = (TextView) v.findViewById(R.id.textAvailability);
            TextView textTo = (TextView) v.findViewById(R.id.textToAddress);
            TextView textTimeValue = (TextView) v.findViewById(R.id.textTimeValue);
            TextView textInterval = (TextView) v.findViewById(R.id.textInterval);
            TextView tvVehicleType = (TextView) v.findViewById(R.id.tvVehicleType);
           
            if (textFromAddress != null) {
                textFromAddress.setText(rideShort.getFromAddress());
            }
            if (textAvailability != null) {
                textAvailability.setText(rideShort.getSeatsAvailable()+"");
            }
            if(textTo != null){
            	textTo.setText(rideShort.getToAddress()+"");
            }
            if(textTimeValue != null){
            	Calendar calendar = Calendar.getInstance();
            	// The time is read in the device's default time zone on a 24-hour clock. Minutes
            	// are zero-padded and hours are not, so 9 hours 5 minutes shows as 9:05.
            	calendar.setTimeInMillis(rideShort.getTime());
            	int minute = calendar.get(Calendar.MINUTE);
            	String time;
            	int hour = calendar.get(Calendar.HOUR_OF_DAY);
            	if(minute<10)
            		time = hour + ":0" + minute + "";
            	else
            		time = hour + ":" + minute + "";
            	textTimeValue.setText(time);
            }
            if(textInterval != null){
            	textInterval.setText(rideShort.getInterval()+" minutes");
            }
            
            // Unlike the other views, this one is not null-checked. "autorickshaw" in any letter
            // case shows as Auto, and other types show as given.
            if(rideShort.getVehicleType().equalsIgnoreCase("autorickshaw"))
            {
            	tvVehicleType.setText("Auto");
            }
            else
            {
            	tvVehicleType.setText(rideShort.getVehicleType());
            }
        }
 
        return v;
 
    }
}
