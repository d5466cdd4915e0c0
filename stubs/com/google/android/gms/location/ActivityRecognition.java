/*
 * STAND-IN for Play services' ActivityRecognition entry point (its client binds to the Play
 * services app, which Robolectric's device lacks): hands out this folder's ActivityRecognitionClient.
 * Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
