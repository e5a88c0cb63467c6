/*
 * Payload holding a numeric callbackId, a code and a MessageCallbackError message; it is the
 * payload type of CallbackRequestCallNice. Both ints default to 0, and msg stays null until set.
 */
package com.drarimex.contact2.models;

public class CallbackIdNice {

    private int callbackId;
    private int code;
    private MessageCallbackError msg;

    public int getCallbackId() {
        return callbackId;
    }

    public int getCode() {
        return code;
    }

    public MessageCallbackError getMsg() {
        return msg;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(MessageCallbackError msg) {
        this.msg = msg;
    }
}
