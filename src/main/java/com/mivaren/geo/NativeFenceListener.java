/*
 * Java wrapper around a native listener handle; it forwards each FenceEvent to native code and
 * frees the native side when garbage collected.
 */
package com.mivaren.geo;

/**
 * Wraps a native fence listener.
 */
public class NativeFenceListener implements Comparable {

  private static final String LOG_AREA = "NativeFenceListener";

  public int NONE = 0;

  public int ENGINE_NOT_STARTED = 1;

  private long handle; // Handle of the native listener

  public NativeFenceListener(long handle) {
    this.handle = handle;
  }

  @Override
  public void finalize() throws Throwable {
    // Releases the native listener
    FreeNative();
    super.finalize();
  }

  private native void FreeNative();

  private native int NativeCompare(NativeFenceListener other);

  private native void NtvOnEvent(long handle, FenceEvent event);

  public void OnEvent(FenceEvent event) {
    NtvOnEvent(handle, event);
  }

  /**
   * Native code sets the ordering, and with it which listeners NativeFenceListeners treats as
   * equal.
   */
  @Override
  public int compareTo(Object other) {
    return NativeCompare((NativeFenceListener) other);
  }
}
