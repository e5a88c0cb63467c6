/*
 * Carries one history record as plain Serializable state. Every field is a String, and each getter
 * and setter stores and returns its value unchanged. Date and time values such as deviceDatetime,
 * requestDateTime and lastUpdate stay as text, so their format is whatever the setter was given.
 * Nothing here parses or checks them.
 */
package com.drarimex.contact2.models;

import java.io.Serializable;

public class History implements Serializable {
    /**
     * R_Language keeps its leading capital and underscore in both getR_Language and setR_Language,
     * while the setter's parameter is spelled rLanguage.
     */
    private String R_Language;
    private String actionType;
    private String customer;
    /**
     * deviceDatetime, requestDateTime and lastUpdate capitalise the same words differently, so
     * accessor names must be matched letter for letter.
     */
    private String deviceDatetime;
    private String email;
    private String genesysRequestID;
    /**
     * id is a String like the rest, so identifiers compare with equals and sort by character, not
     * by numeric value.
     */
    private String id;
    private String lastUpdate;
    private String location;
    private String msgContent;
    private String phone;
    private String requestDateTime;
    private String status;
    private String subject;
    private String target;

    public String getActionType() {
        return this.actionType;
    }

    public String getCustomer() {
        return this.customer;
    }

    public String getDeviceDatetime() {
        return this.deviceDatetime;
    }

    public String getEmail() {
        return this.email;
    }

    public String getGenesysRequestID() {
        return this.genesysRequestID;
    }

    public String getId() {
        return this.id;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLocation() {
        return this.location;
    }

    public String getMsgContent() {
        return this.msgContent;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getR_Language() {
        return this.R_Language;
    }

    public String getRequestDateTime() {
        return this.requestDateTime;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * Each setter takes a parameter ending in 2 and assigns it with no trimming, validation or
     * null check.
     */
    public void setActionType(String actionType2) {
        this.actionType = actionType2;
    }

    public void setCustomer(String customer2) {
        this.customer = customer2;
    }

    public void setDeviceDatetime(String deviceDatetime2) {
        this.deviceDatetime = deviceDatetime2;
    }

    public void setEmail(String email2) {
        this.email = email2;
    }

    public void setGenesysRequestID(String genesysRequestID2) {
        this.genesysRequestID = genesysRequestID2;
    }

    public void setId(String id2) {
        this.id = id2;
    }

    public void setLastUpdate(String lastUpdate2) {
        this.lastUpdate = lastUpdate2;
    }

    public void setLocation(String location2) {
        this.location = location2;
    }

    public void setMsgContent(String msgContent2) {
        this.msgContent = msgContent2;
    }

    public void setPhone(String phone2) {
        this.phone = phone2;
    }

    public void setR_Language(String rLanguage) {
        this.R_Language = rLanguage;
    }

    public void setRequestDateTime(String requestDateTime2) {
        this.requestDateTime = requestDateTime2;
    }

    public void setStatus(String status2) {
        this.status = status2;
    }

    public void setSubject(String subject2) {
        this.subject = subject2;
    }

    public void setTarget(String target2) {
        this.target = target2;
    }
}
