/*
 * Pairs a response text with a success flag; the constructor sets both, and setters can change
 * them.
 */
package com.drarimex.contact2.models;

public class SendEmailResponse {
    private String response;
    private boolean successful;

    /**
     * successful arrives as a Boolean and is unboxed into a boolean field, so passing null throws
     * NullPointerException.
     */
    public SendEmailResponse(String response, Boolean successful) {
        this.response = response;
        this.successful = successful;
    }

    public String getResponse() {
        return this.response;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
