/*
 * Holds one SSO record as Serializable plain strings: a code, a type, an id, a last-update value,
 * a local callback address and a remote endpoint address. Each is read and written unchanged
 * through its getter and setter.
 */
package com.drarimex.contact2.models;

import java.io.Serializable;

public class SSO implements Serializable {
    /**
     * SSOCode and SSOType keep their capitals in getSSOCode, setSSOCode, getSSOType and
     * setSSOType.
     */
    private String SSOCode;
    private String SSOType;
    private String id;
    /**
     * lastUpdate is kept as text, not parsed into a date or time.
     */
    private String lastUpdate;
    private String localCallBackUrl;
    private String remoteEndPointUrl;

    public String getId() {
        return this.id;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLocalCallBackUrl() {
        return this.localCallBackUrl;
    }

    public String getRemoteEndPointUrl() {
        return this.remoteEndPointUrl;
    }

    public String getSSOCode() {
        return this.SSOCode;
    }

    public String getSSOType() {
        return this.SSOType;
    }

    public void setId(String id2) {
        this.id = id2;
    }

    public void setLastUpdate(String lastUpdate2) {
        this.lastUpdate = lastUpdate2;
    }

    public void setLocalCallBackUrl(String localCallBackUrl2) {
        this.localCallBackUrl = localCallBackUrl2;
    }

    public void setRemoteEndPointUrl(String remoteEndPointUrl2) {
        this.remoteEndPointUrl = remoteEndPointUrl2;
    }

    public void setSSOCode(String SSOCode2) {
        this.SSOCode = SSOCode2;
    }

    public void setSSOType(String SSOType2) {
        this.SSOType = SSOType2;
    }
}
