/*
 * Read-only view of a chat reply: the interaction state, session id, transcript position and
 * entries to show, with no setters, so the values come only from deserialization.
 */
package com.drarimex.contact2.data.api.pojo;

import java.util.List;

/**
 * The chat interaction as GMS returns it after each chat request.
 */
public class ChatResponse {

	private ChatState chatIxnState;

	private String chatSessionId;

	private int transcriptPosition;

	private List<TranscriptEntry> transcriptToShow;

	public ChatState getChatIxnState() {
		return chatIxnState;
	}

	public String getChatSessionId() {
		return chatSessionId;
	}

	public int getTranscriptPosition() {
		return transcriptPosition;
	}

	public List<TranscriptEntry> getTranscriptToShow() {
		return transcriptToShow;
	}
}
