/*
 * Drives app start-up behind a logo screen. On each resume it checks that Google Play services are
 * available, then either continues when stored credentials exist or logs in with the session's
 * saved username and password. With credentials present it may ask for the read-phone-state
 * permission, at most once per start, depending on a manifest meta-data flag, and then starts the
 * engine with a LauncherStartListener. presentTabs hands off to the tabs screen, but only while
 * isActivityAlive is set (from onStart until onDestroy). The permission flags are reset in
 * onStart, so each start can ask again.
 */
package com.talvolia.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import app.api.ApiError;
import app.core.AppMetaData;
import app.core.PermissionUtils;
import app.core.TypefaceCache;
import app.service.AccountManager;
import app.service.AuthService;
import app.service.AuthenticationCallback;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragmentActivity;
import app.ui.LauncherStartListener;
import app.ui.LoginCallback;
import compat.DrawableLoader;
import com.google.android.gms.common.GoogleApiAvailability;
import app.compat.PermissionRequester;
import app.util.StringUtils;

/**
 * App Launcher Activity
 */
public class LauncherActivity extends Activity {

    private static final String TAG = "LauncherActivity";

    /**
     * Set in onStart and cleared in onDestroy (onStop leaves it set); presentTabs checks it so
     * tabs aren't presented for a launcher that has been destroyed.
     */
    public boolean isActivityAlive = false;

    public boolean locationPermissionDenied;
    /**
     * Set when the read-phone-state request is made, so a later pass through
     * checkPhoneStatePermission skips asking and starts the engine instead.
     */
    public boolean readPhoneStateRequested;
    public boolean activityRecognitionRequested;
    public boolean backgroundLocationRequested;

    public static final int STATE_INIT = 0;
    public ThemeManager appState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Diag.d(TAG, "onCreate");

        setContentView(R.layout.launcher_layout);

        ImageView iv = findViewById(R.id.id_logo);

        // Service 29 is cast to ThemeManager and supplies the logo drawable.
        if(appState == null)
            appState = (ThemeManager) getServiceHub().getService(29);

        iv.setImageDrawable(appState.logoDrawable);

        Typeface regularTypeface = TypefaceCache.getTypeface(this, "fonts/Lato-Regular.ttf");

        TextView tv = findViewById(R.id.id_text_view);
        tv.setTypeface(regularTypeface);
        tv.setTextColor(DrawableLoader.getColor(this, R.color.dark_gray));

