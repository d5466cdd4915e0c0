package com.mivaren.context;

import android.content.Context;

import com.mivaren.auth.DefaultAuthenticationManager;
import com.mivaren.util.Digest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Facilitates core Context Lab collection engine configuration.
 * 
 */
public class Engine {

  private final static String LOG_AREA = "Engine";

  /** Initialization was successful */
  public static final int INIT_SUCCESS = 0;
  /** Initialization failed */
  public static final int INIT_FAILURE = 1;
  /** Initialization is required */
  public static final int INIT_REQUIRED = 2;
  /** User authentication was successful */
  public static final int AUTHENTICATION_SUCCESS = 3;
  /** User authentication has expired */
  public static final int AUTHENTICATION_PWD_EXPIRED = 4;
  /** User password is invalid */
  public static final int AUTHENTICATION_PWD_INVALID = 5;
  /** User account is not active */
  public static final int AUTHENTICATION_UNACTIVATED = 6;
  /** User has enabled GPS */
  public static final int GPS_ENABLED = 10;
  /** User has disabled GPS */
  public static final int GPS_DISABLED = 11;
  /** User has granted location permission */
  public static final int LOCATION_PERMISSION_GRANTED = 20;
  /** User has not granted location permission */
  public static final int LOCATION_PERMISSION_DENIED = 21;
  /** User has granted physical activity recognition permission */
  public static final int ACTIVITY_RECOGNITION_PERMISSION_GRANTED = 70;
  /** User has not granted physical activity recognition permission */
  public static final int ACTIVITY_RECOGNITION_PERMISSION_DENIED = 71;

  /** Power save mode is enabled */
  public static final int POWER_SAVE_MODE_ENABLED = 30;
  /** Power save mode is disabled */
  public static final int POWER_SAVE_MODE_DISABLED = 31;
  /** Power save is unknown or not supported by the platform */
  public static final int POWER_SAVE_MODE_UNKNOWN = 32;

  /** Battery optimization enabled*/
  public static final int BATTERY_OPTIMIZATION_ENABLED = 35;
  /** Battery optimization disabled*/
  public static final int BATTERY_OPTIMIZATION_DISABLED = 36;
  /** Battery optimization unknown or not supported by the platform */
  public static final int BATTERY_OPTIMIZATION_UNKNOWN = 37;

  public static final int PUSH_PERMISSION_GRANTED = 40;
  public static final int PUSH_PERMISSION_DENIED = 41;
  /** SDK is up-to-date */
  public static final int SDK_UP_TO_DATE = 50;
  /** SDK update is mandatory */
  public static final int SDK_UPDATE_MANDATORY = 51;
  /** SDK update is available */
  public static final int SDK_UPDATE_AVAILABLE = 52;
  public static final int SYNCHRONIZED = 60;
  /**
   * common broadcast action for monitor start and stop events
   */
  public static final String ACTION_LIFECYCLE = "com.tourmalinelabs.engine.LIFECYLCE";

  /**
   * Monitoring modes
   */
  public enum MonitoringMode {
    /** Monitored start and stop automatically */
    AUTOMATIC,
    /** Monitoring must be started and stopped manually */
    MANUAL,
    /** Never monitored */
    UNMONITORED
  }

  /**
   * Types of activities
   */
  public enum ActivityType {
    /** Other activity */
    OTHER,
    /** Operating motorized transportation */
    TRANSPORTATION,
    /** In active motion while walking */
    WALKING,
    /** Remaining stationary */
    STILL,
    /** High speed movement */
    HI_SPEED,
    /** Telematics */
    TELEMATICS,
    /** Device does not appear to be moving */
    STATIONARY,
  }

  /**
   * Retrieves the current activity type detected by Context Lab
   * 
   * @return the currently recognized activity type as an ActivityType value
   */
  public static ActivityType CurrentActivityType() {
    // The engine reports the activity as an int that is used as an index into
    // ActivityType.values(). That makes the declaration order of ActivityType part of the
    // contract: reordering or inserting constants changes what each value means.
    int ordinal =
        EngineManager.CkDoInt(new EngineManager.IntEngOp() {
          @Override
          public int Do(ContextEngine engine) {
            return engine.CurrentActivityType();
          }
        });
    // Index 0 is also OTHER, so it is both a real value and the fallback. Worked example: 3 gives
    // STILL, while 7 or -1 give OTHER.
    ActivityType type = ActivityType.OTHER;

    try {
      // An index outside 0..6 throws ArrayIndexOutOfBoundsException, which is caught below so the
      // method never throws for a bad ordinal.
      type = ActivityType.values()[ordinal];
    }
    catch (Exception e) {
      // out-of-range values fall back to OTHER
    }

    return type;
  }

