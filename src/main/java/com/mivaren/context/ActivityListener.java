package com.mivaren.context;

/**
 * Listener for trip (activity) events, registered through ActivityManager.RegisterDriveListener.
 */
public interface ActivityListener {
    void OnEvent(ActivityEvent e);

    void RegisterSucceeded();

    void RegisterFailed(int errCode);
}
