/*
 * Immutable request naming the service id and _verbose flag for a startTyping call.
 */
package com.drarimex.contact2.data.events.chat;

public class ChatStartTypingEvent {

	public final String serviceId;
	public final boolean verbose;

	public ChatStartTypingEvent(String serviceId, boolean verbose) {
		this.serviceId = serviceId;
		this.verbose = verbose;
	}
}
