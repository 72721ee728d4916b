/*
 * Pairs one chat message with its ride id and its sender's GCM registration id; Gson writes and
 * reads these fields under the same names.
 */
package com.renleto.metershare.wrapper;

/** A chat message sent to a ride's other members */
public class ChatWrapper {

	private long rideId;
	private String message;
	private String registrationId;

	public long getRideId() {
		return rideId;
	}
	public void setRideId(long rideId) {
		this.rideId = rideId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
}
