/*
 * Keeps two independent sets of geofences with the Google Play location service, one ordinary and
 * one stationary, and passes their transitions on to native listeners. Each set is owned by its
 * own FenceReceiver. On construction the receiver gets a package-unique broadcast action, a
 * PendingIntent for that action and a runtime receiver registration. SetFences replaces a set by
 * removing everything registered under that PendingIntent and then adding the new fences, and it
 * reports the outcome through a callback. When the service broadcasts a transition, onReceive
 * looks up the fence ids in the receiver's current map, builds a FenceEvent and notifies that
 * receiver's listeners.
 */
package com.mivaren.geo;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mivaren.context.Diag;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Manages geo fences with the OS.
 */
public class AndroidFenceManager {

  private static final String LOG_AREA = "NativeFenceManager";

  /**
   * Result codes passed to FenceMgrCallback.Callback.
   */
  private static final int STATUS_SUCCESS = 0;
  private static final int STATUS_FAIL = 1;

  /**
   * Base broadcast actions; Register appends a suffix, so each receiver and each app package ends
   * up with its own action.
   */
  private static final String FNC_EVT_ACTION = "com.tourmalinelabs.FenceEvent";
  private static final String STATIONARY_FNC_EVT_ACTION = "com.tourmalinelabs.StationaryFenceEvent";

  private final Context ctx;
  private FenceReceiver fenceReceiver;
  private FenceReceiver stationaryFenceReceiver;
  private GeofencingClient geofencingClient;

  /**
   * Creates the client and registers both receivers at once; each receiver has its own action and
   * PendingIntent, so removing one set never touches the other.
   */
  public AndroidFenceManager(Context context) {
    this.ctx = context;
    geofencingClient = LocationServices.getGeofencingClient(context);
    fenceReceiver = new FenceReceiver();
    fenceReceiver.Register(FNC_EVT_ACTION);
    stationaryFenceReceiver = new FenceReceiver();
    stationaryFenceReceiver.Register(STATIONARY_FNC_EVT_ACTION);
  }

  /**
   * Gets a FenceEvent from a GeoFencingEvent with fence.
   */
  private FenceEvent TranslateGFenceEvent(GeofencingEvent event, Fence fence) {
    int type;
    // Maps the service's transition code onto FenceEvent's constants; any other code is reported
    // as Enter.
    switch(event.getGeofenceTransition()) {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        type = FenceEvent.Enter;
        break;
      case Geofence.GEOFENCE_TRANSITION_EXIT:
        type = FenceEvent.Exit;
        break;
      case Geofence.GEOFENCE_TRANSITION_DWELL:
        type = FenceEvent.Dwell;
        break;
      default:
        type = FenceEvent.Enter;
    }

    android.location.Location event_loc = event.getTriggeringLocation();
    // The zone is fixed to the default zone's offset at the event instant, so daylight saving is
    // already applied; e.g. a UTC+1 zone during summer time gives an offset of 7,200,000 ms.
    TimeZone timezone = TimeZone.getDefault();
    com.mivaren.context.Location loc = new com.mivaren.context.Location(event_loc.getLatitude(),
        event_loc.getLongitude(), event_loc.getAltitude(), event_loc.getBearing(), event_loc.getSpeed(),
        event_loc.getAccuracy(),
        0,
        event_loc.getTime(), new SimpleTimeZone(timezone.getOffset(event_loc.getTime()), timezone.getDisplayName()),
        "");
    return new FenceEvent(fence, loc, type, loc.ts);
  }

  public void OnDestroy() {
    // Nulling each receiver after unregistering lets a repeated call skip it, since Context
    // rejects unregistering a receiver twice.
    if (fenceReceiver != null) {
      fenceReceiver.Unregister();
      fenceReceiver = null;
    }
    if (stationaryFenceReceiver != null) {
      stationaryFenceReceiver.Unregister();
      stationaryFenceReceiver = null;
    }
  }

  /**
   * Listeners are kept per receiver, so ordinary and stationary events go only to the listeners
   * added for that set.
   */
  public void RegisterNativeFenceListener(NativeFenceListener listener) {
    fenceReceiver.AddNativeListener(listener);
  }

