/*
 * Payload of CallbackCancelNice: an int code, 0 by default, and a MessageCallbackError message
 * that stays null until set.
 */
package com.drarimex.contact2.models;

public class CancelMessageError {

    private int code;
    private MessageCallbackError msg;

    public int getCode() {
        return code;
    }

    public MessageCallbackError getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(MessageCallbackError msg) {
        this.msg = msg;
    }
}
