/*
 * Handles the result of a session check. On success it records the login time on the
 * AccountManager. On an API error, while the owning activity is still active, it replaces the
 * whole task with ReLoginActivity, passing along the error code and message.
 */
package app.service;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.ReLoginActivity;

import app.ui.BaseFragmentActivity;

import java.util.Objects;

import app.api.ApiError;
import app.api.TaskCallback;

public final class SessionExpiryHandler implements TaskCallback<Object> {
    public final AccountManager client;
    public final AccountManager.SessionMarker listener;

    public SessionExpiryHandler(AccountManager client, AccountManager.SessionMarker listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onError(ApiError apiError) {
        // The listener must be a BaseFragmentActivity.SessionCallback, or this cast throws
        // ClassCastException.
        BaseFragmentActivity activity = ((BaseFragmentActivity.SessionCallback) listener).activity;
        int code = apiError.code;
        String message = apiError.getErrorMessage();
        // An inactive activity drops the error, so no re-login screen opens from the background.
        if (activity.active) {
            Intent intent = new Intent(activity, ReLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing activities, so Back cannot
            // return to a screen of the expired session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("KeyErrorCode", code);
            intent.putExtra("KeyErrorMessage", message);
            activity.startActivity(intent);
            // The same stay animation is used for entering and leaving, and it is applied right
            // after startActivity.
            activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            activity.finish();
        }
    }

    @Override
    public void onSuccess(Object o) {
        // Stored as milliseconds since the epoch.
        client.lastLoginTime = System.currentTimeMillis();
        // Only checks the listener and throws NullPointerException if it is null. Nothing else is
        // done with it on success.
        Objects.requireNonNull(listener);
    }
}
