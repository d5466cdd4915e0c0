/*
 * Subscribes to Google Play activity recognition updates while the engine runs and acts on each
 * delivered result. Entries with confidence above 50 for in-vehicle, walking or running call
 * ContextService.Restart; bicycle, on-foot, still, unknown and tilting entries are only logged.
 * onEngineStarted builds one shared PendingIntent and requests updates every 10 seconds,
 * onEngineStopped removes them, and onPermissionChanged picks between the two. Each result
 * reaching onHandleIntent is also rebroadcast through BroadcastHelper under the
 * ACTIVITY_RECOGNITION action.
 */
package com.mivaren.motion;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.mivaren.context.ContextService;
import com.mivaren.context.Diag;
import com.mivaren.permission.ActivityRecognitionPermissionManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import broadcast.BroadcastHelper;

public class ActivityRecognitionService  extends IntentService {
    private static final String LOG_AREA = "ActivityRecognitionSvc";

    /**
     * Action of the rebroadcast sent from onHandleIntent; the original extras are copied in, so
     * receivers can call ActivityRecognitionResult.extractResult on the intent they get.
     */
    public static final String ACTIVITY_RECOGNITION = "com.mivaren.broadcast.ACTIVITY_RECOGNITION";

    /**
     * Non-null while updates are requested or in flight: onEngineStarted checks it to avoid a
     * second request, while onEngineStopped and the failure listener reset it so a later start can
     * request again.
     */
    public static PendingIntent activityRecognitionPendingIntent;

    /**
     * How often activity updates are asked for, in milliseconds.
     */
    private static final long DETECTION_INTERVAL_MS = 10000;

    /**
     * Each probable activity is checked on its own, not just the most likely one, so any entry
     * that passes its threshold acts.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        for (DetectedActivity activity : probableActivities) {

            switch( activity.getType() ) {
                case 0: {
                    // The threshold is strict: a confidence of exactly 50 neither logs nor
                    // restarts, while 51 does.
                    if (activity.getConfidence() > 50){
                        Diag.d(LOG_AREA, "Attempting restart based on IN_VEHICLE: "+activity.getConfidence());
                        // The label names the activity that triggered the restart.
                        ContextService.Restart(this, true, "IN_VEHICLE");
                    }
                    break;
                }
                case 1: {
                    if (activity.getConfidence() > 50){
                        Diag.d(LOG_AREA, "ON_BICYCLE: "+activity.getConfidence());
                    }
                    break;
                }
                case 2: {
                    if (activity.getConfidence() > 50){
                        Diag.d(LOG_AREA, "ON_FOOT: "+activity.getConfidence());
                    }
                    break;
                }
                case 3: {
                    if (activity.getConfidence() > 50)
                        Diag.d(LOG_AREA, "STILL: " + activity.getConfidence());
                    break;
                }

                case 4: {
                    if (activity.getConfidence() > 50)
                        Diag.d(LOG_AREA, "UNKNOWN: " + activity.getConfidence());
                    break;
                }

                case 5: {
                    if (activity.getConfidence() > 50)
                        Diag.d(LOG_AREA, "TILTING: " + activity.getConfidence());
                    break;
                }

                // Type 6 has no case, so such entries pass through the switch with no effect.
                case 7: {

                    if (activity.getConfidence() > 50){
                        Diag.d(LOG_AREA, "Attempting restart based on WALKING: "+activity.getConfidence());
                        ContextService.Restart(this, true, "WALKING");
                    }
                    break;
                }
                case 8: {
                    if (activity.getConfidence() > 50) {
                        Diag.d(LOG_AREA, "Attempting restart based on RUNNING: "+activity.getConfidence());
                        ContextService.Restart(this, true, "RUNNING");
                    }
                    break;
                }
            }
        }
    }

    static public void onEngineStarted(Context context){
        Diag.d(LOG_AREA, "onEngineStarted");
        // With a request already live a second call does nothing; without the permission no
        // request is made and the field stays null, so a later permission grant can start it.
        if (activityRecognitionPendingIntent == null && ActivityRecognitionPermissionManager.isGranted(context)){
            // From Android 12 a mutability flag must be given, and FLAG_MUTABLE lets Play services
            // fill in the result extras that onHandleIntent reads; FLAG_UPDATE_CURRENT reuses a
            // matching PendingIntent with the same request code.
            activityRecognitionPendingIntent = PendingIntent.getService(context, 24531, new Intent(context, ActivityRecognitionService.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            // The request is asynchronous: the field is already set before success or failure is
            // known.
            Task<Void> task = ActivityRecognition.getClient(context)
                    .requestActivityUpdates(DETECTION_INTERVAL_MS, activityRecognitionPendingIntent);

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Diag.d(LOG_AREA, "Activity Recognition started");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Diag.d(LOG_AREA, "Activity Recognition error: "+e.toString());
                    // Clearing the field lets the next onEngineStarted retry the request.
                    activityRecognitionPendingIntent = null;
                }
            });
        }
    }
    static public void onEngineStopped(Context context, boolean isPause){
        // A pause keeps updates running; only a real stop removes them.
        if (isPause) return;
        Diag.d(LOG_AREA, "onEngineStopped");
        if (activityRecognitionPendingIntent != null) {
            // Removal needs the same PendingIntent that registered, which is why it is kept in a
            // static field.
            ActivityRecognition.getClient(context).removeActivityUpdates(activityRecognitionPendingIntent);
            activityRecognitionPendingIntent = null;
        }
    }

    static public void onPermissionChanged(Context context, boolean granted) {
        Diag.d(LOG_AREA, "onPermissionChanged");
        // Revocation passes isPause false, so updates are really removed.
        if (granted)
            onEngineStarted(context);
        else
            onEngineStopped(context, false);
    }

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents without a result are ignored and nothing is rebroadcast.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            Diag.d(LOG_AREA, "onHandleIntent: "+result.getProbableActivities());

            handleDetectedActivities(result.getProbableActivities());

            Intent localIntent = new Intent(ACTIVITY_RECOGNITION);
            // Copying every extra carries the result, so receivers can extract the same data.
            localIntent.putExtras(intent);

            BroadcastHelper.getInstance(this).sendBroadcast(localIntent);
        }
    }
}
