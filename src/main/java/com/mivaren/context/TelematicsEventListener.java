package com.mivaren.context;

/**
 * Listener for every telematics event of the trips in progress.
 */
public interface TelematicsEventListener {
    void OnEvent(TelematicsEvent event);

    void RegisterSucceeded();

    void RegisterFailed(int errCode);
}
