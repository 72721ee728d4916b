package org.minolix.googleapi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;
import org.minolix.googleapi.query.AutocompleteQuery;
import org.minolix.googleapi.query.DetailsQuery;
import org.minolix.googleapi.query.NearbyQuery;
import org.minolix.googleapi.tests.TestNearby;

import servers.StubServers;

public class GooglePlacesTest {

	@Test
	public void testNearbyPrintsTheNamesNearestFirst() throws Exception {
		new StubServers(0, 0).use();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is encoded here and decoded below as UTF-8, so the names compare the same
		// whatever the platform charset is.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestNearby.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The assertions skip lines[0], so the first name is expected on the second printed line.
		String[] lines = printed.toString("UTF-8").split("\n");
		assertEquals("DN Nagar", lines[1]);
		assertEquals("Azad Nagar", lines[2]);
		assertEquals("Baker Street Station", lines[lines.length - 1]);
	}

	@Test
	public void queriesPrintTheirPlacesUrls() {
		String places = "https://maps.googleapis.com/maps/api/place/";
		assertEquals(places + "nearbysearch/json?location=19.1,72.8&radius=300",
				new NearbyQuery(19.1, 72.8).setRadius(300).toString());
		assertEquals(places + "nearbysearch/json?location=19.1,72.8&rankby=distance",
				new NearbyQuery(19.1, 72.8).setRankby(NearbyQuery.RankBy.DISTANCE).toString());
		// Only input is form-encoded (space as +, comma as %2C); location and components go in
		// raw. Options never set are left out, as the next assertion shows.
		assertEquals(places + "autocomplete/json?input=DN+Nagar%2C+Andheri&location=19.1,72.8&radius=2000&components=country:in",
				new AutocompleteQuery("DN Nagar, Andheri").setLatitude(19.1).setLongitude(72.8).setRadius(2000)
						.setComponents("country:in").toString());
		assertEquals(places + "autocomplete/json?input=x", new AutocompleteQuery("x").toString());
		DetailsQuery details = new DetailsQuery("ref-1");
		details.setSensor(true);
		assertEquals(places + "details/json?reference=ref-1&sensor=true", details.toString());
	}

	@Test(expected = IOException.class)
	public void anUnreachableServiceThrowsIOException() throws IOException {
		System.setProperty("googleapi.origin", "http://localhost:1");
		new GooglePlaces("key").query(new NearbyQuery(19.1, 72.8).setRadius(300));
	}
}
