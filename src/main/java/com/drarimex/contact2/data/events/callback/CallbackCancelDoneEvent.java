package com.drarimex.contact2.data.events.callback;

/**
 * Fired when a callback has been canceled.
 */
public class CallbackCancelDoneEvent {
}
