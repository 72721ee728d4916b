package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

/**
 * Stand-in for the sign-in SDK's login button: a tap opens the active session, or a new one, and
 * closes an open one.
 */
public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in / Log out");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
				} else {
					session = new Session(getContext());
					Session.setActiveSession(session);
					session.open();
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
