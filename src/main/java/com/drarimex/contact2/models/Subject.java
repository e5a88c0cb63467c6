/*
 * Plain bean of an id, a subject text and an integer showOrder. The int fields read 0 until they
 * are set.
 */
package com.drarimex.contact2.models;

/**
 * @description: model class for a subject
 */

public class Subject {

    private int id;

    private String subject;

    private int showOrder;

    public int getId() {
        return id;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public String getSubject() {
        return subject;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
