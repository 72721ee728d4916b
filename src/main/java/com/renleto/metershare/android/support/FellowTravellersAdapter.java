/*
 * Shows each UserDetailWrapper in a list as a fellow_traveller_row with full name, age and sex in
 * three text views; a recycled row is reused and only its texts are rewritten.
 */
package com.renleto.metershare.android.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renleto.metershare.android.R;
import com.renleto.metershare.wrapper.UserDetailWrapper;

import java.util.List;

public class FellowTravellersAdapter extends ArrayAdapter<UserDetailWrapper> {

	/**
	 * This is the same list handed to the ArrayAdapter superclass, and getView reads it directly
	 * by position.
	 */
	List<UserDetailWrapper> myData;
	Context context;
	public FellowTravellersAdapter(Context context, int textViewResourceId, List<UserDetailWrapper> objects) {
		super(context, textViewResourceId, objects);
		this.myData=objects;
		this.context=context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if(v==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(R.layout.fellow_traveller_row,null);
		}
		UserDetailWrapper udw=myData.get(position);
		System.out.println(udw.getFirstName()+" "+udw.getLastName()+" "+udw.getAge()+" "+udw.getSex());
		if(udw !=null) {
			TextView uName=(TextView)v.findViewById(R.id.tvFullName);
			uName.setText(udw.getFirstName()+" "+udw.getLastName());
			TextView uAge=(TextView)v.findViewById(R.id.tvAge);
			// Appending a space turns the numeric age into a String, so setText treats it as text
			// rather than as a resource id.
			uAge.setText(udw.getAge()+" ");
			TextView uSex=(TextView)v.findViewById(R.id.tvSex);
			uSex.setText(udw.getSex());
		}
		return v;
		
	}

}
