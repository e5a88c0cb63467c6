/*
 * Read-only slot record: start and end stay strings, count and slot ints, and with no setters the
 * values come only from deserialization.
 */
package com.drarimex.contact2.models;

/**
 * A bookable callback slot of the Nice agent availability answer.
 */
public class CallbackSlotsNice {

    private String start;
    private String end;
    private int count;
    private int slot;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public int getSlot() {
        return slot;
    }
}
