/*
 * Carries only the message text of a chat error body; getMessage returns null when none was set.
 */
package com.drarimex.contact2.data.api.pojo;

/**
 * Error body of a failed GMS chat request.
 */
public class ChatException {

	private String message;

	public String getMessage() {
		return message;
	}
}
