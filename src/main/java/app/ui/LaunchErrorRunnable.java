/*
 * Runs one of two deferred actions that kind selects, casting the two stored objects to fit. Kind
 * 0 replaces the launcher's whole task with the launch-error screen, which carries the error text
 * under ErrorDescKey. Every other kind asks a camera instance to deliver a preview frame to the
 * given callback.
 */
package app.ui;

import android.content.Intent;

import com.talvolia.activities.LaunchErrorActivity;
import com.talvolia.activities.LauncherActivity;

import java.util.Objects;

import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.PreviewCallback;

public final class LaunchErrorRunnable implements Runnable {
    public final Object target;
    public final Object extra;
    public final int kind;

    @Override
    public void run() {
        switch(this.kind){
            case 0:
                LauncherActivity launcher = (LauncherActivity)target;
                String errorDesc = (String)extra;
                int state = LauncherActivity.STATE_INIT;
                Objects.requireNonNull(launcher);
                Intent intent = new Intent(launcher, LaunchErrorActivity.class);
                intent.putExtra("ErrorDescKey", errorDesc);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back
                // cannot return to the launcher.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launcher.startActivity(intent);
                // Zero for both animations makes the swap appear instant.
                launcher.overridePendingTransition(0, 0);
                launcher.finish();
                return;
            default:
                CameraInstance camera = (CameraInstance) target;
                PreviewCallback callback = (PreviewCallback) extra;
                // A closed camera gets no preview request; the camera instance logs that and
                // returns. Otherwise the request runs on the camera thread, not the caller's.
                camera.requestPreview(callback);
            }
        }

    /**
     * The second argument is stored as extra. For kind 0 it must be a String, and for any other
     * kind it must be a PreviewCallback.
     */
    public LaunchErrorRunnable(Object target, Object error, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = error;
    }
}
