/*
 * Immutable transcript line: all six values are final, set once by the constructor and only read
 * through getters, so one entry can be handed to several readers unchanged.
 */
package com.drarimex.contact2.data.api.pojo;

/**
 * One transcript line; GMS sends it as an array, read by TranscriptEntryTypeAdapter.
 */
public class TranscriptEntry {

	private final ChatEvent chatEvent;
	private final String nickname;
	private final String text;
	private final String partyId;
	private final ChatPartyType chatPartyType;
	private final String chatIdentifier;

	/**
	 * Arguments are stored in the order given and without checks, so null values pass straight
	 * through to the getters.
	 */
	public TranscriptEntry(ChatEvent chatEvent, String nickname, String text, String partyId,
			ChatPartyType chatPartyType, String chatIdentifier) {
		this.chatEvent = chatEvent;
		this.nickname = nickname;
		this.text = text;
		this.partyId = partyId;
		this.chatPartyType = chatPartyType;
		this.chatIdentifier = chatIdentifier;
	}

	public ChatEvent getChatEvent() {
		return chatEvent;
	}

	public String getNickname() {
		return nickname;
	}

	public String getText() {
		return text;
	}

	public String getPartyId() {
		return partyId;
	}

	public ChatPartyType getChatPartyType() {
		return chatPartyType;
	}

	public String getChatIdentifier() {
		return chatIdentifier;
	}
}
