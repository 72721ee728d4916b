/*
 * Holds a new ride's two places (ids and references), seats, vehicle type, time, interval,
 * women-only flag and members. Gson turns it to JSON, and NetworkHelper.sendRide posts it. The id
 * in the ErrorWrapper answer is the new ride's id. The creator goes into users as a User holding
 * only its registration id.
 */
package com.renleto.metershare.model;

import java.util.ArrayList;
import java.util.List;

/** A new ride as it is sent to the server; its creator stands in users */
public class Ride {

	private String fromId;
	private String toId;
	/**
	 * fromRef and toRef have setters only, but Gson reads fields directly, so both still go out in
	 * the JSON.
	 */
	private String fromRef;
	private String toRef;
	private int seatsAvailable;
	private String vehicleType;
	private long interval;
	/**
	 * An int rather than a boolean, so it is sent as a number; the tests pass 0 and set it through
	 * setOnlyFemale.
	 */
	private int onlyFemale;
	private long time;
	/**
	 * Starts as an empty list; getUsers still guards against a null put here after construction.
	 */
	private List<User> users = new ArrayList<User>();

	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getToId() {
		return toId;
	}
	public void setToId(String toId) {
		this.toId = toId;
	}
	public void setFromRef(String fromRef) {
		this.fromRef = fromRef;
	}
	public void setToRef(String toRef) {
		this.toRef = toRef;
	}
	public int getSeatsAvailable() {
		return seatsAvailable;
	}
	public void setSeatsAvailable(int seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public int getOnlyFemale() {
		return onlyFemale;
	}
	public void setOnlyFemale(int onlyFemale) {
		this.onlyFemale = onlyFemale;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	/** Never null: a ride read without users gets an empty list */
	public List<User> getUsers() {
		if (users == null) {
			users = new ArrayList<User>();
		}
		return users;
	}
}
