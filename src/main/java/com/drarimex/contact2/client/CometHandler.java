package com.drarimex.contact2.client;

import j.a.a.d_2;
import j.a.a.g.b_2;

/**
 * Callbacks for connection start, connection end and each incoming message.
 */
public interface CometHandler {
    void onConnect();

    void onDisconnect();

    void onMessage(b_2 message, d_2 keys);
}
