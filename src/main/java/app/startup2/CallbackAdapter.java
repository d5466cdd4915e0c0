package app.startup2;

import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;

/**
 * Hands the end of a session (BWApplication.sync, after an account deletion) on to a completion
 * listener. The shrinker had merged three lambdas of the Play services and Firebase libraries
 * (datatransport's event store and critical section, a Crashlytics task continuation) into this
 * class; they live in the served libraries themselves, so only the app's own role stays here.
 */
public final class CallbackAdapter implements BWApplication.BWApplicationListener {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onLogoutResult(boolean result) {
        ((CompletionListener) this.target).OnSuccess();
    }
}
