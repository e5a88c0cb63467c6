/*
 * Read-only record of thirteen strings with only getters and no constructor or setters, so an
 * instance is filled by reflection-based JSON deserialization and otherwise holds nulls.
 */
package com.drarimex.contact2.models;

/**
 * A chat's history entry kept in the "chatInfo" preference (as JSON) until it could be sent.
 */
public class ChatInfo {

    /**
     * Field names double as JSON keys under reflection-based mapping, so renaming one changes the
     * stored format.
     */
    private String token;
    private String sessionId;
    private String chatHappended;
    private String organization;
    private String language;
    private String phone;
    private String email;
    private String type;
    private String subject;
    private String target;
    private String message;
    /**
     * dateTime stays a plain string; nothing in this type parses or checks its format.
     */
    private String dateTime;
    private String location;

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getChatHappended() {
        return chatHappended;
    }

    public String getOrganization() {
        return organization;
    }

    public String getLanguage() {
        return language;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getTarget() {
        return target;
    }

    public String getMessage() {
        return message;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getLocation() {
        return location;
    }
}
