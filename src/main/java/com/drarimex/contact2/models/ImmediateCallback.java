/*
 * Holds two strings, an access number and an id, each behind a getter and setter that keep the
 * field's leading underscore.
 */
package com.drarimex.contact2.models;

public class ImmediateCallback {
    private String _access_number;
    private String _id;

    public String get_access_number() {
        return this._access_number;
    }

    public String get_id() {
        return this._id;
    }

    public void set_access_number(String _access_number2) {
        this._access_number = _access_number2;
    }

    public void set_id(String _id2) {
        this._id = _id2;
    }
}
