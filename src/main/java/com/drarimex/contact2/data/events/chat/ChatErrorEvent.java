/*
 * Immutable event wrapping the parsed error body of a failed chat request.
 */
package com.drarimex.contact2.data.events.chat;

import com.drarimex.contact2.data.api.pojo.ChatException;

public class ChatErrorEvent {

	public final ChatException exception;

	public ChatErrorEvent(ChatException exception) {
		this.exception = exception;
	}
}
