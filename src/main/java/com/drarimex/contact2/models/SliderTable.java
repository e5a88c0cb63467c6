package com.drarimex.contact2.models;

import java.util.List;

/**
 * @description: model class for the table of sliders
 */

public class SliderTable {

    /**
     * Null until setTable is called. The list is kept by reference.
     */
    private List<Slider> Table;

    public List<Slider> getTable() {
        return Table;
    }

    public void setTable(List<Slider> table) {
        Table = table;
    }
}
