/*
 * Holds the two values of a basic-chat reply, a create URL and an id. ChatServiceManager receives
 * it on success and posts it inside a ChatBasicResponseEvent.
 */
package com.drarimex.contact2.data.api.pojo;

import com.google.gson.annotations.SerializedName;

public class ChatBasicResponse {

	/**
	 * Gson fills this field from the JSON key _chatIxnAPI-CREATE-URL, while _id is matched by its
	 * own field name.
	 */
	@SerializedName("_chatIxnAPI-CREATE-URL")
	private final String createUrl;

	private final String _id;

	public ChatBasicResponse(final String createUrl, final String _id) {
		this.createUrl = createUrl;
		this._id = _id;
	}

	public String getCreateUrl() {
		return createUrl;
	}

	public String getId() {
		return _id;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(ChatBasicResponse.class.getName()).append('@').append(hashCode()).append('[')
				.append("createUrl").append('=').append(createUrl).append(',').append("_id").append('=').append(_id)
				.append(']').toString();
	}

}
