/*
 * Exercises RideServer over the places data file through three helpers. create builds a
 * one-creator ride with a 15-minute interval from p-versova to p-juhu-beach. join sends a join or
 * leave request. found counts search hits on that route. The tests expect successful creates to
 * get ride ids 1, 2, … in order, and the join calls rely on those ids.
 */
package servers;

import static org.junit.Assert.assertEquals;

import com.renleto.metershare.model.Ride;
import com.renleto.metershare.model.User;
import com.renleto.metershare.wrapper.JoinRideWrapper;

import org.junit.Before;
import org.junit.Test;

public class RideServerTest {

	static final long HOUR = 3600000;
	RideServer server;
	long now = System.currentTimeMillis();

	@Before
	public void load() throws Exception {
		server = new RideServer(PlacesServer.load());
	}

	String create(String creator, long time, int seats, int onlyFemale) {
		Ride r = new Ride();
		r.setFromId("p-versova");
		r.setToId("p-juhu-beach");
		r.setSeatsAvailable(seats);
		r.setInterval(15);
		r.setOnlyFemale(onlyFemale);
		r.setTime(time);
		User u = new User();
		u.setRegistrationId(creator);
		r.getUsers().add(u);
		return server.create(r, now).getMessage();
	}

	String join(String who, long ride, boolean status) {
		JoinRideWrapper j = new JoinRideWrapper();
		j.setRegistrationId(who);
		j.setRideId(ride);
		j.setStatus(status);
		return server.join(j).getMessage();
	}

	int found(long time, int onlyFemale, String sex) {
		return server.search("p-versova", "p-juhu-beach", time, onlyFemale, sex).size();
	}

	@Test
	public void searchKeepsToTheWaitingIntervalAndFemalesOnly() {
		create("a", now + HOUR, 2, 0);
		create("b", now + HOUR, 2, 1);
		// Ride b is female-only, so a male searcher sees only a's, and 14 minutes after departure
		// is still inside the 15-minute interval.
		assertEquals(1, found(now + HOUR + 14 * 60000, 0, "male"));
		// 16 minutes after departure is past the interval, so nothing is found.
		assertEquals(0, found(now + HOUR + 16 * 60000, 0, "male"));
		// A search 15 minutes before departure still finds both rides, because a female searcher
		// also sees b's.
		assertEquals(2, found(now + HOUR - 15 * 60000, 0, "female"));
		assertEquals(1, found(now + HOUR, 1, "female"));
		assertEquals(0, server.search("p-juhu-beach", "p-versova", now + HOUR, 0, "female").size());
	}

	@Test
	public void ridesRefuseWhatTheirRulesForbid() {
		// A departure time in the past gets its own refusal message.
		assertEquals("create_time_failed", create("a", now - HOUR, 2, 0));
		assertEquals("create_success", create("a", now + HOUR, 1, 0));
		// a already holds the ride just created, so a second ride is refused.
		assertEquals("create_failed", create("a", now + 2 * HOUR, 1, 0));
		create("z", now + HOUR, 1, 0);
		// a is in ride 1, so joining z's ride 2 fails.
		assertEquals("join_failed", join("a", 2, true));
		assertEquals("join_success", join("b", 1, true));
		assertEquals(1, found(now + HOUR, 0, "male")); // the full ride is left out, z's is found
		// Ride 1 had one seat, and b has taken it.
		assertEquals("join_not_available", join("c", 1, true));
		assertEquals("join_success", join("b", 1, false));
		assertEquals("join_success", join("c", 1, true));
		assertEquals("join_success", join("a", 1, false));
		assertEquals("join_success", join("c", 1, false));
		// With b, a and c all gone, ride 1 is inactive; an unknown ride id (99) gives the same
		// answer.
		assertEquals("inactive", join("b", 1, true));
		assertEquals("inactive", join("b", 99, true));
		assertEquals("create_success", create("a", now + HOUR, 1, 0));
	}

	@Test
	public void aRideIsOverOnceItsWaitingIntervalHasPassed() {
		create("a", now + HOUR, 2, 0);
		// 16 minutes past departure is beyond the 15-minute interval, so the ride ends and its
		// creator has no current ride.
		server.expire(now + HOUR + 16 * 60000);
		assertEquals(null, server.rideOf("a"));
		assertEquals("inactive", join("b", 1, true));
	}
}
