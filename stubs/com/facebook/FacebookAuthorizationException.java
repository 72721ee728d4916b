package com.facebook;

/** Stand-in for the sign-in SDK's refused-permission error */
public class FacebookAuthorizationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
