/*
 * Adds the two places' vicinities and the members' profiles to a ride's summary.
 * NetworkHelper.getSpecificRide reads it from the server's detail answer through JsonHelper.
 */
package com.renleto.metershare.wrapper;

import java.util.ArrayList;
import java.util.List;

/** A ride with its places' vicinities and its members */
public class RideDetailWrapper extends RideShortWrapper {

	private String fromVicinity;
	private String toVicinity;
	/**
	 * Starts empty, so a reply without this field still gives an empty list. Because
	 * UserDetailWrapper compares registration ids, contains and remove find a member by id alone.
	 */
	private List<UserDetailWrapper> userDetailWrappers = new ArrayList<UserDetailWrapper>();

	public String getFromVicinity() {
		return fromVicinity;
	}
	public void setFromVicinity(String fromVicinity) {
		this.fromVicinity = fromVicinity;
	}
	public String getToVicinity() {
		return toVicinity;
	}
	public void setToVicinity(String toVicinity) {
		this.toVicinity = toVicinity;
	}
	public List<UserDetailWrapper> getUserDetailWrappers() {
		return userDetailWrappers;
	}
}
