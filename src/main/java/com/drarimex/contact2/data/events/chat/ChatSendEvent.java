/*
 * Immutable request carrying the service id, the message text and the _verbose flag of a send
 * call.
 */
package com.drarimex.contact2.data.events.chat;

public class ChatSendEvent {

	public final String serviceId;
	public final String message;
	public final boolean verbose;

	public ChatSendEvent(String serviceId, String message, boolean verbose) {
		this.serviceId = serviceId;
		this.message = message;
		this.verbose = verbose;
	}
}
