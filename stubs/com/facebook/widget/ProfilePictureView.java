package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the sign-in SDK's profile picture: a plain view that keeps the profile id */
public class ProfilePictureView extends View {

	String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
