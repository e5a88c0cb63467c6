/*
 * Immutable name and value pair. Both fields are final and are set once in the constructor.
 */
package com.drarimex.contact2.models;

/**
 * @description: model class for a named text value
 */

public class Text {

    private final String refName;
    private final String refValue;

    public Text(String refName, String refValue) {
        this.refName = refName;
        this.refValue = refValue;
    }

    public String getRefName() {
        return refName;
    }

    public String getRefValue() {
        return refValue;
    }

}
