/*
 * Relays the outcome of an AccountManager login to a UserAccountFragment by posting runnables
 * through its runOnUiThreadSafe. Success posts a LauncherRunnable, and failure posts a
 * DispatchRunnable that carries the ApiError; both receive this forwarder.
 */
package app.ui2;

import app.service.AccountManager;
import app.ui.DispatchRunnable;
import app.ui.LauncherRunnable;
import app.api.ApiError;

public final class AccountUpdateForwarder implements AccountManager.LoginListener
{
    public final UserAccountFragment fragment;

    public AccountUpdateForwarder(UserAccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess()
    {
        fragment.runOnUiThreadSafe(new LauncherRunnable(this, 1));
    }

    @Override
    public void onFailure(ApiError error)
    {
        fragment.runOnUiThreadSafe(new DispatchRunnable(this, error, 1));
    }
}
