/*
 * Checks JsonHelper's reading of server answers and NetworkHelper's behaviour when no server
 * answers. A ride's JSON parses both as an ErrorWrapper, which keeps the id and has a null
 * message, and as a RideShortWrapper. A real error answer keeps its message, and malformed JSON
 * gives null. The second test expects null from each network call.
 */
package com.renleto.metershare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renleto.metershare.wrapper.ErrorWrapper;
import com.renleto.metershare.wrapper.RideShortWrapper;

import org.junit.Test;

public class NetworkHelperTest {

	@Test
	public void aCurrentRideParsesAsAnErrorWrapperWithNoMessage() {
		String ride = "{\"id\":7,\"fromAddress\":\"DN Nagar\",\"toAddress\":\"Juhu Beach\",\"seatsAvailable\":2,"
				+ "\"time\":1,\"interval\":15,\"vehicleType\":\"Taxi\"}";
		ErrorWrapper ew = JsonHelper.convertToErrorWrapperObject(ride);
		assertNull(ew.getMessage());
		assertEquals(7, ew.getId());
		RideShortWrapper r = JsonHelper.convertToRideShortWrapperObject(ride);
		assertEquals("DN Nagar", r.getFromAddress());
		assertEquals("no_current_ride",
				JsonHelper.convertToErrorWrapperObject("{\"message\":\"no_current_ride\",\"id\":0}").getMessage());
		assertNull(JsonHelper.convertToErrorWrapperObject("not json {"));
	}

	@Test
	public void everyCallGivesNullWhenTheServerCantBeReached() {
		// Points NetworkHelper at port 1 on localhost, where normally nothing listens, so each
		// connection is refused at once.
		System.setProperty("metershare.server", "http://localhost:1");
		assertNull(NetworkHelper.sendUserDetail("{}"));
		assertNull(NetworkHelper.getUserCurrentRide("gcm-1"));
		assertNull(NetworkHelper.searchRides("a", "ra", "b", "rb", "1", 0, "male"));
		assertNull(NetworkHelper.sendRide("{}"));
		assertNull(NetworkHelper.getSpecificRide(1));
		assertNull(NetworkHelper.sendJoinRide("{}"));
		assertNull(NetworkHelper.sendMessage("{}"));
	}
}
