/*
 * Routes a click by mode. Mode 0 calls handleAction(0) on a MonitoringPermissionsActivity, and any
 * other mode starts a login attempt on a LoginFragment.
 */
package app.ui;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

import app.ui2.LoginFragment;

public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickActionListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                ((MonitoringPermissionsActivity) target).handleAction(0);
                return;
            default:
                // target must be of the type its mode expects, or this cast throws
                // ClassCastException.
                LoginFragment fragment = (LoginFragment) target;
                int i = LoginFragment.NO_ERROR;
                fragment.attemptLogin();
                return;
        }
    }
}
