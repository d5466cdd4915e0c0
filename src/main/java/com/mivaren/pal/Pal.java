/*
 * Builds one instance of each platform manager from a single Context and exposes them as final
 * fields, along with the app's files directory path and a fixed SDK version string.
 */
package com.mivaren.pal;

import android.content.Context;

import com.mivaren.alarm.NativeAlarmManager;
import com.mivaren.capability.NativeDeviceCapabilityManager;
import com.mivaren.connectivity.NativeConnectivityManager;
import com.mivaren.cpu.CpuManager;
import com.mivaren.geo.AndroidFenceManager;
import com.mivaren.http.Client;
import com.mivaren.interactivity.InteractivityMonitor;
import com.mivaren.location.NativeLocationManager;
import com.mivaren.motion.NativeMotionManager;
import com.mivaren.rescue.Rescuer;
import com.mivaren.sensor.NativeSensorManager;

/**
 * Pal is the bridge passed to the native PAL tests.
 * It instantiates the platform services from the given Context.
 */
public class Pal {
    public final CpuManager cpuMgr;
    public final NativeDeviceCapabilityManager capMgr;
    public final NativeSensorManager snsrMgr;
    public final AndroidFenceManager fncMgr;
    public final NativeLocationManager locMgr;
    public final NativeMotionManager motMgr;
    public final NativeConnectivityManager conMgr;
    public final InteractivityMonitor interactMon;
    public final NativeAlarmManager alarmMgr;
    public final Client httpClient;
    public final String resPath;
    public final Rescuer rescuer;

    public final String sdkVersion;

    public Pal(final Context ctx) {
        cpuMgr = new CpuManager(ctx);
        capMgr = new NativeDeviceCapabilityManager(ctx);
        snsrMgr = new NativeSensorManager(ctx);
        fncMgr = new AndroidFenceManager(ctx);
        // The location manager takes the already-built capability manager, so capMgr must be
        // assigned first.
        locMgr = new NativeLocationManager(ctx, capMgr);
        motMgr = new NativeMotionManager(ctx);
        // These three share the CpuManager built above, so cpuMgr must be created before them.
        conMgr = new NativeConnectivityManager(ctx, cpuMgr);
        interactMon = new InteractivityMonitor(ctx, cpuMgr);
        alarmMgr = new NativeAlarmManager(ctx, cpuMgr);
        httpClient = new Client(ctx);
        // The absolute path of the app's private files directory, exposed as a string for native
        // code.
        resPath = ctx.getFilesDir().getAbsolutePath();
        rescuer = new Rescuer(ctx);
        sdkVersion = "17.7.22070600";
    }

    /**
     * Only the fence, alarm, interactivity and connectivity managers are torn down here; the other
     * fields get no cleanup call.
     */
    public void OnDestroy(){
        fncMgr.OnDestroy();
        alarmMgr.OnDestroy();
        interactMon.OnDestroy();
        conMgr.OnDestroy();
    }
}
