/*
 * Lists three states a chat can be in.
 */
package com.drarimex.contact2.data.api.pojo;

public enum ChatState {
	CONNECTED,
	TRANSCRIPT,
	DISCONNECTED
}
