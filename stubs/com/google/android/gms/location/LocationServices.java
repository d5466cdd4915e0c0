/*
 * STAND-IN for Play services' LocationServices (play-services-location), whose clients bind to the
 * Play services app, which Robolectric's device lacks. It hands out this folder's clients, which
 * hand on to Android's LocationManager and PendingIntents. Only the members the app uses.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    /** The API's token; no GoogleApiClient is built with it here, so its builder builds nothing. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            }, new Api.ClientKey<>());

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
