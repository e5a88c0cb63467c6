/*
 * Wraps an ArrayList of ServiceTime entries under Table, typed as ArrayList rather than List on
 * both getter and setter; null until set.
 */
package com.drarimex.contact2.models;

import java.util.ArrayList;

public class CallbackServiceTimes {

    private ArrayList<ServiceTime> Table;

    public ArrayList<ServiceTime> getTable() {
        return Table;
    }

    public void setTable(ArrayList<ServiceTime> table) {
        Table = table;
    }
}
