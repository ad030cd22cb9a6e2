/*
 * Implements an accessory provider agent that accepts connection requests from peer devices and
 * keeps each established socket in a map keyed by a small id. It answers a received message by
 * sending the same text, with the current time appended, back on channel 104. Connection requests
 * are accepted directly. The authentication response path compares the token key with the encoded
 * public key of the app's first signing certificate, and it accepts only an exact byte match.
 * Sockets enter the shared map in onServiceConnectionResponse and leave it in
 * onServiceConnectionLost; onReceive looks itself up in that map before replying.
 */
package cz.GalmeTra.VyjezdSMS.Services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.X509Certificate;

public class SamsungAccessoryProviderService extends SAAgentV2 {
    public static final String TAG = "HelloAccessoryProviderService";
    /**
     * Channel used for every reply sent from onReceive.
     */
    public static final int HELLOACCESSORY_CHANNEL_ID = 104;
    /**
     * Result code that onServiceConnectionResponse treats as success.
     */
    public static final int SERVICE_CONNECTION_RESULT_OK = 0;

    /**
     * Reset to false at the start of each connection request.
     */
    public Boolean isAuthentication = false;
    /**
     * Assigned only in onAuthenticationResponse.
     */
    public Context mContext = null;
    /**
     * Created on the first successful connection and null before that; entries are keyed by
     * mConnectionId and removed when a connection is lost.
     */
    SparseArray<SamsungAccessoryProviderConnection> mConnectionsMap = null;
    private final IBinder mBinder = new LocalBinder();
    private int authCount = 1;

    protected SamsungAccessoryProviderService(String appName, Context context) {

        super(appName, context);
    }

    /**
     * Initializes the accessory SDK with the application context. SsdkUnsupportedException is
     * swallowed silently and other exceptions are only printed, so the agent carries on either
     * way.
     */
    public void onCreate() {
        SA mAccessory = new SA();
        try {
            mAccessory.initialize(getApplicationContext());
        } catch (SsdkUnsupportedException e) {
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // The flag is cleared just before the test, so the else branch runs: a toast is shown and
        // each request is accepted without authentication.
        this.isAuthentication = false;

        if (this.isAuthentication) {
            Toast.makeText(getApplicationContext(), "Authentication On!", Toast.LENGTH_SHORT).show();
            authenticatePeerAgent(peerAgent);
        } else {
            Toast.makeText(getApplicationContext(), "Authentication Off!", Toast.LENGTH_SHORT).show();
            acceptServiceConnectionRequest(peerAgent);
        }

    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authenticationToken, int errorCode) {
        //1548: certificate authentication, 1547: no authentication
        if (authenticationToken.getAuthenticationType() == 1548) {
            this.mContext = getApplicationContext();
            // Holds the encoded public key from getApplicationCertificate, or null.
            byte[] privateKey = getApplicationCertificate(this.mContext);
            byte[] tempKey = authenticationToken.getKey();
            boolean isChecked = true;
            // A null token key leads to no call at all, so the request gets no answer from this
            // method.
            if(tempKey != null) {
                // Keys of different lengths fail at once; otherwise every byte is compared and the
                // loop never stops early. For example, [1,2,3] against [1,2,4] clears the flag at
                // index 2.
                if (tempKey.length != privateKey.length) {
                    isChecked = false;
                } else {
                    for (int i = 0; i < tempKey.length; i++) {
                        if (tempKey[i] != privateKey[i]) {
                            isChecked = false;
                        }
                    }
                }
                // On a failed check nothing is called, so only an exact match ever accepts the
                // peer.
                if (isChecked) {
                    acceptServiceConnectionRequest(peerAgent);
                }
            }
        } else if (authenticationToken.getAuthenticationType() == 1547) {
            Log.e(TAG, "onAuthenticationResponse : CERT_TYPE(NONE)");
        }
    }

    /**
     * Returns the encoded public key of the first signing certificate. It returns null for a null
     * context or missing package info, and after any of the caught exceptions.
     */
    private static byte[] getApplicationCertificate(Context context) {

        if (context == null) {
            return null;
        }

        byte[] signature = null;
        String pkgName = context.getPackageName();
        if (context != null) {
            PackageInfo pkgInfo = null;

            try {
                pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                if (pkgInfo == null) {
                    return null;
                }
                // Only the first signature is used when the package has several.
                Signature[] sigs = pkgInfo.signatures;

                if (sigs != null) {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    // Signature.toByteArray gives the encoded certificate, which is parsed here to
                    // reach its public key.
                    X509Certificate cert = X509Certificate.getInstance(new ByteArrayInputStream(sigs[0].toByteArray()));
                    signature = cert.getPublicKey().getEncoded();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (javax.security.cert.CertificateException e) {
                e.printStackTrace();
            }
        }

        return signature;
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection, int result) {
        if (result == SERVICE_CONNECTION_RESULT_OK) {
            if (thisConnection != null) {
                // The cast requires that every socket this agent receives is a
                // SamsungAccessoryProviderConnection.
                SamsungAccessoryProviderConnection myConnection = (SamsungAccessoryProviderConnection) thisConnection;

                if (mConnectionsMap == null) {
                    mConnectionsMap = new SparseArray<SamsungAccessoryProviderConnection>();
                }

                // The id keeps only the low 8 bits of the clock, a range of 0 to 255; for example,
                // 1000 ms gives 1000 & 255 = 232.
                myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);

                // SparseArray.put replaces an existing entry with the same id, so two connections
                // given the same id keep only the later one.
                mConnectionsMap.put(myConnection.mConnectionId, myConnection);
            }
        } else if (result == CONNECTION_ALREADY_EXIST) {
            // An already existing connection is only logged; the map is not changed.
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        }
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }


    /**
     * Returns the enclosing agent instance itself, not a proxy.
     */
    public class LocalBinder extends Binder {
        public SamsungAccessoryProviderService getService() {
            return SamsungAccessoryProviderService.this;
        }
    }

    /**
     * One instance per accepted socket. mConnectionId stays 0 until onServiceConnectionResponse
     * assigns it.
     */
    public class SamsungAccessoryProviderConnection extends SASocket {
        private int mConnectionId;

        public SamsungAccessoryProviderConnection() {
            super(SamsungAccessoryProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // The time text comes from Date.toString and is appended straight after the message
            // with no separator.
            String timeNow = String.valueOf(new Date(System.currentTimeMillis()));
            // new String(data) and getBytes both use the platform default charset.
            final String message = (new String(data)).concat(timeNow);
            final SamsungAccessoryProviderConnection uHandler = mConnectionsMap.get(mConnectionId);
            // The lookup returns null once this connection was removed as lost, and then nothing
            // is sent.
            if (uHandler == null) {
                return;
            }
            // The send runs on its own thread, so the receive callback returns without waiting for
            // the write.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        uHandler.send(HELLOACCESSORY_CHANNEL_ID, message.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            // The map may still be null if no connection ever succeeded.
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
            }
        }
    }


}
