package com.mivaren.motion;

import location.DetectedActivity;
import location.FontLoader;
import location.RecognitionClient;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.mivaren.context.ContextService;
import com.mivaren.context.Diag;
import com.mivaren.permission.ActivityRecognitionPermissionManager;

import api.ApiCall;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.Task;

import java.util.List;

import remote.StopUpdatesCall;

import broadcast.BroadcastHelper;

/**
 * IntentService that receives activity recognition results, restarts ContextService on a few
 * detected types and rebroadcasts each result under ACTIVITY_RECOGNITION.
 */
public class ActivityRecognitionService  extends IntentService {
    private static final String LOG_AREA = "ActivityRecognitionSvc";

    public static final String ACTIVITY_RECOGNITION = "com.mivaren.broadcast.ACTIVITY_RECOGNITION";

    /**
     * Non-null only while an update request is held or pending. It serves as the guard against
     * registering twice, and it is the same object later passed to the stop call.
     */
    public static PendingIntent activityRecognitionPendingIntent;

    /**
     * Only entries whose value exceeds 50 act. The IN_VEHICLE, WALKING and RUNNING codes restart
     * ContextService, and the other listed codes are only logged. Codes not listed are ignored,
     * and one result may trigger more than one restart.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        for (DetectedActivity activity : probableActivities) {

            switch( activity.getType() ) {
                case 0: {
                    if (activity.e > 50){
                        Diag.d(LOG_AREA, "Attempting restart based on IN_VEHICLE: "+activity.e);
                        ContextService.Restart(this, true, "IN_VEHICLE");
                    }
                    break;
                }
                case 1: {
                    if (activity.e > 50){
                        Diag.d(LOG_AREA, "ON_BICYCLE: "+activity.e);
                    }
                    break;
                }
                case 2: {
                    if (activity.e > 50){
                        Diag.d(LOG_AREA, "ON_FOOT: "+activity.e);
                    }
                    break;
                }
                case 3: {
                    if (activity.e > 50)
                        Diag.d(LOG_AREA, "STILL: " + activity.e);
                    break;
                }

                case 4: {
                    if (activity.e > 50)
                        Diag.d(LOG_AREA, "UNKNOWN: " + activity.e);
                    break;
                }

                case 5: {
                    if (activity.e > 50)
                        Diag.d(LOG_AREA, "TILTING: " + activity.e);
                    break;
                }

                case 7: {

                    if (activity.e > 50){
                        Diag.d(LOG_AREA, "Attempting restart based on WALKING: "+activity.e);
                        ContextService.Restart(this, true, "WALKING");
                    }
                    break;
                }
                case 8: {
                    if (activity.e > 50) {
                        Diag.d(LOG_AREA, "Attempting restart based on RUNNING: "+activity.e);
                        ContextService.Restart(this, true, "RUNNING");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Requests activity updates only when none are held and the permission is granted, so repeated
     * engine starts do not register twice.
     */
    static public void onEngineStarted(Context context){
        Diag.d(LOG_AREA, "onEngineStarted");
        if (activityRecognitionPendingIntent == null && ActivityRecognitionPermissionManager.isGranted(context)){
            // Android 12 and later require an explicit mutability flag. The intent must be mutable
            // so the system can attach the result extras to it.
            activityRecognitionPendingIntent = PendingIntent.getService(context, 24531, new Intent(context, ActivityRecognitionService.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            GoogleApi<Api.ApiOptions.NoOptions> client = new RecognitionClient(context);

            ApiCall.Builder builder = new ApiCall.Builder<>();
            builder.call = new FontLoader(activityRecognitionPendingIntent);
            builder.methodKey = 2401;
            // The task completes asynchronously, and its listeners run after this method has
            // returned.
            Task<Void> task = client.b(1, builder.build());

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
                    // Clearing the field on failure lets the next engine start or permission grant
                    // try again.
                    activityRecognitionPendingIntent = null;
                }
            });
        }
    }
    /**
     * A pause keeps the current updates alive. Only a full stop releases them.
     */
    static public void onEngineStopped(Context context, boolean isPause){
        if (isPause) return;
        Diag.d(LOG_AREA, "onEngineStopped");
        if (activityRecognitionPendingIntent != null) {
            GoogleApi<Api.ApiOptions.NoOptions> client = new RecognitionClient(context);
            ApiCall.Builder builder = ApiCall.builder();
            builder.call = new StopUpdatesCall(activityRecognitionPendingIntent);
            builder.methodKey = 2402;
            // The stop result is not awaited. The field is cleared at once, so a later start
            // builds a fresh request even if this stop fails.
            client.b(1, builder.build());
            activityRecognitionPendingIntent = null;
        }
    }

    /**
     * Granting starts updates, and revoking runs a full stop rather than a pause.
     */
    static public void onPermissionChanged(Context context, boolean granted) {
        Diag.d(LOG_AREA, "onPermissionChanged");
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
        // Intents without a recognition result, such as stray starts of the service, are dropped.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            Diag.d(LOG_AREA, "onHandleIntent: "+result.d);

            handleDetectedActivities(result.d);

            Intent localIntent = new Intent(ACTIVITY_RECOGNITION);
            // All extras are copied so receivers can extract the result again from the rebroadcast
            // intent, as NativeMotionManager does.
            localIntent.putExtras(intent);

            BroadcastHelper.getInstance(this).sendBroadcast(localIntent);
        }
    }
}
