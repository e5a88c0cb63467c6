/*
 * Carries only the message text of an error body; getMessage returns null when none was set.
 */
package com.drarimex.contact2.data.api.pojo;

/**
 * Error body of a failed callback request.
 */
public class CallbackException {

	private String message;

	public String getMessage() {
		return message;
	}
}
