package com.renleto.metershare.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.renleto.metershare.appvariable.GlobalVariables;

/** GCM registration of this device; the answer arrives at GCMIntentService */
public class Authentication {

	public static void register(Context context) {
		GCMRegistrar.register(context, GlobalVariables.getSenderId());
	}

	public static void unregister(Context context) {
		GCMRegistrar.unregister(context);
	}
}
