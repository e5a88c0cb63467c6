/*
 * Same envelope shape as CallbackCancelNice, but its payload is a CallbackIdNice carrying the
 * callback id. Getters and setters store and return values unchanged; the int times default to 0
 * and the other fields stay null until set.
 */
package com.drarimex.contact2.models;

public class CallbackRequestCallNice {

    private int billedTime;
    private int execTime;
    private String logs;
    private CallbackIdNice payload;
    private String status;

    public int getBilledTime() {
        return billedTime;
    }

    public int getExecTime() {
        return execTime;
    }

    public String getLogs() {
        return logs;
    }

    public CallbackIdNice getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }

    public void setBilledTime(int billedTime) {
        this.billedTime = billedTime;
    }

    public void setExecTime(int execTime) {
        this.execTime = execTime;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public void setPayload(CallbackIdNice payload) {
        this.payload = payload;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
