/*
 * Callbacks for a CometD client session: connection established, connection lost, and each message
 * received on a channel.
 */
package com.drarimex.contact2.client;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSessionChannel;

public interface CometHandler {
    void onConnect();

    void onDisconnect();

    void onMessage(ClientSessionChannel channel, Message message);
}