  /**
   * Initializes and starts the Context Lab collection engine. Note that this
   * method must be executed successfully before any other API method in this
   * class is used.
   * 
   * @param context Context to which the Context Lab collection engine should
   *          attach.
   * @param deviceId the name of the device.
   * @param mode The monitoring mode.
   * @param notificationInfo notification info
   * @param completion completion listener
   */
  @Deprecated
  public static void Init(Context context,
                          String deviceId,
                          final MonitoringMode mode,
                          NotificationInfo notificationInfo,
                          CompletionListener completion) {
    // This overload passes null launch options and builds the authentication manager with no
    // arguments.
    EngineManager.Init(context,
                       notificationInfo,
                       deviceId,
                       "Engine Init without identifier",
                       new DefaultAuthenticationManager(),
                       mode,
                       null,
                       completion);
  }

  /**
   * Initializes and starts the Context Lab collection engine. Note that this
   * method must be executed successfully before any other API method in this
   * class is used.
   * 
   * @param context Context to which the Context Lab collection engine should
   *          attach.
   * @param deviceName String name for the device to associate with the session
   * @param anonymizedIdentifier your anonymized hash of a unique user property
   * @param mode The monitoring mode.
   * @param notificationInfo notification info
   * @param launchOptions launch options
   * @param completion completion listener
   */
  public static void Init(Context context,
                          String deviceName,
                          String anonymizedIdentifier,
                          final MonitoringMode mode,
                          NotificationInfo notificationInfo,
                          LaunchOptions launchOptions,
                          CompletionListener completion) {
    // The identifier is checked before anything else. A rejected identifier fails with code 10 and
    // the engine is never started, so completion must be non-null on this path.
    if (!Digest.ValidSha256(anonymizedIdentifier)) {
      completion.OnFail(10, "hashed id is wrong length or contains non hex characters");
      return;
    }
    
    // The first authentication value is the identifier uppercased. The second is Digest.Sha256 of
    // the identifier exactly as passed, then uppercased, so inputs that differ only in letter case
    // give different second values. Locale.US keeps the uppercasing independent of the device's
    // default locale.
    EngineManager.Init(context,
                       notificationInfo,
                       deviceName,
                       "Engine Init with hashId",
                       new DefaultAuthenticationManager(anonymizedIdentifier.toUpperCase(Locale.US), 
                                                        Digest.Sha256(anonymizedIdentifier).toUpperCase(Locale.US)),
                       mode,
                       launchOptions,
                       completion);
  }

  /**
   * Initializes and starts the Context Lab collection engine. Note that this
   * method must be executed successfully before any other API method in this
   * class is used.
   * 
   * @param context Context to which the Context Lab collection engine should
   *          attach.
   * @param deviceName String name for the device to associate with the session
   * @param userName String name of user we will authenticate with
   * @param password String password of user we will authenticate with
   * @param mode The monitoring mode.
   * @param notificationInfo notification info
   * @param launchOptions launch options
   * @param completion completion listener
   */
  public static void Init(Context context,
                          String deviceName,
                          String userName,
                          String password,
                          MonitoringMode mode,
                          NotificationInfo notificationInfo,
                          LaunchOptions launchOptions,
                          CompletionListener completion) {
    // userName and password are passed through unchanged; no validation is done here.
    EngineManager.Init(context,
                       notificationInfo,
                       deviceName,
                       "Engine Init with usr/pwd",
                       new DefaultAuthenticationManager(userName, password),
                       mode,
                       launchOptions,
                       completion);
  }

  /**
   * Configures amount of time to delay starting a wifi upload after wifi is
   * detected.
   * 
   * @param seconds Value to delay starting an upload after the engine detects
   *          an onWifi state.
   */
  public static void WifiUploadDelay(final int seconds) {
    // seconds is final so the anonymous EngOp can capture it. The value is forwarded as given,
    // with no range check here.
    EngineManager.CkDo(new EngineManager.EngOp() {

      @Override
      public void Do(ContextEngine engineInstance) {
        engineInstance.WifiUploadDelay(seconds);
      }
    });
  }

