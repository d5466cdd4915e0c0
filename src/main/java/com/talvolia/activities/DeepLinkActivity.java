/*
 * Handles a deep link that logs a user in or out and, after a login, walks through the device
 * permissions before returning a result to its caller. onCreate parses the link and then logs out,
 * calls performLogin or finishes at once. A successful login runs checkReadPhoneStatePermission,
 * then startEngine, whose success goes on through activity recognition, location and battery
 * optimisation to finishPermissions. Each step either prompts and returns, resuming from
 * onRequestPermissionsResult or onResume, or moves straight to the next. Refusals collect in
 * missingPermissions, and the chain ends in finishWithResult.
 */
package com.talvolia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.emoji2.text.ActivityUiStepRunnable;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.ui.DeepLinkLoginCallback;
import app.ui.MultiTaskCallback;
import app.ui.SyncLogCallback;
import app.ui.DeepLinkCallbackAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.service.LoginResultHandler;
import app.service.LaunchDataFetcher;
import app.service.ServiceFactory;
import app.service.AccountManager;

import app.core.AppMetaData;
import app.core.Config;
import app.core.Dialogs;
import app.core.DriveMonitor;
import app.core.PermissionUtils;

import app.compat.PermissionRequester;
import app.api.ApiError;
import app.util.ConnectivityUtils;
import compat.DrawableLoader;
import app.util.StringUtils;

public class DeepLinkActivity extends AppCompatActivity {

    private static final String LOG_TAG = "DeepLinkActivity";

    public static final int defaultRequestCode = 0;
    /**
     * Starts as unknown and changes only when onCreate recognises the "/login" or "/logout" path;
     * a link left at unknown ends with the invalid-Uri result.
     */
    public DeepLinkAction linkAction = DeepLinkAction.unknown;
    /**
     * Both come from the link's query parameters; a login needs a non-empty identity, and a null
     * message is replaced by a default progress text.
     */
    public String identity, message;

    /**
     * Cleared by any non-empty checkPermissions parameter other than a case-insensitive "true", so
     * "false" and "yes" both skip the whole permission chain in startEngine.
     */
    public boolean checkPermissions = true;
    /**
     * Each request flag is set the first time its prompt is shown (locationRequested only when a
     * location result arrives), so a repeat check logs "already requested" and moves on instead of
     * prompting again.
     */
    public boolean locationRequested;
    public boolean activityRecognitionRequested;
    public boolean phoneStateRequested;
    /**
     * Also read by onResume: once true, coming back to the activity ends the permission chain.
     */
    public boolean batteryRequested;
    /**
     * Built in onCreate for both login and logout, and dismissed by finishWithResult and
     * onDestroy.
     */
    public AlertDialog progressDialog;

    /**
     * Created on the main looper in onCreate; startEngine posts through it, so startEngine must
     * not run before onCreate.
     */
    public Handler handler = null;
    /**
     * Holds a readable name for each refused permission in the order refused; finishPermissions
     * lists them in reverse.
     */
    public ArrayList<String> missingPermissions = new ArrayList<>();
    /** A login link for another identity, kept while the current user is logged out (handleLink). */
    public Uri pendingLink;

    /**
     * Asks once for the phone-state permission when the "read.phone.state.permission.request"
     * meta-data is true (false when absent), then starts the engine. A prompt returns early, and
     * the 1029 result records any refusal and calls startEngine itself, so the engine is started
     * after the check on either path. If the prompt was already shown, it falls through to
     * startEngine without asking again.
     */
    public static void checkReadPhoneStatePermission(DeepLinkActivity activity) {

        Diag.d(LOG_TAG, "checkReadPhoneStatePermission");

        if (AppMetaData.getBooleanMetaData(activity, "read.phone.state.permission.request", false)) {

            int permissionState = DrawableLoader.checkPermission(activity, Manifest.permission.READ_PHONE_STATE);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {

                Diag.d(LOG_TAG, "checkReadPhoneStatePermission not granted");

                if (!activity.phoneStateRequested) {
                    activity.phoneStateRequested = true;
                    PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1029);
                    return;
                }
                Diag.d(LOG_TAG, "checkReadPhoneStatePermission already requested");

            } else {
                Diag.d(LOG_TAG, "checkReadPhoneStatePermission granted");
            }
        } else {
            Diag.d(LOG_TAG, "checkReadPhoneStatePermission not needed");
        }

