/*
 * Asks for the activity recognition permission when its button is clicked. On API levels below 29
 * the click does nothing; otherwise the request time is stored on the activity first and the
 * request goes out with code 1030, which the activity's result handling must match.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

import app.compat.PermissionRequester;

public final class PermissionRequestListener implements View.OnClickListener {
    public final MonitoringPermissionsActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String[] permissions = {"android.permission.ACTIVITY_RECOGNITION"};
        MonitoringPermissionsActivity fragment = this.activity;
        int requestRecognitionCode = MonitoringPermissionsActivity.REQUEST_CODE;
        // 29 is the first API level where activity recognition is a runtime permission.
        if (Build.VERSION.SDK_INT >= 29) {
            fragment.requestTime = System.currentTimeMillis();
            PermissionRequester.requestPermissions(fragment, permissions, 1030);
        }
    }

    public PermissionRequestListener(MonitoringPermissionsActivity activity) {
        this.activity = activity;
    }
}
