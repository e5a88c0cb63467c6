/*
 * Wraps a list of Text so it can be used in a for-each loop.
 */
package com.drarimex.contact2.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @description: model class for a table of texts
 */

public class Texts implements Iterable<Text> {

    private final List<Text> Table;

    public Texts(List<Text> table) {
        // A null argument is replaced by an empty list, so getTable and iterator never return
        // null.
        this.Table = (table != null) ? table : new ArrayList<>();
    }

    public List<Text> getTable() {
        return Table;
    }

    @Override
    public Iterator<Text> iterator() {
        return Table.iterator();
    }
}
