/*
 * Immutable record of one fence transition: the matched fence, the triggering location, a type
 * from Enter, Exit or Dwell, and a timestamp, handed to native listeners.
 */
package com.mivaren.geo;

import com.mivaren.context.Location;

public class FenceEvent {

  public static int Enter = 0;
  public static int Exit = 1;
  public static int Dwell = 2;

  public final Fence fence;
  public final Location location;
  public final int type;
  public final long ts;

  public FenceEvent(Fence fence, Location location, int type, long ts) {
    this.fence = fence;
    this.location = location;
    this.type = type;
    this.ts = ts;
  }

  @Override
  public String toString() {
    return "FenceEvent{" +
        "fence=" + fence +
        ", location=" + location +
        ", type=" + type +
        ", ts=" + ts +
        '}';
  }
}
