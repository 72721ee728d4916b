package com.renleto.metershare.wrapper;

/** A server answer: a message, and the id that it concerns */
public class ErrorWrapper {

	private String message;
	private long id;

	public ErrorWrapper() {
	}

	public ErrorWrapper(String message, long id) {
		this.message = message;
		this.id = id;
	}

	public String getMessage() {
		return message;
	}
	public long getId() {
		return id;
	}
}