  public void RegisterNativeStationaryFenceListener(NativeFenceListener listener) {
    stationaryFenceReceiver.AddNativeListener(listener);
  }

  /**
   * Replaces the whole ordinary set; an empty list just clears it, and the result arrives later
   * through the callback.
   */
  public void SetFences(final List<Fence> fences, final FenceMgrCallback callback) {
    fenceReceiver.SetFences(fences, callback);
  }

  public void SetStationaryFences(final List<Fence> fences, final FenceMgrCallback callback) {
    stationaryFenceReceiver.SetFences(fences, callback);
  }

  public void UnregisterNativeFenceListener(NativeFenceListener listener) {
    fenceReceiver.RemoveNativeListener(listener);
  }

  public void UnregisterNativeStationaryFenceListener(NativeFenceListener listener) {
    stationaryFenceReceiver.RemoveNativeListener(listener);
  }

  /**
   * Owns one fence set: its broadcast action, the PendingIntent the location service fires, the
   * fences currently registered and the listeners to notify. As an inner class it uses the
   * manager's context and geofencing client.
   */
  public class FenceReceiver extends BroadcastReceiver {
    public PendingIntent intent;
    private final NativeFenceListeners ntvLstnrs;
    /**
     * Maps request id to fence for the set last added successfully; onReceive ignores any id not
     * in it.
     */
    private Map<String, Fence> currentFences;

    {
      ntvLstnrs = new NativeFenceListeners();
      currentFences = new HashMap<String, Fence>();
    }

    /**
     * A later fence with a duplicate id replaces the earlier one in the map.
     */
    private void SetCurrentFences(List<Fence> fences) {
      currentFences.clear();
      for (Fence fence : fences) {
        currentFences.put(fence.id, fence);
      }
    }

