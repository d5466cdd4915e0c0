/*
 * Reports whether the app may use activity recognition, labelled "Motion". On releases before
 * Android Q the check always passes, since that runtime permission only exists from Q on.
 */
package com.mivaren.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ActivityRecognitionPermissionManager extends PermissionManager {

    public ActivityRecognitionPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;
        return isGranted(context);
    }

    @Override
    public String type() { return "Motion"; }

    /**
     * Static so callers can test the permission with any context without building a manager.
     */
    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
