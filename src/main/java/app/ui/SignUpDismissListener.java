/*
 * Clears the sign-up activity's dialog field when that dialog is dismissed, reaching the activity
 * through a weak reference.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.activities.SignUpOrLoginActivity;

import java.lang.ref.WeakReference;

public final class SignUpDismissListener
        implements DialogInterface.OnDismissListener {
    public final WeakReference<SignUpOrLoginActivity> activityRef;

    public SignUpDismissListener(final WeakReference<SignUpOrLoginActivity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        final SignUpOrLoginActivity activity = this.activityRef.get();
        // If the activity has already been collected there is no field to clear, so the dismissal
        // is ignored.
        if (activity == null) {
            return;
        }
        activity.dialog = null;
    }
}
