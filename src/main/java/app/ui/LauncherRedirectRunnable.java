/*
 * Dismisses the sign-up/login loading dialog, then moves to LauncherActivity and finishes the
 * current activity, with the "stay" animation for both enter and exit.
 */
package app.ui;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SignUpOrLoginActivity;

public final class LauncherRedirectRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;

    public LauncherRedirectRunnable(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.dismissLoadingDialog();
        Intent i = new Intent(activity, LauncherActivity.class);
        // Brings an existing LauncherActivity to the top and clears activities above it, rather
        // than adding a new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }
}
