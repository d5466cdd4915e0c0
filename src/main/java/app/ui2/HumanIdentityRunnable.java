/*
 * Runnable that, when run, passes its stored BWHumanIdentity to the owning
 * ProfileRequestFragment's showProfile, so that call can be posted for later.
 */
package app.ui2;

import com.talvolia.datamodel.BWHumanIdentity;

public final class HumanIdentityRunnable implements Runnable {
    public final ProfileRequestFragment owner;
    public final BWHumanIdentity identity;

    public HumanIdentityRunnable(ProfileRequestFragment owner, BWHumanIdentity identity) {
        this.owner = owner;
        this.identity = identity;
    }

    @Override
    public final void run() {
        owner.showProfile(identity);
    }
}
