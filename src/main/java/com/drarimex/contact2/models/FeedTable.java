/*
 * Wraps a list of Feed entries in one field named Table, which is null until setTable is called.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class FeedTable {
    private List<Feed> Table;

    public List<Feed> getTable() {
        return this.Table;
    }

    public void setTable(List<Feed> Table) {
        this.Table = Table;
    }
}
