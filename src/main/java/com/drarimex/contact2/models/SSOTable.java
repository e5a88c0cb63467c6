/*
 * Wraps a list of SSO records in one field named Table, which is null until setTable is called.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class SSOTable {
    private List<SSO> Table;

    public List<SSO> getTable() {
        return this.Table;
    }

    public void setTable(List<SSO> Table2) {
        this.Table = Table2;
    }
}
