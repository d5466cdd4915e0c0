/*
 * Receives the outcome of a VinliTokenService load for a LoginFragment2 and reacts on the owner's
 * UI thread. Both callbacks first dismiss the owner's progress dialog. The error path also shows
 * the error's text in a message dialog titled with the error string resource. Each path then
 * notifies the owner's login listener if one is set.
 */
package app.ui2;

import app.api.ApiError;
import app.core.Dialogs;
import app.service.VinliTokenService;

import com.aware360.iDriveAware.R;

public final class ActionCallbackImpl implements VinliTokenService.VinliLoadListener {
    public final LoginFragment2 owner;

    @Override
    public final void onLoaded(final ApiError apiError) {
        // Posted through the owner so that dialog and view work runs on the UI thread, whichever
        // thread delivered the result.
        this.owner.runOnUiThreadSafe(new Runnable() {
            @Override
            public final void run() {
                owner.dismissDialog();
                final String string = apiError.toString();
                Dialogs.showMessageDialog(owner.getActivity(), owner.getResources().getString(R.string.error), string, null);
                // The listener is read when this runs, not when the callback is built, so it is
                // the one attached at that moment; when it is null, nobody is told.
                final LoginFragment2.LoginListener loginListener = owner.listener;
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            }
        });
    }

    @Override
    public final void onSuccess() {
        this.owner.runOnUiThreadSafe(new Runnable() {
            @Override
            public final void run() {
                owner.dismissDialog();
                final LoginFragment2.LoginListener loginListener = owner.listener;
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }
        });
    }

    public ActionCallbackImpl(final LoginFragment2 owner) {
        this.owner = owner;
    }
}
