/*
 * Wraps the ChatBasicResponse answer of basicChat in one final field.
 */
package com.drarimex.contact2.data.events.chat;

import com.drarimex.contact2.data.api.pojo.ChatBasicResponse;

public class ChatBasicResponseEvent {

	public final ChatBasicResponse response;

	public ChatBasicResponseEvent(ChatBasicResponse response) {
		this.response = response;
	}
}
