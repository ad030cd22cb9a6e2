/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves: one connection between an agent and a peer. send() hands the data to the peer.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {

    private final String name;
    private volatile SAPeerAgent peer;

    protected SASocket(String name) {
        this.name = name;
    }

    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent connected = peer;
        if (connected == null) {
            throw new IOException(name + ": connection lost");
        }
        connected.deliver(data.clone());
    }

    public abstract void onError(int channelId, String errorString, int error);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    void connect(SAPeerAgent peerAgent) {
        peer = peerAgent;
        peerAgent.socket = this;
    }

    void connectionLost(int reason) {
        SAPeerAgent connected = peer;
        peer = null;
        if (connected != null) {
            connected.socket = null;
        }
        onServiceConnectionLost(reason);
    }
}
