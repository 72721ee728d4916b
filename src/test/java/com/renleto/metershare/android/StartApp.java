/*
 * Walks the app's opening path and prints what each screen shows. With the user preferences
 * cleared, HomeActivity opened from a launcher intent starts another screen, which is opened as
 * LoginActivity. Tapping the sign-in button there starts a screen that is opened as HomeActivity,
 * and the run waits for its current-ride request to end. show collects the visible text of a
 * window through collect, which walks the view tree.
 */
package com.renleto.metershare.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The README's start: HomeActivity launched as the launcher does, against the stand-in servers,
 * with an example person for the sign-in stand-in. It prints what each screen shows.
 */
public class StartApp extends AppTest {

	/**
	 * Prints the screen's simple class name, then each collected text on its own indented line.
	 */
	static void show(Activity screen) {
		StringBuilder shown = new StringBuilder();
		collect(screen.getWindow().getDecorView(), shown);
		System.out.println("== " + screen.getClass().getSimpleName() + " ==" + shown);
	}

	/**
	 * Depth-first walk: a view that is not visible is skipped with everything under it, a TextView
	 * with text is printed, including buttons since they are TextViews, and a ViewGroup is
	 * searched child by child.
	 */
	static void collect(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Request.setMe(new GraphUser(new JSONObject().put("id", "fb-1").put("name", "Asha Rao")
				.put("first_name", "Asha").put("last_name", "Rao").put("email", "asha@example.org")
				.put("gender", "female").put("birthday", "01/31/1994")));
		// A cleared user makes HomeActivity start the sign-in screen instead of showing a ride.
		user().edit().clear().commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, HomeActivity.class.getName());
		final HomeActivity home = open(HomeActivity.class, launcher);
		show(home);
		Intent next = shadowOf(home).getNextStartedActivity();
		System.out.println("Home sends to " + next.getComponent().getShortClassName());
		final LoginActivity login = open(LoginActivity.class, next);
		show(login);
		System.out.println("Tapping the sign-in button");
		login.findViewById(R.id.facebookAuthButton).performClick();
		final Intent[] after = new Intent[1];
		// The array lets the lambda keep the started intent for the next screen.
		waitFor(() -> (after[0] = shadowOf(login).getNextStartedActivity()) != null);
		show(login);
		final HomeActivity signedIn = open(HomeActivity.class, after[0]);
		// The progress bar going GONE marks the end of the current-ride request, so the printout
		// shows the finished screen.
		waitFor(() -> signedIn.findViewById(R.id.pbCurrentRideCall).getVisibility() == View.GONE);
		show(signedIn);
	}
}
