package com.mivaren.auth;

import android.content.Context;

import com.mivaren.context.Data;

/**
 * The authentication manager Engine.Init builds: a user name and password, or none, in which case
 * the user is the device (its id, once EngineManager.Init has injected the context).
 */
public class DefaultAuthenticationManager implements AuthenticationManager {

    private final String user;
    private final String password;
    private Context ctx;
    private AuthenticationListener listener;

    public DefaultAuthenticationManager() {
        this(null, null);
    }

    public DefaultAuthenticationManager(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Gives the manager the application's context (and the API key, which the engine reads from
     * Data); EngineManager.Init does it before reading UserId.
     */
    public void InjectCtxApi(Context ctx, String apiKey) {
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * The given user; without one, the device id, or null while no context has been injected.
     */
    @Override
    public String UserId() {
        if (user != null) {
            return user;
        }
        return ctx != null ? Data.DeviceId(ctx) : null;
    }

    /** The password the engine signs the user in with; null for the device user. */
    public String Password() {
        return password;
    }

    /** The engine reports the outcome of signing the user in; the listener, if any, hears it. */
    public void Report(AuthenticationListener.Status status, String msg) {
        AuthenticationListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            l.OnStatus(status, msg);
        }
    }

    @Override
    public synchronized void setAuthenticationListener(AuthenticationListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void unsetAuthenticationListener() {
        this.listener = null;
    }
}
