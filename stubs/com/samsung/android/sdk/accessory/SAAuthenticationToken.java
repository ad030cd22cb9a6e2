/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves: what SAAgentV2.authenticatePeerAgent reports about a peer.
 */
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {

    /** A peer without a certificate; 1548 would be certificate authentication. */
    static final int AUTHENTICATION_TYPE_NONE = 1547;

    private final int authenticationType;
    private final byte[] key;

    SAAuthenticationToken(int authenticationType, byte[] key) {
        this.authenticationType = authenticationType;
        this.key = key;
    }

    public int getAuthenticationType() {
        return authenticationType;
    }

    public byte[] getKey() {
        return key;
    }
}
