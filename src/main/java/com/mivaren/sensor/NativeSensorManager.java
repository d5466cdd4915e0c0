package com.mivaren.sensor;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * The sensors of the platform layer (Pal): the system sensor service that the engine's
 * NativeSensorListeners listen on.
 */
public class NativeSensorManager {
    public final SensorManager snsrMgr;

    public NativeSensorManager(Context ctx) {
        snsrMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }
}
