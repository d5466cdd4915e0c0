package androidx.emoji2.text;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.VehicleTypeActivity;

/**
 * The app's own deferred UI steps that the shrinker placed in this package (not emoji2 code):
 * kind 2 shows a deep link's progress dialog while the engine starts; kind 3 has the launcher
 * present the vehicle type screen, which starts the launcher again once a type is chosen.
 */
public final class ActivityUiStepRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActivityUiStepRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                DeepLinkActivity activity = (DeepLinkActivity) target;
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                return;
            }
            case 3: {
                LauncherActivity launcher = (LauncherActivity) target;
                launcher.startActivity(new Intent(launcher, VehicleTypeActivity.class));
                launcher.overridePendingTransition(R.anim.stay, R.anim.stay);
                launcher.finish();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown step " + kind);
        }
    }
}
