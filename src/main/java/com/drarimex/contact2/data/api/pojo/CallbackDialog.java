package com.drarimex.contact2.data.api.pojo;

/**
 * Answer of the chat callback request; nothing reads it yet.
 */
public class CallbackDialog {
}
