package com.renleto.metershare.model;

/** A ride member, known by its GCM registration id */
public class User {

	private String registrationId;

	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
}
