package com.facebook;

/** Stand-in for the sign-in SDK's cancelled-sign-in error */
public class FacebookOperationCanceledException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
