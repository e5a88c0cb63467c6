/*
 * Immutable request for basicChat; verbose becomes the _verbose field and each params entry a
 * further form field.
 */
package com.drarimex.contact2.data.events.chat;

import java.util.Map;

/**
 * Asks GMS for a chat service id; params are business data passed along.
 */
public class ChatCreateBasicEvent {

	public final boolean verbose;
	public final Map<String, String> params;

	public ChatCreateBasicEvent(boolean verbose, Map<String, String> params) {
		this.verbose = verbose;
		this.params = params;
	}
}
