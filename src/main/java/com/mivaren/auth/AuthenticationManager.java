package com.mivaren.auth;

/**
 * Supplies the engine with the user it runs for, and holds the listener that hears the
 * authentication status.
 */
public interface AuthenticationManager {

    /** The user the engine runs for, or null when none is known yet. */
    String UserId();

    void setAuthenticationListener(AuthenticationListener listener);

    void unsetAuthenticationListener();
}
