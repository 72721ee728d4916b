/*
 * Runs a nearby place search around fixed coordinates, ranked by distance, and prints each
 * result's name; parse or I/O failures print a stack trace instead.
 */
package org.minolix.googleapi.tests;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.minolix.googleapi.GooglePlaces;
import org.minolix.googleapi.model.nearby.NearbyWrapper;
import org.minolix.googleapi.model.nearby.Results;
import org.minolix.googleapi.query.NearbyQuery;

public class TestNearby {

	public static void main(String[] args) {

		GooglePlaces gp = new GooglePlaces("Your key here");
		System.out.println("Hello!");

		try {
			NearbyWrapper nw = gp.query(new NearbyQuery(19.1146857, 72.8310232)
					.setRankby(NearbyQuery.RankBy.DISTANCE));

			for (Results n : nw.getResults()) {
				System.out.println(n.getName());
			}

		} catch (JsonSyntaxException e) {
			// Both handlers only print the trace, so main returns normally after any failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
