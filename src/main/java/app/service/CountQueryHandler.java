/*
 * Receives a count query result and passes it to the UI. The callback is cast to
 * AddAddressCallback, and work is posted through its activity's runIfActive, so nothing runs once
 * that activity is no longer active.
 */
package app.service;

import com.mivaren.context.QueryHandler;

import app.ui.AddAddressCallback;
import app.ui.AddressAddedNotifier;
import app.ui.ResetAddressRunnable;

public final class CountQueryHandler implements QueryHandler {
    public final OrganizationService.SyncListener callback;

    public CountQueryHandler(OrganizationService.SyncListener callback) {
        this.callback = callback;
    }

    @Override
    public void Result(Object result) {
        // The result must be an Integer. Unboxing it below throws if the query returns null.
        Integer count = (Integer) result;
        if (callback != null) {
            int unsend = count;
            AddAddressCallback p = (AddAddressCallback) callback;
            // Example: a result of 3 posts an AddressAddedNotifier that carries 3.
            p.activity.runIfActive(new AddressAddedNotifier(p, unsend));
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        if (callback != null) {
            AddAddressCallback p = (AddAddressCallback) callback;
            // A failed query posts a reset instead of a count. The error code and message are not
            // passed on.
            p.activity.runIfActive(new ResetAddressRunnable(p));
        }
    }
}
