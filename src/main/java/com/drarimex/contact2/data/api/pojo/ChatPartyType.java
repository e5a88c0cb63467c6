/*
 * Lists four kinds of chat party.
 */
package com.drarimex.contact2.data.api.pojo;

public enum ChatPartyType {
	AGENT, CLIENT, EXTERNAL, SUPERVISOR
}
