/*
 * Wraps a list of HomeTab entries in one field named Table, which is null until setTable is
 * called.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class MenuTable {
    private List<HomeTab> Table;

    public List<HomeTab> getTable() {
        return this.Table;
    }

    public void setTable(List<HomeTab> Table2) {
        this.Table = Table2;
    }
}
