/*
 * Callback that DestroyListeners invokes for every registered listener.
 */
package com.mivaren.context;

public interface DestroyListener
{
    void OnDestroyed();
}
