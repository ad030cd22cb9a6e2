/*
 * Stand-in for the Samsung Accessory SDK (a watch's accessory framework), which no registry
 * serves. An agent is created by create(), hears connection requests from SAPeerAgent, and on
 * acceptance gets a socket of the SASocket class it declares (inner or nested).
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public abstract class SAAgentV2 {

    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1029;

    private final String appName;
    private final Context context;

    protected SAAgentV2(String appName, Context context) {
        this.appName = appName;
        this.context = context;
    }

    /** Creates the agent through its (String, Context) constructor and calls onCreate(). */
    public static <T extends SAAgentV2> T create(Class<T> agentClass, Context context) throws ReflectiveOperationException {
        Constructor<T> constructor = agentClass.getDeclaredConstructor(String.class, Context.class);
        constructor.setAccessible(true);
        T agent = constructor.newInstance(agentClass.getName(), context);
        agent.onCreate();
        return agent;
    }

    public void onCreate() {
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /** Stand-in peers carry no certificate, so the token says so. */
    protected void authenticatePeerAgent(SAPeerAgent peerAgent) {
        onAuthenticationResponse(peerAgent,
                new SAAuthenticationToken(SAAuthenticationToken.AUTHENTICATION_TYPE_NONE, null), 0);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        if (peerAgent.socket != null) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
            return;
        }
        SASocket socket = newSocket();
        socket.connect(peerAgent);
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authenticationToken, int errorCode);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    /** Part of the agent's contract; the stand-in has no peer discovery, so it is never called. */
    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    private SASocket newSocket() {
        try {
            for (Class<?> type = getClass(); type != SAAgentV2.class; type = type.getSuperclass()) {
                for (Class<?> declared : type.getDeclaredClasses()) {
                    if (SASocket.class.isAssignableFrom(declared)) {
                        boolean nested = Modifier.isStatic(declared.getModifiers());
                        Constructor<?> constructor = nested ? declared.getDeclaredConstructor() : declared.getDeclaredConstructor(type);
                        constructor.setAccessible(true);
                        return (SASocket) (nested ? constructor.newInstance() : constructor.newInstance(this));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(appName + ": cannot create its socket", e);
        }
        throw new IllegalStateException(appName + " declares no SASocket class");
    }
}
