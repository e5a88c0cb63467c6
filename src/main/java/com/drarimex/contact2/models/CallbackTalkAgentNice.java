/*
 * Envelope with the same fields as the other Nice responses, but billedTime and execTime are held
 * as strings and the payload is a ContactIdTalkNice. Values are stored as given, so a caller
 * needing numbers must parse the two times itself; every field is null until set.
 */
package com.drarimex.contact2.models;

public class CallbackTalkAgentNice {

    private String billedTime;
    private String execTime;
    private String logs;
    private ContactIdTalkNice payload;
    private String status;

    public String getBilledTime() {
        return billedTime;
    }

    public String getExecTime() {
        return execTime;
    }

    public String getLogs() {
        return logs;
    }

    public ContactIdTalkNice getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }

    public void setBilledTime(String billedTime) {
        this.billedTime = billedTime;
    }

    public void setPayload(ContactIdTalkNice payload) {
        this.payload = payload;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
