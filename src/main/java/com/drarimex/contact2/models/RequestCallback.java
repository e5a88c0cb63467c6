/*
 * Holds one string id behind get_id and set_id, null until set.
 */
package com.drarimex.contact2.models;

public class RequestCallback {
    private String _id;

    public String get_id() {
        return this._id;
    }

    public void set_id(String _id2) {
        this._id = _id2;
    }
}
