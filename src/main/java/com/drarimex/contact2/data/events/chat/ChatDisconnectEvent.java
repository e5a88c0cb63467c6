/*
 * Immutable request naming the service id to disconnect and the _verbose flag.
 */
package com.drarimex.contact2.data.events.chat;

public class ChatDisconnectEvent {

	public final String serviceId;
	public final boolean verbose;

	public ChatDisconnectEvent(String serviceId, boolean verbose) {
		this.serviceId = serviceId;
		this.verbose = verbose;
	}
}
