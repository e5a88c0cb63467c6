/*
 * Wraps a list of CompanyConfig entries under Table; the list is returned as stored and is null
 * until set.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class CompanyConfigTable {

    private List<CompanyConfig> Table;

    public List<CompanyConfig> getTable() {
        return Table;
    }

    public void setTable(List<CompanyConfig> table) {
        Table = table;
    }
}
