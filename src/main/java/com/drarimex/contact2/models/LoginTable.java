/*
 * Wraps a list of Login entries in one field named Table, which is null until setTable is called.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class LoginTable {
    private List<Login> Table;

    public List<Login> getTable() {
        return this.Table;
    }

    public void setTable(List<Login> Table2) {
        this.Table = Table2;
    }
}
