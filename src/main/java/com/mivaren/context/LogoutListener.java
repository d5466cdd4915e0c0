package com.mivaren.context;

/**
 * Callback notified when a logout has completed.
 */
interface LogoutListener {
    /**
     * Callback for logout operation from context.
     */
    void onLoggedOut();
}
