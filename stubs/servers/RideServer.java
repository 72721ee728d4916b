package servers;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.renleto.metershare.appvariable.GlobalVariables;
import com.renleto.metershare.model.Ride;
import com.renleto.metershare.model.UserDetail;
import com.renleto.metershare.wrapper.ChatWrapper;
import com.renleto.metershare.wrapper.ErrorWrapper;
import com.renleto.metershare.wrapper.JoinRideWrapper;
import com.renleto.metershare.wrapper.RideDetailWrapper;
import com.renleto.metershare.wrapper.RideShortWrapper;
import com.renleto.metershare.wrapper.UserDetailWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's ride server, which can't be had here: an HTTP server on this machine
 * that keeps users and rides in memory and answers the calls of NetworkHelper. Pushes to the
 * members go out through the GCM stand-in.
 */
public class RideServer implements HttpHandler {

	/** A ride as the server keeps it */
	static class RideRecord {
		long id;
		Ride ride;
		int seats;
		boolean active = true;
		List<String> members = new ArrayList<String>();
	}

	static final Gson gson = new Gson();
	final Map<String, PlacesServer.Place> places = new HashMap<String, PlacesServer.Place>();
	final Map<String, UserDetail> users = new HashMap<String, UserDetail>();
	final Map<Long, RideRecord> rides = new LinkedHashMap<Long, RideRecord>();
	long nextId = 1;

