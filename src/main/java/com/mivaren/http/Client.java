package com.mivaren.http;

import android.content.Context;

/**
 * The platform layer's HTTP client for the engine's uploads, bound to the application context.
 */
public class Client {
    public final Context ctx;

    public Client(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }
}