    /**
     * Must run before SetFences, which uses the PendingIntent built here.
     */
    public void Register(String act) {
      String uniqueAction;
      try {
        ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
            PackageManager.GET_META_DATA);
        // The package-name suffix keeps the action unique to this app; e.g. action A in package p
        // becomes A.p. If the package lookup fails, a timestamp suffix is used instead.
        uniqueAction = act + "." + ai.packageName;
      } catch (Exception ex) {
        uniqueAction = act + "." + System.currentTimeMillis();
      }
      // Intent that receives the geo fence events
      final Intent intent = new Intent(uniqueAction);
      // Limits delivery of the broadcast to this app's own package.
      intent.setPackage(ctx.getPackageName());
      int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        // From Android 12 a PendingIntent must state its mutability; a mutable one lets the
        // location service add the event extras.
        pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
      }
      // Both receivers share this request code, but their actions differ, so each gets its own
      // PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one for the same action.
      this.intent = PendingIntent.getBroadcast(ctx, 76596, intent, pendingIntentFlags);
      Diag.i(LOG_AREA, "Register FenceReceiver");
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        // From Android 13 a runtime receiver must state whether other apps may send to it; here
        // they may not.
        ctx.registerReceiver(this, new IntentFilter(uniqueAction), Context.RECEIVER_NOT_EXPORTED);
      } else {
        ctx.registerReceiver(this, new IntentFilter(uniqueAction));
      }
    }

    /**
     * Swaps in a new set in two asynchronous steps: it removes every fence tied to this
     * PendingIntent, then adds the new ones. currentFences is emptied once the removal succeeds
     * and refilled only after the add succeeds, so transitions that arrive in between, or after a
     * failed add, are ignored. The callback gets STATUS_SUCCESS or STATUS_FAIL; e.g. an empty list
     * succeeds straight after the removal.
     */
    public void SetFences(final List<Fence> fences, final FenceMgrCallback callback) {
      Task<Void> removeTask = null;
      try {
        removeTask = geofencingClient.removeGeofences(intent);
      } catch (SecurityException | NullPointerException e) {
        Diag.e(LOG_AREA, "removeGeofences exception" + e);
        // removeTask stays null here, so no further step runs.
        callback.Callback(STATUS_FAIL);
      }
      if (removeTask != null) {
        removeTask.addOnCompleteListener(
            new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                  Diag.i(LOG_AREA, "remove fences succeeded");
                  currentFences.clear();
                  if (fences.isEmpty()) {
                    Diag.i(LOG_AREA, "No new fences to set");
                    callback.Callback(STATUS_SUCCESS);
                  } else {
                    // The converted fences go into one request with INITIAL_TRIGGER_ENTER, so a
                    // device already inside a fence gets an Enter right after they are added.
                    List<Geofence> googFences;
                    try {
                      // One invalid fence fails the whole set, and the old fences have already
                      // been removed by this point.
                      googFences = Fence.ToGoogleFences(fences);
                    } catch (IllegalArgumentException e) {
                      Diag.e(LOG_AREA, "ToGoogleFences exception" + e);
                      callback.Callback(STATUS_FAIL);
                      return;
                    }
                    // The builder drops nothing and throws IllegalArgumentException when the
                    // request would have no geofence.
                    GeofencingRequest request = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .addGeofences(googFences)
                            .build();
                    Task<Void> addTask = null;
                    try {
                      addTask = geofencingClient.addGeofences(request, intent);
                    } catch (SecurityException | IllegalArgumentException | NullPointerException e) {
                      Diag.e(LOG_AREA, "addGeofences exception" + e);
                      callback.Callback(STATUS_FAIL);
                      return;
                    }
                    if (addTask != null) {
                      addTask.addOnCompleteListener(
                          new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                              if (task.isSuccessful()) {
                                Diag.i(LOG_AREA, "add fences succeeded");
                                // The map is filled only now, so incoming ids are matched against
                                // the set the service actually holds.
                                SetCurrentFences(fences);
                                callback.Callback(STATUS_SUCCESS);
                              } else {
                                Diag.e(LOG_AREA, "Failed to add fences");
                                callback.Callback(STATUS_FAIL);
                              }
                            }
                          });
                    }
                  }
                } else {
                  Diag.e(LOG_AREA, "Failed to first remove fences");
                  callback.Callback(STATUS_FAIL);
                }
              }
            });
      }
    }

    /**
     * Only drops the broadcast registration; fences already added stay with the location service.
     */
    public void Unregister() {
      Diag.i(LOG_AREA, "Unregister FenceReceiver");
      ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Diag.d(LOG_AREA, "FenceReceiver onReceive");
      if (intent == null) {
        Diag.w(LOG_AREA, "Got null geo fence intent");
        return;
      }

      // The location service puts the error, transition, fences and triggering location in the
      // intent's extras. -1 means the intent carries no error.
      GeofencingEvent event = GeofencingEvent.fromIntent(intent);
      int errorCode = event.hasError() ? event.getErrorCode() : -1;
      List<Geofence> fences = event.getTriggeringGeofences();
      // An error event is dropped without notifying any listener.
      if (errorCode != -1) {
        Diag.e(LOG_AREA, "Geofencing error: " + errorCode);
        return;
      }
      if (fences == null) {
        Diag.w(LOG_AREA, "Got null fences list");
        return;
      }
      // One broadcast can carry several fences; each known fence yields its own FenceEvent with
      // the same transition and location.
      for (Geofence googFence : fences) {
        String id = googFence.getRequestId();
        if (id == null || id.equals("")) {
          Diag.w(LOG_AREA, "Got empty id ignoring.");
          continue;
        }
        Fence fence = currentFences.get(googFence.getRequestId());
        if (fence == null) {
          // Not one of the current fences.
          continue;
        }
        // Listeners run on the thread that delivers the broadcast, which for this registration is
        // the main thread.
        ntvLstnrs.Notify(TranslateGFenceEvent(event, fence));
      }
    }

    /**
     * NativeFenceListener.compareTo decides what counts as a duplicate, so a listener that
     * compares equal to one already present is not added again.
     */
    public void AddNativeListener(NativeFenceListener listener) {
      ntvLstnrs.Add(listener);
    }

    public void RemoveNativeListener(NativeFenceListener listener) {
      ntvLstnrs.Remove(listener);
    }
  }

}
