/*
 * Hands each fence-setting result code to native code together with the handle given at
 * construction.
 */
package com.mivaren.geo;

public class FenceMgrCallback {
  private final long hndl;

  public FenceMgrCallback(long hndl) {
    this.hndl = hndl;
  }

  public void Callback(final int res) {
    NtvFencesCallback(hndl, res);
  }

  private native void NtvFencesCallback(long handle, int result);
}
