/*
 * Mutable holder for one push message whose four strings are set one by one; App keeps the current
 * holder until setPushNotification replaces it. No setter checks its input, so msgType isn't
 * limited to the listed types.
 */
package com.drarimex.contact2.notification;

/**
 * A received push message waiting to be shown; msgType is FLASH, HTML, URL or FILE.
 */
public class PushNotification {

    private String title;
    private String msg;
    private String msgType;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
