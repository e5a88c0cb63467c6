/*
 * Carries the arguments of ChatService.refresh in the same order, as final fields that can't
 * change after posting.
 */
package com.drarimex.contact2.data.events.chat;

/**
 * Asks for the transcript from transcriptPosition on; message, if not null, is sent with it.
 */
public class ChatRefreshEvent {

	public final String serviceId;
	public final int transcriptPosition;
	public final String message;
	public final boolean verbose;

	public ChatRefreshEvent(String serviceId, int transcriptPosition, String message, boolean verbose) {
		this.serviceId = serviceId;
		this.transcriptPosition = transcriptPosition;
		this.message = message;
		this.verbose = verbose;
	}
}
