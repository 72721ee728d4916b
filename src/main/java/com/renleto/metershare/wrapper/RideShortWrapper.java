/*
 * Holds a ride's summary: id, addresses, seats, time, interval and vehicle type.
 * NetworkHelper.searchRides reads a JSON array of these, and RideDetailWrapper extends it for a
 * single ride's detail.
 */
package com.renleto.metershare.wrapper;

/** A ride as lists show it */
public class RideShortWrapper {

	/**
	 * The server's ride id. The app keeps it under SP_CURRENT_RIDE and passes it to
	 * NetworkHelper.getSpecificRide.
	 */
	private long id;
	private String fromAddress;
	private String toAddress;
	private int seatsAvailable;
	/**
	 * Epoch milliseconds: a test compares it with a Calendar's getTimeInMillis.
	 */
	private long time;
	private long interval;
	private String vehicleType;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public int getSeatsAvailable() {
		return seatsAvailable;
	}
	public void setSeatsAvailable(int seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
}
