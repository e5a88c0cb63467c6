package com.drarimex.contact2.models;

import java.util.List;

/**
 * @description: model class for the table of subjects
 */

public class SubjectTable {

    /**
     * Null until setTable is called. The list is kept by reference.
     */
    private List<Subject> Table;

    public List<Subject> getTable() {
        return Table;
    }

    public void setTable(List<Subject> table) {
        Table = table;
    }
}
