package com.mivaren.context;

/**
 * Listener for telematics events that match one of the alarm rules of the user's fleets.
 */
public interface TelematicsAlarmListener {
    void OnEvent(TelematicsEvent event, TelematicsAlarmRule rule);

    void RegisterSucceeded();

    void RegisterFailed(int errCode);
}
