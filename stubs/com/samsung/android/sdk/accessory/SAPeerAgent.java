/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves. A peer agent is the watch's side: a test asks an agent for a connection through it,
 * sends it messages, reads what the agent's socket sent back, and loses the connection.
 */
package com.samsung.android.sdk.accessory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SAPeerAgent {

    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    volatile SASocket socket;

    /** Brings this peer's connection request to the agent. */
    public void requestServiceConnection(SAAgentV2 agent) {
        agent.onServiceConnectionRequested(this);
    }

    /** Sends data from the watch to the agent over the accepted connection. */
    public void send(int channelId, byte[] data) {
        SASocket connected = socket;
        if (connected == null) {
            throw new IllegalStateException("Peer is not connected");
        }
        connected.onReceive(channelId, data);
    }

    /** Drops the connection; the agent's socket hears of it. */
    public void loseConnection(int reason) {
        SASocket connected = socket;
        if (connected != null) {
            connected.connectionLost(reason);
        }
    }

    /** The next data the agent sent to this peer, or null when none came within the time. */
    public byte[] receive(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    void deliver(byte[] data) {
        received.add(data);
    }
}
