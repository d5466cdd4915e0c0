/*
 * Holds one circular fence as the caller gives it and converts lists of fences into Play services
 * Geofence objects for AndroidFenceManager. Conversion checks each fence and throws on the first
 * invalid one, so the whole list fails together.
 */
package com.mivaren.geo;

import com.google.android.gms.location.Geofence;

import com.mivaren.context.Diag;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Fence {

  private static final String LOG_AREA = "Fence";

  /**
   * Coordinates are in degrees and the radius is in meters, as the Geofence builder expects; delay
   * goes to the builder in milliseconds.
   */
  public final double lat;
  public final double lng;
  public final float rad;
  public final boolean onEntry;
  public final boolean onExit;
  public final int delay;
  /**
   * Used both as the Geofence request id and as the key that AndroidFenceManager matches events
   * against.
   */
  public final String id;

  public Fence(double lat, double lng, float rad, boolean onEntry, boolean onExit,
      int delay, String id) {
    this.lat = lat;
    this.lng = lng;
    this.rad = rad;
    this.onEntry = onEntry;
    this.onExit = onExit;
    this.delay = delay;
    this.id = id;
  }

  /**
   * Keeps the input order and throws on the first fence that toGoogleFence rejects.
   */
  public static List<Geofence> ToGoogleFences(List<Fence> fences) {
    List<Geofence> googleFences =
      new ArrayList<Geofence>(fences.size());
    for (Fence fence : fences) {
      googleFences.add(fence.toGoogleFence());
    }
    return googleFences;
  }

  private Geofence toGoogleFence() {
    // Builds the transition mask; e.g. onEntry true, onExit false and delay 30000 give ENTER 1 |
    // DWELL 4 = 5.
    int transitionTypes = 0;
    transitionTypes |= onExit ? Geofence.GEOFENCE_TRANSITION_EXIT : 0;
    transitionTypes |= onEntry ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
    transitionTypes |= (delay != 0) ? Geofence.GEOFENCE_TRANSITION_DWELL : 0;

    String requestId = id;
    // A null id throws NullPointerException. A latitude outside [-90, 90], a longitude outside
    // [-180, 180] or a radius not above 0 throws IllegalArgumentException.
    Preconditions.checkNotNull(requestId, "Request ID can't be set to null");
    Preconditions.checkArgument(
        !(this.lat < -90.0) && this.lat <= 90.0,
        new StringBuilder(42).append("Invalid latitude: ").append(this.lat).toString());

    Preconditions.checkArgument(
        !(this.lng < -180.0) && this.lng <= 180.0,
        new StringBuilder(43).append("Invalid longitude: ").append(this.lng).toString());
    Preconditions.checkArgument(
        this.rad > 0.0f,
        new StringBuilder(31).append("Invalid radius: ").append(this.rad).toString());

    int notificationResponsiveness;
    // A zero delay becomes a loitering delay of -1, which is allowed because dwell is then not
    // requested.
    if (delay == 0) {
      notificationResponsiveness = -1;
    } else {
      notificationResponsiveness = delay;
    }

    // A fence with no entry, no exit and a zero delay asks for no transitions, so it is rejected.
    if (transitionTypes == 0) {
      throw new IllegalArgumentException("Transitions types not set.");
    }
    // Only a negative delay reaches this throw; e.g. delay -5 sets the dwell bit and leaves -5 as
    // the loitering delay.
    if ((transitionTypes & 4) != 0 && notificationResponsiveness < 0) {
      throw new IllegalArgumentException(
          "Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELLING.");
    }

    // The expiration is always set to -1, so this never throws.
    if (-1L == Long.MIN_VALUE) {
      throw new IllegalArgumentException("Expiration not set.");
    }

    // The raw delay goes to notification responsiveness and the adjusted value to the loitering
    // delay; fences never expire.
    Geofence fence =
        new Geofence.Builder()
            .setRequestId(requestId)
            .setTransitionTypes(transitionTypes)
            .setCircularRegion(this.lat, this.lng, this.rad)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setNotificationResponsiveness(delay)
            .setLoiteringDelay(notificationResponsiveness)
            .build();
    Diag.d(LOG_AREA, "Google fence: " + fence + " / TLKIT fence: " + toString());
    return fence;
  }

  @Override
  public String toString() {
    return "Fence{" +
        "lat=" + lat +
        ", lng=" + lng +
        ", rad=" + rad +
        ", onEntry=" + onEntry +
        ", onExit=" + onExit +
        ", delay=" + delay +
        ", id='" + id + '\'' +
        '}';
  }
}