        BaseFragmentActivity.setupSystemBars(getWindow(), findViewById(R.id.root_layout), findViewById(R.id.activity_status_bar));

    }

    @Override
    public final void onStart() {

        super.onStart();

        Diag.d(TAG, "onStart");

        isActivityAlive = true;
        locationPermissionDenied = false;
        readPhoneStateRequested = false;
        activityRecognitionRequested = false;
        backgroundLocationRequested = false;

    }

    @Override
    public final void	onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1029 is requested in this class. Apart from setting
        // locationPermissionDenied, each branch only logs, and none of them continues the start-up
        // flow.
        switch (requestCode) {
            case 1027:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Foreground granted");
                } else {
                    locationPermissionDenied = true;
                    Diag.e(TAG, "User failed to grant Foreground location permission");
                }
                break;
            case 1028:
                locationPermissionDenied = true;
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Background granted");
                } else {
                    Diag.e(TAG, "User failed to grant Background location permission");
                }
                break;
            case 1029:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Read phone state Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Read phone state permission");
                }
                break;
            case 1030:
                if (PermissionUtils.checkGrantResults(permissions, grantResults)) {
                    Diag.d(TAG, "Activity Recognition Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Activity Recognition permission");
                }
                break;
            default: Diag.e(TAG, "Got unexpected result request code " + requestCode);
        }


    }

    @Override
    public final void	onResume() {

        int errorType;

        super.onResume();

        Diag.d(TAG, "onResume");

        Diag.d(TAG, "checkGoogleApi");

        GoogleApiAvailability apiGM = GoogleApiAvailability.getInstance();

        // isGooglePlayServicesAvailable returns 0 when Play services are usable; any other code is
        // shown through Play services' own error dialog, and start-up goes no further on this
        // resume.
        if ((errorType = apiGM.isGooglePlayServicesAvailable(this)) != 0) {

            Diag.d(TAG, "checkGoogleApi KO: " + errorType);

            // getErrorDialog can return null for codes the user can't resolve, so show() would
            // throw; the catch turns that into a log line.
            try {
                Dialog apiGMDialog = apiGM.getErrorDialog(this, errorType, 0);
                apiGMDialog.show();
            } catch(Exception e) {
                Diag.e(TAG, "getErrorDialog failed", e);
            }

        } else {

            Diag.d(TAG, "checkGoogleApi OK");

            Diag.d(TAG, "checkRegistration");

            // Stored credentials skip login; otherwise the login result goes to LoginCallback,
            // which decides what happens next.
            if (app.core.AccountManager.getInstance(this).hasCredentials()) {
                Diag.d(TAG, "checkRegistration OK");
                checkPhoneStatePermission();
            } else {
                Diag.d(TAG, "checkRegistration loginUser");
                AccountManager accountManager = (AccountManager) getServiceHub().getService(23);
                LoginCallback loginCallback = new LoginCallback(this);
                AuthService authService = accountManager.authService;
                AuthenticationCallback callback = new AuthenticationCallback(loginCallback);
                String username = authService.session.getUsername();
                String password = authService.session.getPassword();
                // Both saved values must be non-empty to try a login; if either is missing, the
                // same callback gets an ApiError at once, with no network call.
                if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                    authService.login(username, password, callback);
                } else {
                    // a present password is masked in the error message
                    callback.onError(new ApiError("username or password missing: " + username + " "
                            + (StringUtils.isEmpty(password) ? password : "***")));
                }
            }

        }

    }

    @Override
    public final void	onPause() {
        Diag.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public final void	onStop() {
        Diag.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public final void	onDestroy() {
        isActivityAlive = false;
        Diag.d(TAG, "onDestroy");
        super.onDestroy();
    }

    public final void checkPhoneStatePermission() {

        Diag.d(TAG, "checkReadPhoneStatePermission");

        // The meta-data flag defaults to false, so when it is absent the permission step is
        // skipped and the engine starts right away.
        if (AppMetaData.getBooleanMetaData(this, "read.phone.state.permission.request", false)) {
            if (DrawableLoader.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Diag.d(TAG, "checkReadPhoneStatePermission not granted");
                if (!readPhoneStateRequested) {
                    readPhoneStateRequested = true;
                    PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1029);
                    // Returns without starting the engine. A later pass, with
                    // readPhoneStateRequested now true, goes on to start it whether or not the
                    // user granted the permission.
                    return;
                } else {
                    Diag.d(TAG, "checkReadPhoneStatePermission already requested");
                }
            } else {
                Diag.d(TAG, "checkReadPhoneStatePermission granted");
            }
        } else {
            Diag.d(TAG, "checkReadPhoneStatePermission not needed");
        }

        Diag.d(TAG, "startEngine");

        ((BWApplication)getApplication()).startEngine(true, false, new LauncherStartListener(this));

    }

    /**
     * Wraps the framework call so a failed launch, such as an intent no activity can handle, is
     * logged instead of crashing the launcher.
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            Diag.e(TAG, "startActivityForResult exception: " + e.toString());
        }
    }

    public final ServiceFactory getServiceHub() {
        return ServiceFactory.getInstance(getApplicationContext());
    }

    public final void presentTabs() {
        String s = "presentTabsActivity ";
        s += (isActivityAlive ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)");

        Diag.d(TAG, s);

        if (isActivityAlive) {
            // runOnUiThread runs the hand-off directly when already on the UI thread and posts it
            // otherwise, so presentTabs can be called from any thread. The alive check happens
            // before posting, not inside the runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BWApplication a = (BWApplication) getApplication();
                    a.presentTabsActivity(LauncherActivity.this, STATE_INIT);
                }
            });
        }
    }

}
