/*
 * Result holding a text interactionId and an int statusCode; the code defaults to 0 and the id
 * stays null until their setters run.
 */
package com.drarimex.contact2.models;

public class EmailCallback {

    private String interactionId;
    private int statusCode;

    public String getInteractionId() {
        return interactionId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }
}
