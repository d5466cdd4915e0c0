package app.scan;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.LauncherActivity;

/**
 * A screen the launcher presents before the tabs; the kind says which. Kind 1: the identity extra
 * fields form, marked as shown from launch, so that it returns to the launcher once saved. The
 * launcher steps aside for it.
 */
public final class ScreenLaunchRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ScreenLaunchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                LauncherActivity launcher = (LauncherActivity) target;
                Intent intent = new Intent(launcher, IdentityExtraFieldsActivity.class);
                intent.putExtra("KeyDisplayFromLaunch", true);
                launcher.startActivity(intent);
                launcher.overridePendingTransition(R.anim.stay, R.anim.stay);
                launcher.finish();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown screen " + kind);
        }
    }
}
