package com.mivaren.rescue;

import android.content.Context;

/**
 * The platform layer's rescue of a stopped engine: RestartWorker, with the application context it
 * needs to be scheduled.
 */
public class Rescuer {
    public final Context ctx;

    public Rescuer(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }
}
