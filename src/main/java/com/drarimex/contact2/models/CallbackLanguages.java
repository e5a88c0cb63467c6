/*
 * Wraps a list of Language entries under Table; the getter returns the same list that was set, or
 * null.
 */
package com.drarimex.contact2.models;

import java.util.List;

public class CallbackLanguages {

    private List<Language> Table;

    public List<Language> getTable() {
        return Table;
    }

    public void setTable(List<Language> table) {
        Table = table;
    }
}
