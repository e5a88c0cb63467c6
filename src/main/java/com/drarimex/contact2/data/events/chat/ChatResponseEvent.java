/*
 * Pairs a ChatResponse with the request that produced it, since several chat calls answer with the
 * same response type.
 */
package com.drarimex.contact2.data.events.chat;

import com.drarimex.contact2.data.api.pojo.ChatResponse;

public class ChatResponseEvent {

	/**
	 * The request that the response answers.
	 */
	public enum ChatRequestType {
		/**
		 * One constant per ChatService call except basicChat.
		 */
		DISCONNECT, REFRESH, SEND, START, START_TYPING, STOP_TYPING
	}

	public final ChatResponse response;
	public final ChatRequestType requestType;

	public ChatResponseEvent(ChatResponse response, ChatRequestType requestType) {
		this.response = response;
		this.requestType = requestType;
	}
}
