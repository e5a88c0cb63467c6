/*
 * Lists the chat event kinds read from JSON; Gson maps each annotated dotted string onto its
 * constant.
 */
package com.drarimex.contact2.data.api.pojo;

import com.google.gson.annotations.SerializedName;

public enum ChatEvent {

	@SerializedName("Message.Text")
	MESSAGE,

	@SerializedName("Notice.Joined")
	PARTY_JOINED,

	@SerializedName("Notice.Left")
	PARTY_LEFT,

	@SerializedName("Notice.TypingStarted")
	TYPING_STARTED,

	@SerializedName("Notice.TypingStopped")
	TYPING_STOPPED,

	@SerializedName("Notice.PushUrl")
	PUSH_URL,

	@SerializedName("Notice.Custom")
	CUSTOM;
}
