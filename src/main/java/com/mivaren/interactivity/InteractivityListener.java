package com.mivaren.interactivity;

/**
 * Told when the screen turns on or off (InteractivityMonitor).
 */
public interface InteractivityListener {
    void OnInteractivityChange(InteractivityInfo info);
}
