package servers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Starts the Places replacement and the ride server replacement on this machine: the ports are the
 * system properties "places.port" (8081) and "ride.port" (8080); 0 takes any free port.
 */
public class StubServers {

	public final int placesPort, ridePort;
	public final RideServer rideServer;

	public StubServers(int placesPort, int ridePort) throws Exception {
		List<PlacesServer.Place> places = PlacesServer.load();
		this.placesPort = PlacesServer.start(placesPort, new PlacesServer(places)).getAddress().getPort();
		rideServer = new RideServer(places);
		this.ridePort = PlacesServer.start(ridePort, rideServer).getAddress().getPort();
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "ride-expiry");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(() -> rideServer.expire(System.currentTimeMillis()), 30, 30, TimeUnit.SECONDS);
	}

	/** Points the app and the Places client at these servers */
	public void use() {
		System.setProperty("googleapi.origin", "http://localhost:" + placesPort);
		System.setProperty("metershare.server", "http://localhost:" + ridePort);
	}

	public static void main(String[] args) throws Exception {
		StubServers s = new StubServers(Integer.getInteger("places.port", 8081), Integer.getInteger("ride.port", 8080));
		System.out.println("Places replacement on http://localhost:" + s.placesPort
				+ ", ride server replacement on http://localhost:" + s.ridePort);
	}
}