        activity.startEngine();
    }

    /**
     * Posts a step runnable 10 ms later on the main thread, then asks the application to start the
     * engine; a failure ends the activity with "Engine failed to start". On success the permission
     * chain begins, unless checkPermissions is false or the engine context is not monitored, in
     * which case it goes straight to finishPermissions.
     */
    public final void startEngine() {
        handler.postDelayed(new ActivityUiStepRunnable(this, 2), 10);
        ((BWApplication) getApplication()).startEngine(true, false, new CompletionListener() {
            @Override
            public final void OnFail(int i, String str) {
                Diag.d(DeepLinkActivity.LOG_TAG, "Failed to start the Engine");
                int i2 = DeepLinkActivity.defaultRequestCode;
                DeepLinkActivity.this.finishWithResult(false, "Engine failed to start");
            }

            @Override
            public final void OnSuccess() {
                Diag.d(DeepLinkActivity.LOG_TAG, "Deep Link: Engine started");

                DeepLinkActivity activity = DeepLinkActivity.this;

                if (activity.checkPermissions) {

                    BWApplication application = (BWApplication) activity.getApplication();

                    if (DriveMonitor.isMonitored(application.getEngineContext(false))) {

                        Diag.d(LOG_TAG, "checkActivityRecognitionPermission");

                        // Below API 29 the activity recognition check is skipped and the chain
                        // goes straight to the location check.
                        if (Build.VERSION.SDK_INT >= 29) {

                            int permissionState = DrawableLoader.checkPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION);
                            boolean missingPermission = permissionState != PackageManager.PERMISSION_GRANTED;
                            // With the bypass set, a missing permission is treated as OK and is
                            // never requested.
                            boolean bypass = Config.isActivityRecognitionBypassed(activity);

                            if (missingPermission && !bypass) {
                                Diag.d(LOG_TAG, "checkActivityRecognitionPermission missing permission");

                                if (!activity.activityRecognitionRequested) {
                                    activity.activityRecognitionRequested = true;
                                    // Returns so the chain waits; the 1030 result resumes it at
                                    // checkLocationPermission whether or not the user granted it.
                                    PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 1030);
                                    return;
                                }
                                Diag.d(LOG_TAG, "checkActivityRecognitionPermission already requested");

                            } else {
                                Diag.d(LOG_TAG, "checkActivityRecognitionPermission OK (bypass: " + bypass + ")");
                            }
                        }

                        activity.checkLocationPermission();
                    } else {
                        activity.finishPermissions();
                    }
                } else {
                    activity.finishPermissions();
                }
            }
        });
    }

    /**
     * Resets the request flags, parses the link and dispatches it. Only scheme "app" with host
     * "app.deep.link" is read: a "/login" path with identity d1 and checkPermissions "false" gives
     * a login for d1 that skips the permission checks. Any other scheme, host or path leaves
     * linkAction unknown and ends with "The Uri is not valid".
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.deep_link_layout);

        Diag.d(LOG_TAG, "onCreate");

        handler = new Handler(getMainLooper());

        locationRequested = false;
        phoneStateRequested = false;
        activityRecognitionRequested = false;
        batteryRequested = false;
        missingPermissions.clear();

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {

            final String host = data.getHost();

            if ("app".equals(data.getScheme()) && "app.deep.link".equals(host)) {

                final String path = data.getPath();

                if ("/login".equals(path)) {

                    linkAction = DeepLinkAction.login;

                    identity = data.getQueryParameter("identity");

                    Diag.d(LOG_TAG, "Deep Link: login -> " + identity);

                } else if ("/logout".equals(path)) {

                    linkAction = DeepLinkAction.logout;

                    Diag.d(LOG_TAG, "Deep Link: logout");
                }

                // Read for any path on the matching host, though only login and logout use it.
                message = data.getQueryParameter("message");

                String checkPermissionsValue = data.getQueryParameter("checkPermissions");

                // A missing value means the permissions are checked
                checkPermissions = StringUtils.isEmpty(checkPermissionsValue) || Boolean.parseBoolean(checkPermissionsValue);
            }
        }

        boolean hasValidAction = false;

        // Only a login with a non-empty identity, or any logout, counts as valid; unknown has no
        // case and stays invalid.
        switch (linkAction) {
            case login:

                hasValidAction = identity != null && !identity.isEmpty();

                break;
            case logout:

                hasValidAction = true;

                break;
        }

        if (hasValidAction) {
            switch (linkAction) {
                case login:

                    if (message == null) message = "Linking " + getString(R.string.app_name);

                    progressDialog = Dialogs.buildProgressDialog(this, "", message);

                    app.core.AccountManager accountStore = app.core.AccountManager.getInstance(this);

                    // With no stored credentials, the link's identity is logged in directly.
                    if (!accountStore.hasCredentials()) {

                        performLogin(identity);

                    } else {

                        final String existingIdentity = accountStore.getUsername();

                        // If a different user is logged in, the link is kept in pendingLink and
                        // that user is logged out first. If the same user is already logged in,
                        // the activity finishes at once with success and no permission checks.
                        if (!identity.equals(existingIdentity)) {

                            BWApplication application = (BWApplication) getApplication();

                            pendingLink = data;
                            application.logout(false, new DeepLinkCallbackAdapter(this));

                        } else {

                            finishWithResult(true, "Login success");
                        }
                    }

                    // Returns so that the invalid-Uri result below is reached only when no valid
                    // action was found.
                    return;

                case logout:

                    if (message == null) message = "Unlinking " + getString(R.string.app_name);

                    progressDialog = Dialogs.buildProgressDialog(this, "", message);

                    app.core.AccountManager accountStoreEx = app.core.AccountManager.getInstance(this);

                    // Logs out only when credentials exist; otherwise it reports success straight
                    // away.
                    if (accountStoreEx.hasCredentials()) {

                        BWApplication application = (BWApplication) getApplication();

                        application.logout(false, new MultiTaskCallback(this, 0));

                    } else {

                        finishWithResult(true, "Logout success");
                    }

                    return;
            }
        }

        finishWithResult(false, "The Uri is not valid");
    }

    /**
     * Resets the request flags and dismisses the progress dialog so it is not left showing once
     * the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        Diag.d(LOG_TAG, "onDestroy");
        locationRequested = false;
        phoneStateRequested = false;
        activityRecognitionRequested = false;
        missingPermissions.clear();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        Diag.d(LOG_TAG, "onPause");
        super.onPause();
    }

    /**
     * Resumes the permission chain for the request codes used in this class: 1027 for foreground
     * location, 1028 for location including background, 1029 for phone state and 1030 for activity
     * recognition. A refusal is added to missingPermissions and the chain still goes on, so a
     * denied permission never stops it.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1027:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(LOG_TAG, "Location Permission Foreground granted");
                    // A granted foreground request loops back so checkLocationPermission can now
                    // ask for background location on API 29 and above.
                    checkLocationPermission();
                } else {
                    // Set here rather than when asking, so the re-check in checkLocationPermission
                    // does not prompt again after a refusal.
                    locationRequested = true;
                    Diag.e(LOG_TAG, "User failed to grant Foreground location permission");
                    missingPermissions.add("Foreground Location Permission");
                    checkBatteryOptimisation();
                }
                break;
            case 1028:
                // Any 1028 result ends location handling: locationRequested stops further prompts
                // and the chain moves on to battery optimisation.
                locationRequested = true;
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(LOG_TAG, "Location Permission Background granted");
                } else {
                    Diag.e(LOG_TAG, "User failed to grant Background location permission");
                    missingPermissions.add("Background Location Permission");
                }

                checkBatteryOptimisation();
                break;
            case 1029:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(LOG_TAG, "Read phone state Permission granted");
                } else {
                    Diag.e(LOG_TAG, "User failed to grant Read phone state permission");
                    missingPermissions.add("Read Phone State Permission");
                }
                startEngine();
                break;
            case 1030:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(LOG_TAG, "Activity Recognition Permission granted");
                } else {
                    Diag.e(LOG_TAG, "User failed to grant Activity Recognition permission");
                    missingPermissions.add("Activity Recognition Permission");
                }
                checkLocationPermission();
                break;
            default:
                Diag.e(LOG_TAG, "Got unexpected result request code " + requestCode);
                break;
        }
    }

    /**
     * Once batteryRequested is set, coming back from the battery prompt ends the chain whether or
     * not the exemption was given; a refusal is only logged and is not added to
     * missingPermissions.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Diag.d(LOG_TAG, "onResume");
        if (batteryRequested) {
            if (MonitoringPermissionsActivity.isBatteryOptimisationActive(this)) {
                Diag.e(LOG_TAG, "User failed to grant battery optimisation");
            } else {
                Diag.d(LOG_TAG, "Battery optimisation granted");
            }
            finishPermissions();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Diag.d(LOG_TAG, "onStart");
    }

    @Override
    public final void onStop() {
        Diag.d(LOG_TAG, "onStop");
        super.onStop();
    }

    /**
     * Asks once for the battery optimisation exemption. When requestBatteryOptimisation returns
     * true, the chain waits for onResume to call finishPermissions; when it returns false, or on
     * any later call, finishPermissions runs at once.
     */
    public final void checkBatteryOptimisation() {
        if (!batteryRequested) {
            batteryRequested = true;
            if (MonitoringPermissionsActivity.requestBatteryOptimisation(this)) {
                return;
            }
        }
        finishPermissions();
    }

    /**
     * Asks only when PermissionUtils.locationPermission is missing and no location result has been
     * recorded yet. Below API 29, coarse and fine location are asked together under 1028, which
     * ends the location step. From API 29, if fine location is already held, background location
     * is asked under 1028; otherwise coarse and fine are asked under 1027, and that grant calls
     * this method again to reach the background request.
     */
    public final void checkLocationPermission() {

        Diag.d(LOG_TAG, "checkLocationPermission");

        int locationPermissionState = DrawableLoader.checkPermission(this, PermissionUtils.locationPermission);

        boolean missingPermission = locationPermissionState != PackageManager.PERMISSION_GRANTED;

        if (missingPermission) {

            Diag.d(LOG_TAG, "checkLocationPermission missing permission");

            if (locationRequested) {
                Diag.d(LOG_TAG, "checkLocationPermission already requested");
            } else {
                if (Build.VERSION.SDK_INT < 29) {
                    PermissionRequester.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1028);
                } else if (DrawableLoader.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1028);
                } else {
                    PermissionRequester.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1027);
                }
                return;
            }
        } else {
            Diag.d(LOG_TAG, "checkLocationPermission OK");
        }

        checkBatteryOptimisation();
    }

    /**
     * Starts a launch data fetch without waiting for it, then finishes. For example, refusals
     * recorded as activity recognition and then background location give "Missing Permissions:
     * Background Location Permission, Activity Recognition Permission" with success false, while
     * an empty list gives success with "Login success".
     */
    public final void finishPermissions() {

        Diag.d(LOG_TAG, "finishPermissions");

        Diag.d(LOG_TAG, "syncing...");

        ServiceFactory serviceFactory = ServiceFactory.getInstance(getApplicationContext());

        ((LaunchDataFetcher) serviceFactory.getService(24)).fetchLaunchData(new SyncLogCallback());

        if (!missingPermissions.isEmpty()) {

            StringBuilder missingPermissionText = new StringBuilder("Missing Permissions: ");

            final int size = missingPermissions.size();

            int i;

            // Walks backwards so the latest refusal comes first; no separator follows index 0,
            // which is written last.
            for (i = size - 1; i >= 0; i--) {
                missingPermissionText.append(missingPermissions.get(i));
                if (i != 0) missingPermissionText.append(", ");
            }

            finishWithResult(false, missingPermissionText.toString());

        } else {

            finishWithResult(true, "Login success");
        }
    }

    /** Goes on with a login link once the previous user is logged out. */
    public final void handleLink(Uri link) {
        // Reads only the identity parameter; message and checkPermissions keep the values onCreate
        // set.
        performLogin(link.getQueryParameter("identity"));
    }

    /**
     * Logs in with a pin derived here rather than entered by the user: the hash of "+", the
     * configured API key, the identity, the current UTC year and "^", joined in that order. For
     * key K and identity d1 the input is "+Kd1" followed by the year and "^", so the pin changes
     * with the UTC year. Success goes on to checkReadPhoneStatePermission, a 400 error registers
     * the identity with the same pin, and any other error finishes with "Login failed".
     */
    public final void performLogin(final String identity) {

        final ServiceFactory serviceFactory = ServiceFactory.getInstance(getApplicationContext());

        final AccountManager accountManager = (AccountManager) serviceFactory.getService(23);

        final String pinCode = ConnectivityUtils.hash("+" + Config.getApiKey(getApplicationContext()) + identity + Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^");

        Diag.d(LOG_TAG, "Deep Link: trying login...");

        AccountManager.AuthListener listener = new AccountManager.AuthListener() {
            @Override
            public final void onSuccess() {

                Diag.d(LOG_TAG, "Deep Link: logged in as -> " + identity);

                DeepLinkActivity.checkReadPhoneStatePermission(DeepLinkActivity.this);
            }

            @Override
            public final void onError(ApiError error) {
                // A 400 error is read as "identity not registered", as the log line states.
                if (error.code == 400) {

                    Diag.d(LOG_TAG, "Deep Link: " + identity + " is not registered yet");

                    // Registered with the pin the login sends, so this identity's next deep link
                    // logs in.
                    ((AccountManager) ServiceFactory.getInstance(DeepLinkActivity.this.getApplicationContext()).getService(23))
                            .register(null, null, null, identity, pinCode, true, new DeepLinkLoginCallback(DeepLinkActivity.this, identity));

                } else {

                    Diag.d(LOG_TAG, "Deep Link: unrecoverable error " + error.toString());

                    finishWithResult(false, "Login failed");
                }
            }
        };

        // The listener reaches the engine only wrapped in a LoginResultHandler, which also gets
        // the account manager and the identity.
        accountManager.engine.login(identity, pinCode, new LoginResultHandler(accountManager, true, identity, listener));
    }

    /**
     * Runs on the UI thread, so callers on any callback thread can use it. The result code is
     * always RESULT_OK, and the caller reads the outcome from the "success" and "message" extras.
     * Once the activity is finishing or destroyed, later calls do nothing, so only the first
     * result counts; overridePendingTransition(0, 0) removes the closing animation.
     */
    public final void finishWithResult(final boolean success, final String message) {
        runOnUiThread(new Runnable() {
            public final void run() {

                if (!DeepLinkActivity.this.isFinishing() && !DeepLinkActivity.this.isDestroyed()) {

                    if (DeepLinkActivity.this.progressDialog != null)
                        DeepLinkActivity.this.progressDialog.dismiss();

                    Intent result = new Intent();

                    result.putExtra("success", success);
                    result.putExtra("message", message);

                    DeepLinkActivity.this.setResult(Activity.RESULT_OK, result);
                    DeepLinkActivity.this.finish();
                    DeepLinkActivity.this.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * The action taken from the link path; unknown is the default and stands for an invalid link.
     */
    public enum DeepLinkAction {
        login,
        logout,
        unknown
    }
}
