/*
 * Fans activity recognition results out to registered native motion listeners. The first
 * RegisterListener creates and registers a local receiver for the ACTIVITY_RECOGNITION broadcast,
 * and the UnregisterListener call that empties the set unregisters it, so the receiver exists only
 * while listeners do. The listeners set also serves as the lock guarding the receiver field. For
 * each probable activity in a result, every listener gets the type, the confidence scaled to 0..1
 * and the result time, unless mute is set.
 */
package com.mivaren.motion;

import com.google.android.gms.location.DetectedActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.mivaren.context.Diag;

import java.util.TreeSet;

import broadcast.BroadcastHelper;

public class NativeMotionManager {
    private static final String LOG_AREA = "NativeMotionManager";
    /**
     * A TreeSet ordered by NativeMotionListener.compareTo, so uniqueness comes from the native
     * comparison, not from equals.
     */
    private final TreeSet<NativeMotionListener> listeners = new TreeSet<>();

    /**
     * When true, the receiver drops results before any listener sees them; registrations are kept.
     */
    private boolean mute = false;
    private Context ctx;

    private BroadcastReceiver broadcastReceiver;

    private boolean IsMotionActivityAvailable(){
        return true;
    }
    private void Mute(boolean value) {
        Diag.i(LOG_AREA, value ? "Mute" : "Unmute");
        mute = value;
    }
    private boolean Mute() { return this.mute; }

    public NativeMotionManager(Context ctx){
        this.ctx = ctx;
    }

    private void RegisterListener(NativeMotionListener listener) {
        synchronized (listeners){
            Diag.i(LOG_AREA, "RegisterListener");
            // The receiver is created only when none exists, so repeated registrations share one
            // receiver.
            if (listeners.isEmpty() && broadcastReceiver == null)
            {
                Diag.i(LOG_AREA, "Register to ACTIVITY_RECOGNITION");
                broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent == null)
                            return;
                        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                        if (result == null)
                            return;
                        if (mute)
                            return;
                        // The inner loop takes the confidence of the first entry with the same
                        // type. For example, WALKING at 80 reaches each listener as type 7 with
                        // 0.8.
                        for (DetectedActivity a : result.getProbableActivities()){
                            int activityType = a.getType();
                            int confidence = 0;
                            for (DetectedActivity t : result.getProbableActivities()){
                                if (t.getType() != activityType)
                                    continue;
                                confidence = t.getConfidence();
                                break;
                            }

                            double c = (double) (confidence);

                            c /= 100;
                            long timestamp = result.getTime();
                            // The broadcast arrives on another thread, so the lock keeps the set
                            // from changing during iteration.
                            synchronized (listeners) {
                                for (NativeMotionListener listener : listeners)
                                {
                                    listener.OnMotionChange(activityType, c, timestamp);
                                }

                            }
                        }

                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction(ActivityRecognitionService.ACTIVITY_RECOGNITION);

                BroadcastHelper.getInstance(ctx).registerReceiver(broadcastReceiver, filter);
            }
            listeners.add(listener);
        }
    }

    private void UnregisterListener(NativeMotionListener listener) {

        synchronized (listeners) {
            Diag.i(LOG_AREA, "UnregisterListener");
            listeners.remove(listener);

            // Unregistering only once the set is empty keeps the receiver alive for any listener
            // still registered.
            if (listeners.isEmpty() && broadcastReceiver != null ) {
                Diag.i(LOG_AREA, "UnregisterListener->no more listener");
                BroadcastHelper.getInstance(ctx).unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        }
    }

}
