/*
 * Wraps an ArrayList of Company entries under Table; the getter returns the stored list itself, or
 * null.
 */
package com.drarimex.contact2.models;

import java.util.ArrayList;

public class CompaniesTable {

    private ArrayList<Company> Table;

    public ArrayList<Company> getTable() {
        return Table;
    }

    public void setTable(ArrayList<Company> table) {
        Table = table;
    }
}
