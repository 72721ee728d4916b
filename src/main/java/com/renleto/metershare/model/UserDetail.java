/*
 * Holds the profile that Gson turns to JSON for NetworkHelper.sendUserDetail, keyed by the
 * device's GCM registration id.
 */
package com.renleto.metershare.model;

/** The profile that is uploaded after sign-in */
public class UserDetail {

	private int age;
	/**
	 * email, fbId and rideId have setters only; Gson serializes the fields themselves, so they are
	 * sent all the same.
	 */
	private String email;
	private String sex;
	private String registrationId;
	private String firstName;
	private String lastName;
	private String fbId;
	/**
	 * Left unset, this is sent as 0, since Gson writes primitive fields at their default value.
	 */
	private long rideId;

	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	public void setRideId(long rideId) {
		this.rideId = rideId;
	}
}
