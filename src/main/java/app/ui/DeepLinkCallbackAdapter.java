package app.ui;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;



/**
 * Resumes a deep link once the logout it needed has finished.
 */
public final class DeepLinkCallbackAdapter
        implements BWApplication.BWApplicationListener {

    /**
     * The DeepLinkActivity that asked for the logout. (The recovered build had merged two crash
     * library callbacks into this class; they were never reached through it and are left to the
     * library.)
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


    public DeepLinkCallbackAdapter(Object target) {
        this.target = target;
    }
}
