/*
 * Immutable request naming the service id and _verbose flag for stopTyping.
 */
package com.drarimex.contact2.data.events.chat;

public class ChatStopTypingEvent {

	public final String serviceId;
	public final boolean verbose;

	public ChatStopTypingEvent(String serviceId, boolean verbose) {
		this.serviceId = serviceId;
		this.verbose = verbose;
	}
}
