/*
 * Runs one of three UI follow-ups, chosen by the id given at construction. Id 0 dismisses the
 * dialog of a LegalCompletionListener and restarts at LauncherActivity. Id 1 dismisses a
 * LoginFragment's dialog and restarts from the activity held in a Reference. Any other id logs a
 * registration ApiError and shows its message. The two untyped fields are cast to whatever the id
 * expects, so a caller that pairs an id with other argument types makes run() throw
 * ClassCastException.
 */
package app.ui;

import android.content.Intent;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.Diag;

import java.lang.ref.Reference;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.core.Dialogs;
import app.ui2.LoginFragment;
import app.ui2.RegisterCallback;

public final class ActivityActionRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 and 1 each pick one path, and every other value, for example
     * 2, reaches the sign-up error path.
     */
    public final int signUpActionId;

    public final Object action;
    public final Object arg2;

    public ActivityActionRunnable(Object action, Object arg2, int actionId) {
        this.signUpActionId = actionId;
        this.action = action;
        this.arg2 = arg2;
    }

    private void runActivityAction() {
        LegalCompletionListener listener = (LegalCompletionListener) action;
        {
            androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) arg2;

            dlg.dismiss();

            Intent startIntent = new Intent(listener.activity, LauncherActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a LauncherActivity already in the task and finishes
            // the activities above it, instead of stacking a new copy.
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            startIntent.addFlags(flags);
            listener.activity.startActivity(startIntent);
            listener.activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            listener.activity.finish();
        }
    }

    private void runLegActionAction() {
        LoginFragment loginFragment = (LoginFragment) action;
        {
            loginFragment.dismissDialog();

            // The referent may already be cleared; a null activity fails the instanceof check
            // below, so nothing is started.
            FragmentActivity activity = (FragmentActivity) ((Reference<?>) arg2).get();

            if (activity instanceof BaseFragmentActivity) {
                Intent startIntent = new Intent(activity, LauncherActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(startIntent);
                activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                activity.finish();
            }
        }
    }

    private void runSignUpAction() {
        RegisterCallback loginFragment = (RegisterCallback) action;
        {
            ApiError apiError = (ApiError) arg2;
            loginFragment.parent.fragment.dismissDialog();
            FragmentActivity activity = loginFragment.parent.fragment.getActivity();
            // getActivity() is null once the fragment is detached, and then the error is neither
            // logged nor shown.
            if (activity != null) {
                Diag.e("TTSignUpFragment",
                        new StringBuilder("register error: ").append(apiError.toString()).toString());
                Dialogs.showMessageDialog(activity, "", apiError.getMessage(), null);
            }
        }
    }


    @Override
    public void run() {
        switch (this.signUpActionId) {
            case 1:
                runLegActionAction();
                break;
            case 0:
                runActivityAction();
                break;
            default:
                runSignUpAction();
                break;

        }

    }
}
