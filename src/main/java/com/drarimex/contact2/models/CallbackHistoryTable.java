/*
 * Wraps a list of History entries under Table; the list is returned as stored and is null until
 * set.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class CallbackHistoryTable {

    private List<History> Table;

    public List<History> getTable() {
        return Table;
    }

    public void setTable(List<History> table) {
        Table = table;
    }
}
