/*
 * Mutable holder that pairs a ride id with a registration id and a boolean status, read and
 * written only through plain getters and setters.
 */
package com.renleto.metershare.wrapper;

public class JoinRideWrapper {

	private long rideId;
	private String registrationId;
	/**
	 * Defaults to false until setStatus is called.
	 */
	private boolean status;

	public long getRideId() {
		return rideId;
	}
	public void setRideId(long rideId) {
		this.rideId = rideId;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}

}