	public RideServer(List<PlacesServer.Place> placeData) {
		for (PlacesServer.Place p : placeData) {
			places.put(p.id, p);
		}
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		expire(System.currentTimeMillis());
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = PlacesServer.query(exchange);
		InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), "UTF-8");
		Object answer;
		try {
			answer = answer(path, q, body);
		} catch (RuntimeException e) {
			PlacesServer.send(exchange, 400, "{\"message\":\"bad_request\"}");
			return;
		}
		if (answer == null) {
			PlacesServer.send(exchange, 404, "{\"message\":\"not_found\"}");
		} else {
			PlacesServer.send(exchange, 200, gson.toJson(answer));
		}
	}

	Object answer(String path, Map<String, String> q, InputStreamReader body) {
		if (path.equals("/user")) {
			return saveUser(gson.fromJson(body, UserDetail.class));
		} else if (path.equals("/user/ride")) {
			RideRecord r = rideOf(q.get("registrationId"));
			return r == null ? new ErrorWrapper("no_current_ride", 0) : shortOf(r);
		} else if (path.equals("/rides/search")) {
			return search(q.get("fromId"), q.get("toId"), Long.parseLong(q.get("time")),
					Integer.parseInt(q.get("onlyFemale")), q.get("sex"));
		} else if (path.equals("/rides")) {
			return create(gson.fromJson(body, Ride.class), System.currentTimeMillis());
		} else if (path.equals("/rides/detail")) {
			return details(rides.get(Long.parseLong(q.get("id"))));
		} else if (path.equals("/rides/join")) {
			return join(gson.fromJson(body, JoinRideWrapper.class));
		} else if (path.equals("/rides/chat")) {
			return chat(gson.fromJson(body, ChatWrapper.class));
		}
		return null;
	}

	ErrorWrapper saveUser(UserDetail user) {
		boolean known = users.containsKey(user.getRegistrationId());
		users.put(user.getRegistrationId(), user);
		return new ErrorWrapper(known ? GlobalVariables.USER_UPDATED : GlobalVariables.USER_SAVED, 0);
	}

	/** The active ride that a registration id is in, or null */
	RideRecord rideOf(String registrationId) {
		for (RideRecord r : rides.values()) {
			if (r.active && r.members.contains(registrationId)) {
				return r;
			}
		}
		return null;
	}

	List<RideShortWrapper> search(String fromId, String toId, long time, int onlyFemale, String sex) {
		List<RideShortWrapper> found = new ArrayList<RideShortWrapper>();
		for (RideRecord r : rides.values()) {
			boolean femalesOnly = r.ride.getOnlyFemale() == 1;
			if (r.active && r.seats > 0 && r.ride.getFromId().equals(fromId) && r.ride.getToId().equals(toId)
					&& Math.abs(r.ride.getTime() - time) <= r.ride.getInterval() * 60000
					&& (!femalesOnly || "female".equals(sex)) && (onlyFemale != 1 || femalesOnly)) {
				found.add(shortOf(r));
			}
		}
		return found;
	}

	ErrorWrapper create(Ride ride, long now) {
		String creator = ride.getUsers().isEmpty() ? null : ride.getUsers().get(0).getRegistrationId();
		if (over(ride, now)) {
			return new ErrorWrapper("create_time_failed", 0);
		}
		if (rideOf(creator) != null) {
			return new ErrorWrapper("create_failed", 0);
		}
		RideRecord r = new RideRecord();
		r.id = nextId++;
		r.ride = ride;
		r.seats = ride.getSeatsAvailable();
		r.members.add(creator);
		rides.put(r.id, r);
		return new ErrorWrapper("create_success", r.id);
	}

	ErrorWrapper join(JoinRideWrapper request) {
		RideRecord r = rides.get(request.getRideId());
		String who = request.getRegistrationId();
		if (r == null || !r.active) {
			return new ErrorWrapper("inactive", request.getRideId());
		}
		if (request.isStatus()) {
			RideRecord current = rideOf(who);
			if (current == r) {
				return new ErrorWrapper("join_success", r.id);
			}
			if (current != null) {
				return new ErrorWrapper("join_failed", r.id);
			}
			if (r.seats == 0) {
				return new ErrorWrapper("join_not_available", r.id);
			}
			r.members.add(who);
			r.seats--;
			push(r, who, firstName(who) + " joined the ride", "Server", "server");
		} else if (r.members.remove(who)) {
			r.seats++;
			r.active = !r.members.isEmpty();
			push(r, who, firstName(who) + " left the ride", "Server", "server");
		}
		return new ErrorWrapper("join_success", r.id);
	}

	ErrorWrapper chat(ChatWrapper message) {
		RideRecord r = rides.get(message.getRideId());
		if (r == null || !r.members.contains(message.getRegistrationId())) {
			return new ErrorWrapper("chat_failed", message.getRideId());
		}
		push(r, message.getRegistrationId(), message.getMessage(), firstName(message.getRegistrationId()), "user");
		return new ErrorWrapper("chat_sent", r.id);
	}

	/** Ends every active ride whose time and waiting interval have passed */
	synchronized void expire(long now) {
		for (RideRecord r : rides.values()) {
			if (r.active && over(r.ride, now)) {
				r.active = false;
				push(r, null, "The ride is over", "ServerOver", "server");
			}
		}
	}

	/** Whether the ride's time and waiting interval have passed */
	static boolean over(Ride ride, long now) {
		return ride.getTime() + ride.getInterval() * 60000 < now;
	}

	/** Pushes to every member but the one who caused it */
	void push(RideRecord r, String except, String message, String firstName, String messageType) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("message", message);
		data.put("firstName", firstName);
		data.put("rideId", "" + r.id);
		data.put("messageType", messageType);
		for (String member : r.members) {
			if (!member.equals(except) && !GCMRegistrar.send(member, data)) {
				System.out.println("RideServer: no app holds " + member + " for the push " + data);
			}
		}
	}

	String firstName(String registrationId) {
		UserDetail user = users.get(registrationId);
		return user == null ? "Someone" : user.getFirstName();
	}

	RideShortWrapper shortOf(RideRecord r) {
		return fill(new RideShortWrapper(), r);
	}

	RideDetailWrapper details(RideRecord r) {
		if (r == null) {
			return null;
		}
		RideDetailWrapper d = fill(new RideDetailWrapper(), r);
		d.setFromVicinity(place(r.ride.getFromId()).vicinity);
		d.setToVicinity(place(r.ride.getToId()).vicinity);
		for (String member : r.members) {
			UserDetailWrapper u = new UserDetailWrapper(member);
			UserDetail user = users.get(member);
			if (user != null) {
				u.setFirstName(user.getFirstName());
				u.setLastName(user.getLastName());
				u.setAge(user.getAge());
				u.setSex(user.getSex());
			}
			d.getUserDetailWrappers().add(u);
		}
		return d;
	}

	<T extends RideShortWrapper> T fill(T w, RideRecord r) {
		w.setId(r.id);
		w.setFromAddress(place(r.ride.getFromId()).name);
		w.setToAddress(place(r.ride.getToId()).name);
		w.setSeatsAvailable(r.seats);
		w.setTime(r.ride.getTime());
		w.setInterval(r.ride.getInterval());
		w.setVehicleType(r.ride.getVehicleType());
		return w;
	}

	/** A place of the data, or one named by its id when the data lacks it */
	PlacesServer.Place place(String id) {
		PlacesServer.Place p = places.get(id);
		if (p == null) {
			p = new PlacesServer.Place();
			p.name = id;
			p.vicinity = "";
		}
		return p;
	}
}
