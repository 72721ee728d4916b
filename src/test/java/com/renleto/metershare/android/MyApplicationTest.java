/*
 * Checks that checkConnection is true for Robolectric's default active network and false for a
 * network that is available but only connecting, one that reports connected but not available, and
 * no active network at all.
 */
package com.renleto.metershare.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void connectedOnlyWhenAvailableAndConnected() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(app.checkConnection());
		// The arguments are detailed state, type, subtype, isAvailable and state: available, but
		// still connecting.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(app.checkConnection());
		// Connected, but with isAvailable false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
		assertFalse(app.checkConnection());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.checkConnection());
	}
}
