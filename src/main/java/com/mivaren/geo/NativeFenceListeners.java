/*
 * Sorted set of native listeners used by each FenceReceiver; every access locks the set.
 */
package com.mivaren.geo;

import java.util.TreeSet;

/**
 * Tracks NativeFenceListener's.
 */
class NativeFenceListeners {

  private final TreeSet<NativeFenceListener> lstnrs = new TreeSet<NativeFenceListener>();

  public NativeFenceListeners() {}

  /**
   * Returns true only when this call added the first listener.
   */
  public boolean Add(NativeFenceListener listener) {
    synchronized(lstnrs) {
      boolean first = lstnrs.isEmpty();
      lstnrs.add(listener);
      return first && !lstnrs.isEmpty();
    }
  }

  /**
   * Listeners are called while the lock is held, so Add or Remove from another thread waits until
   * every listener has been called.
   */
  public void Notify(FenceEvent event) {
    synchronized(lstnrs) {
        for (NativeFenceListener lstnr : lstnrs) {
          lstnr.OnEvent(event);
        }
    }
  }

  /**
   * Returns true only when this call emptied a set that was not empty.
   */
  public boolean Remove(NativeFenceListener listener) {
    synchronized(lstnrs) {
      boolean last = !lstnrs.isEmpty();
      lstnrs.remove(listener);
      return last && lstnrs.isEmpty();
    }
  }
}
