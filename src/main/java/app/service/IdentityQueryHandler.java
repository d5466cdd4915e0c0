/*
 * Bridges an identity query to a ProfileRequestFragment by posting a runnable through the
 * fragment's runOnUiThreadSafe. A found identity is shown through HumanIdentityRunnable, while a
 * failure and an empty result both post RefreshRunnable.
 */
package app.service;

import app.ui2.HumanIdentityRunnable;
import app.ui2.ListenerWrapper;
import app.ui2.ProfileRequestFragment;
import app.ui2.RefreshRunnable;
import com.talvolia.datamodel.BWHumanIdentity;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class IdentityQueryHandler implements QueryHandler {
    public final OrganizationService.QueryListener callback;


    public IdentityQueryHandler(OrganizationService.QueryListener callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int Code, String Reason) {
        if (this.callback != null) {
            // The callback must be a ListenerWrapper, since its owner fragment is reached through
            // a cast that throws ClassCastException otherwise.
            ProfileRequestFragment owner = ((ListenerWrapper) this.callback).owner;
            owner.runOnUiThreadSafe(new RefreshRunnable(owner));
        }

    }

    @Override
    public void Result(Object Value) {
        ArrayList value = (ArrayList)Value;
        if (this.callback != null) {
            // Only the first element is used; a null or empty list is handled like a failure.
            if (value != null && value.size() > 0) {
                BWHumanIdentity identity = new BWHumanIdentity((IdentityHuman)value.get(0));
                ProfileRequestFragment owner = ((ListenerWrapper) this.callback).owner;
                owner.runOnUiThreadSafe(new HumanIdentityRunnable(owner, identity));
            } else {
                ProfileRequestFragment owner = ((ListenerWrapper) this.callback).owner;
                owner.runOnUiThreadSafe(new RefreshRunnable(owner));
            }
        }

    }
}
