/*
 * Receives fused location results and forwards each fix to a native listener through OnSample,
 * identified by a fixed handle. Each fix's provider string is mapped to a small integer code, and
 * speed is replaced by -1 when it is not usable. One lock serializes sample delivery, error
 * delivery and freeing of the native side, so these never overlap. The mute flag stops forwarding
 * without unsubscribing, and ordering between listeners is left to native code through
 * NativeCompare.
 */
package com.mivaren.location;

import android.annotation.TargetApi;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.mivaren.context.Diag;

import java.util.concurrent.locks.ReentrantLock;

 class NativeLocationListener extends LocationCallback implements Comparable{


  /**
   * Provider codes passed to native code as the provider argument of OnSample; NONE marks an
   * unrecognized provider string.
   */
  private static final int NONE = 0;
  private static final int PASSIVE = 1;
  private static final int NETWORK = 2;
  private static final int GPS = 4;
  private static final int FUSED = 5;
  private static final int ERROR = 6;

  private static final String LOG_AREA = "AndroidLocationListenerJava";

  /**
   * Debugging helper function that logs all attributes of a location.
   */
  private void LogLocationInfo(Location location){

    Bundle bundle = location.getExtras();

    StringBuilder extras = new StringBuilder();
    extras.append("extras {");
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        extras.append(" ");
        extras.append(key);
        extras.append(" => ");
        extras.append(bundle.get(key));
        extras.append(",");
      }
    }
    extras.append(" }");

    Diag.d(LOG_AREA, "Location: " + location.getTime() + ", " +
            location.getLatitude() + ", " + location.getLongitude() + ", " +
            location.getAccuracy() + ", " + location.getSpeed() + ", " +
            location.getProvider() + ", " +
            extras.toString());
  }

  /**
   * Handle of the native listener.
   */
  private final long nativeHandle;
  /**
   * Guards every call that uses nativeHandle against FreeNative running at the same time.
   */
  private ReentrantLock lock = new ReentrantLock();
  /**
   * Written by Mute and checked once per fix while a result is being delivered.
   */
  private boolean mute = false;

  public NativeLocationListener(long nativeHandle) {
    this.nativeHandle = nativeHandle;
  }

  // Frees the native side of this listener.
  public void Cleanup(){
    // Holding the lock makes FreeNative wait for any sample or error delivery already in progress.
    lock.lock();
    FreeNative();
    lock.unlock();
  }

  // To notify the native listener that location is not available.
  public void OnLocationUnavailable(){
    lock.lock();

    // A zero handle means there is no native listener to notify.
    if (nativeHandle == 0) {
      lock.unlock();
      return;
    }

    // The error is sent as provider ERROR with every time and coordinate argument set to zero.
    OnSample(nativeHandle, ERROR, 0, 0, 0, 0, 0, 0, 0, 0);
    lock.unlock();
  }

  @Override
  public void onLocationAvailability(LocationAvailability availability) {
    // Availability changes are only logged; the native side learns of unavailability only through
    // OnLocationUnavailable.
    Diag.i(LOG_AREA, new StringBuilder("location Availability: ").append(availability.toString()).toString());
  }

  @Override
  public void onLocationResult(LocationResult locationResult) {

    // The lock is held across the whole batch, so Cleanup cannot free the native side partway
    // through.
    lock.lock();

    if (nativeHandle == 0) {
      Diag.w(LOG_AREA, "(nativeHandle == 0) nothing to callback");
      lock.unlock();
      return;
    }

    for (Location localLocation : locationResult.getLocations()) {
      // For example, a fix from "gps" maps to GPS, while an unrecognized provider maps to NONE, is
      // logged below and is still forwarded unless muted.
      int elem = ProviderStringToInt(localLocation.getProvider());
      float speed = localLocation.getSpeed();

      // Network fixes and fixes without a speed report -1 (invalid).
      if ((elem == NETWORK) || (!localLocation.hasSpeed())) {
        speed = -1;
      }

      // Only log suspicious events
      if (elem == NONE) {
        Diag.w(LOG_AREA, new StringBuilder("Unknown location provider: ").append(localLocation.getProvider()).toString());
        LogLocationInfo(localLocation);
      }

      // The check comes after the unknown-provider logging, so when muted such fixes are still
      // logged, but this and every later fix in the batch are dropped and the lock is released
      // before returning.
      if (mute) {
        lock.unlock();
        return;
      }


      OnSample(nativeHandle,
              elem,
              localLocation.getTime(),
              getCompatibleElapsedTime(localLocation),
              localLocation.getLatitude(),
              localLocation.getLongitude(),
              localLocation.getAltitude(),
              localLocation.getBearing(),
              speed,
              localLocation.getAccuracy());
    }

    lock.unlock();
  }


  private int ProviderStringToInt(String s) {
    // "fused" and "error" are matched as literal strings; every other string falls to NONE.
    switch(s) {
      case LocationManager.PASSIVE_PROVIDER:
        return PASSIVE;
      case LocationManager.NETWORK_PROVIDER:
        return NETWORK;
      case LocationManager.GPS_PROVIDER:
        return GPS;
      case "fused":
        return FUSED;
      case "error":
        return ERROR;
      default:
        return NONE;
    }
  }

  /**
   * Returns the elapsed realtime since boot of the fix, in nanoseconds.
   **/
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private long getCompatibleElapsedTime(Location location) {
    return location.getElapsedRealtimeNanos();
  }


  private native void FreeNative();


  /**
   * The argument order here must match the native implementation exactly; provider carries one of
   * the integer codes above.
   */
  private native void OnSample(final long hndl,
                               final int provider,
                               final long timestamp,
                               final long elapsed_timestamp,
                               final double latitude,
                               final double longitude,
                               final double altitude,
                               final double bearing,
                               final double speed,
                               final double accuracy);


  private native int NativeCompare(final NativeLocationListener other);


  public void Mute(boolean silence) {
    mute = silence;
  }

  @Override
  public int compareTo(Object other) {
    // The cast fails for any other type; a TreeSet relies on this ordering both to sort listeners
    // and to treat a result of zero as a duplicate.
    return NativeCompare((NativeLocationListener)other);
  }

  public long getNativeHandle() {
    return nativeHandle;
  }



}
