/*
 * Read-only chat line of an int type, a sender and the text; without setters the values come from
 * deserialization.
 */
package com.drarimex.contact2.models;

/**
 * A chat line; type is 0 own, 1 other party, 2 info, 3 translation (ChatArrayAdapter's view types).
 */
public class ChatMessage {

    private int type;
    private String from;
    private String message;

    public int getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }
}
