/*
 * Wraps a native listener handle so interactivity events reach native code, with equality and
 * hashing based only on the handle. Two wrappers holding the same handle therefore count as one
 * entry in a hash set of listeners.
 */
package com.mivaren.interactivity;

/**
 * Forwards interactivity changes to the native listener identified by its handle.
 */
public class InteractivityNativeListener implements InteractivityListener {

  private native void NativeOnChange(long hndl, InteractivityInfo info);

  /**
   * Feeds hashCode and equals, so it must not change while the object sits in a hashed collection.
   */
  public long hndl;

  public InteractivityNativeListener(long hndl){
    this.hndl = hndl;
  }

  @Override
  public void OnInteractivityChange(InteractivityInfo info){
    NativeOnChange(hndl, info);
  }

  @Override
  public int hashCode(){
    return Long.valueOf(hndl).hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != this.getClass()){
      return false;
    }
    InteractivityNativeListener other = (InteractivityNativeListener) obj;
    if (this.hndl != other.hndl) {
      return false;
    }
    return true;
  }
}
