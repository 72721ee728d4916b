/*
 * Keeps recently chosen places in shared preferences, in slots 0 to 4 of id, ref and name keys,
 * oldest first. The constructor loads them, addPlace makes a place newest, commit saves the newest
 * five and getPlaces lists them newest first.
 */
package com.renleto.metershare.android.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.renleto.metershare.appvariable.GlobalVariables;

import java.util.ArrayList;

public class RecentPlacesManager {
	ArrayList<PlaceIdentifier> list = new ArrayList<PlaceIdentifier>();
	Context context;
	public RecentPlacesManager(Context context) {
		this.context=context;
		SharedPreferences prefs = context.getSharedPreferences(
				GlobalVariables.getUserSharedPreference(),
				Context.MODE_PRIVATE);
		// Loading stops at the first slot that is missing any key or holds a null id.
		for(int i=0;i<5;i++){
			if(prefs.contains("id"+i) && prefs.contains("ref"+i) && prefs.contains("name"+i)){
				list.add(new PlaceIdentifier(prefs.getString("id"+i, null),
									prefs.getString("ref"+i, null),prefs.getString("name"+i, null)));
				if(list.get(i).id==null)break;
			}else{
				break;
			}
		}
	}
	
	public void addPlace(String id,String ref,String name){
		PlaceIdentifier addNewOne=new PlaceIdentifier(id, ref,name);
		// Removing an equal entry first stops duplicates and moves a repeated place to the newest
		// end.
		list.remove(addNewOne);
		list.add(addNewOne);
	}
	
	public void commit(){
		int limits=5;
		if(list.size()<5){
			limits=list.size();
		}
		SharedPreferences settings = context.getSharedPreferences(
				GlobalVariables.getUserSharedPreference(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Fills slots from the top down with the list's tail: with 7 places, slot 4 gets list item
		// 6 and slot 0 gets item 2.
		for(int index=limits-1,listend=list.size()-1;index>=0;index--,listend--){
			PlaceIdentifier pi=list.get(listend);
			editor.putString("id"+index, pi.id);
			editor.putString("ref"+index, pi.ref);
			editor.putString("name"+index, pi.name);
		}
		editor.commit();
	}
	
	public ArrayList<PlaceIdentifier> getPlaces(){
		ArrayList<PlaceIdentifier> temp= new ArrayList<PlaceIdentifier>();
		for(int i=list.size()-1;i>=0 && i>=list.size()-5;i--){
			temp.add(list.get(i));
		}
		System.out.println("Size of List of Places returned="+temp.size());
		return temp;
	}
}