  /**
   * Gets amount of time to delay starting a wifi upload after wifi is detected.
   * 
   * @return Value delaying starting an upload after the engine detects an
   *         onWifi state.
   */
  public static int WifiUploadDelay() {
    // What this returns when no engine is available is decided by EngineManager.CkDoInt, not here.
    return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
      @Override
      public int Do(ContextEngine engineInstance) {
        return engineInstance.WifiUploadDelay();
      }
    });
  }

  /**
   * Provides the status of the SDK and if a new version is available or
   * required.
   * 
   * @param handler The callback to receive the result of this operation.
   */
  public static void CheckSdkUpdateStatus(final QueryHandler<ArrayList<SdkUpdateStatus>> handler) {
    // The same handler is passed both to CkQry and to the engine call, so results and any
    // EngineManager-side failure reach one callback.
    EngineManager.CkQry(handler, new EngineManager.EngOp() {
      @Override
      public void Do(ContextEngine engineInstance) {
        engineInstance.CheckSdkUpdateStatus(handler);
      }
    });
  }

  /**
   * Delete the provided account
   */
  public static void DeleteAccount(Context context, CompletionListener listener) { EngineManager.DeleteAccount(context, listener); }

  /**
   * A convenience method for Destroy() with the killAll parameter property set false
   *
   * @param context Context.
   * @param listener DestroyListener.
   */
  public static void Destroy(Context context, DestroyListener listener) {
      // killAll is always false from this entry point.
      EngineManager.Destroy(context, false, listener);
  }

  /**
   * the deviceId provided during initialization
   */
  public static String DeviceId(Context context) {
    return EngineManager.DeviceId(context);
  }

  /**
   * Returns true if this is running
   */
  public static boolean IsInitialized() {
    // This reports EngineManager.IsRunning rather than a separate initialization flag.
    return EngineManager.IsRunning();
  }

  /**
   * @return true if SDK is currently monitoring, false otherwise.
   */
  public static boolean IsMonitoringDrives() {
    // This only reads the engine's monitoring state; use MonitorDrives to change it.
    return EngineManager.CkDoBool(new EngineManager.BoolEngOp() {
      @Override
      public boolean Do(ContextEngine engineInstance) {
        return engineInstance.IsMonitoringDrives();
      }
    });
  }

  /**
   * @return true if the engine reports being synchronized, false otherwise
   */
  public static boolean IsSynchronized() {
    return EngineManager.CkDoBool(new EngineManager.BoolEngOp() {

      @Override
      public boolean Do(ContextEngine engineInstance) {
        return engineInstance.IsSynchronized();
      }
    });
  }

  /**
   * Set whether to monitor drives. The engine (SDK) must already by initialized
   * to perform this operation.
   * 
   * @param monitor Whether to monitor.
   */
  public static void MonitorDrives(final boolean monitor) {
    // monitor is final so the anonymous EngOp can capture it.
    EngineManager.CkDo(new EngineManager.EngOp() {

      @Override
      public void Do(ContextEngine engineInstance) {
        engineInstance.MonitorDrives(monitor);
      }
    });
  }

  /**
   * Fetches current configuration on server for this org
   * 
   * @param handler The callback to receive the result of this operation.
   */
  public static void QueryClientConfigs(final QueryHandler<ArrayList<ClientConfig>> handler) {
    // The handler receives the server-side client configs through the engine; no local caching is
    // done here.
    EngineManager.CkQry(handler, new EngineManager.EngOp() {

      @Override
      public void Do(ContextEngine engineInstance) {
        engineInstance.QueryClientConfigs(handler);
      }
    });
  }

  /**
   * The current SDK version
   */
  public static String SdkVersion() {
    // This is a constant string with no engine call, so it is available before Init.
    return "17.7.22070600";
  }

  /**
   * sets the push token
   */
  public static void SetPushToken(final String token, final CompletionListener completion) {
    // completion is handed to CkDispatch and also captured for PutDevice, so either path may
    // invoke it.
    EngineManager.CkDispatch(completion, new EngineManager.EngOp() {
      @Override
      public void Do(ContextEngine engineInstance) {
        // The Device object only supplies the log text; PutDevice receives the raw token.
        CkBase device = new Device(token);
        Diag.d(LOG_AREA, "Putting device " + device.ToJsonStr());
        engineInstance.PutDevice(token, completion);
      }
    });
  }
}
