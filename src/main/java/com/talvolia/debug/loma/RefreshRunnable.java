/*
 * Dismisses the owning LomaActivity's loading dialog when run; LocationQueryHandler posts it.
 */
package com.talvolia.debug.loma;

public final class RefreshRunnable implements Runnable {
    public final LomaActivity owner;

    public RefreshRunnable(LomaActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.dismissLoadingDialog();
    }
}
