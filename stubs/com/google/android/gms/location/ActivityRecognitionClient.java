/*
 * STAND-IN for Play services' activity recognition client (served as an interface whose
 * implementation binds to the Play services app, which Robolectric's device lacks, as it lacks the
 * motion sensors that the service reads). This one tells the activity from the speed of the
 * device's locations (GPS and network providers of Android's LocationManager, which Robolectric
 * runs): IN_VEHICLE from 7 m/s, RUNNING (on foot) from 2.5 m/s, WALKING (on foot) from 0.5 m/s,
 * STILL below; a fix without a speed tells nothing. While updates are requested, at most one
 * result per requested interval goes to each PendingIntent, in the extra that
 * ActivityRecognitionResult.extractResult reads. From Android 10 on, requests need the
 * ACTIVITY_RECOGNITION permission (else the task fails). Only the members the app calls.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityRecognitionClient {

    /** The requests of each application. */
    private static final Map<Context, Recognizer> recognizers = new WeakHashMap<>();

    private final Recognizer recognizer;

    ActivityRecognitionClient(Context context) {
        Context app = context.getApplicationContext();
        synchronized (recognizers) {
            Recognizer r = recognizers.get(app);
            if (r == null) {
                r = new Recognizer(app);
                recognizers.put(app, r);
            }
            recognizer = r;
        }
    }

    /** A PendingIntent already registered keeps its place with the new interval. */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && recognizer.app.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new SecurityException("Activity recognition requires the ACTIVITY_RECOGNITION permission"));
        }
        recognizer.request(callbackIntent, detectionIntervalMillis);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        recognizer.remove(callbackIntent);
        return Tasks.forResult(null);
    }

    /** One request: where results go, how often, and when the last one went. */
    private static final class Request {
        long intervalMillis;
        long lastSent = Long.MIN_VALUE;
    }

    /** The application's requests, and the device's locations that the activity is told from. */
    private static final class Recognizer implements android.location.LocationListener {
        final Context app;
        private final Map<PendingIntent, Request> requests = new LinkedHashMap<>();

        Recognizer(Context app) {
            this.app = app;
        }

        synchronized void request(PendingIntent intent, long intervalMillis) {
            Request request = requests.get(intent);
            if (request == null) {
                request = new Request();
                requests.put(intent, request);
            }
            request.intervalMillis = intervalMillis;
            LocationManager manager = FusedLocationProviderClient.manager(app);
            manager.removeUpdates(this);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
        }

        synchronized void remove(PendingIntent intent) {
            requests.remove(intent);
            if (requests.isEmpty()) {
                FusedLocationProviderClient.manager(app).removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location fix) {
            if (!fix.hasSpeed()) {
                return;
            }
            float speed = fix.getSpeed();
            List<DetectedActivity> activities = new ArrayList<>();
            if (speed >= 7f) {
                activities.add(new DetectedActivity(DetectedActivity.IN_VEHICLE, 100));
            } else if (speed >= 2.5f) {
                activities.add(new DetectedActivity(DetectedActivity.ON_FOOT, 100));
                activities.add(new DetectedActivity(DetectedActivity.RUNNING, 100));
            } else if (speed >= 0.5f) {
                activities.add(new DetectedActivity(DetectedActivity.ON_FOOT, 100));
                activities.add(new DetectedActivity(DetectedActivity.WALKING, 100));
            } else {
                activities.add(new DetectedActivity(DetectedActivity.STILL, 100));
            }
            ActivityRecognitionResult result =
                    new ActivityRecognitionResult(activities, fix.getTime(), SystemClock.elapsedRealtime());
            List<PendingIntent> due = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<PendingIntent, Request> entry : requests.entrySet()) {
                    Request request = entry.getValue();
                    if (request.lastSent == Long.MIN_VALUE || fix.getTime() - request.lastSent >= request.intervalMillis) {
                        request.lastSent = fix.getTime();
                        due.add(entry.getKey());
                    }
                }
            }
            for (PendingIntent intent : due) {
                Intent extras = new Intent();
                SafeParcelableSerializer.serializeToIntentExtra(result,
                        extras, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
                try {
                    intent.send(app, 0, extras);
                } catch (PendingIntent.CanceledException e) {
                    remove(intent);
                }
            }
        }
    }
}
