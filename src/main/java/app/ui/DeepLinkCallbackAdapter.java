package app.ui;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.mivaren.context.Diag;

import java.util.concurrent.CountDownLatch;

import app.tasks.PendingTask;
import app.tasks.TaskContinuation;

/**
 * Callback adapter for several interfaces; the type of the target
 * depends on which interface is being served.
 */
public final class DeepLinkCallbackAdapter
        implements BWApplication.BWApplicationListener,
                Deferred.DeferredHandler,
                TaskContinuation {

    /**
     * Its type depends on the method called: DeepLinkActivity for onLogoutResult,
     * CrashlyticsNativeComponentDeferredProxy for handle, CountDownLatch for then. Any other type
     * throws ClassCastException.
     */
    public final Object target;


    @Override
    public void onLogoutResult(boolean success) {
        DeepLinkActivity activity = (DeepLinkActivity) target;
        Diag.d("DeepLinkActivity",
                "Deep Link: logged out -> " + (success ? "SUCCESS" : "ERROR"));
        // A successful logout resumes the saved pendingLink; a failed one finishes with a false
        // result.
        if (success) {
            activity.handleLink(activity.pendingLink);
        } else {
            activity.finishWithResult(false, "Logout failed");
        }
    }


    @Override
    public void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, provider);
    }


    @Override
    public Object then(PendingTask task) {
        return Utils.c((CountDownLatch) target, task);
    }


    public DeepLinkCallbackAdapter(Object target) {
        this.target = target;
    }
}
