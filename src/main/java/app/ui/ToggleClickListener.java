/*
 * Routes a click by mode. Mode 0 shows or hides detailsView on a MonitoringPermissionsActivity.
 * Any other mode tells the LoginFragment's welcome listener that the register option was chosen.
 */
package app.ui;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

import app.ui2.LoginFragment;
import app.ui2.WelcomeFragment;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ToggleClickListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                View textView = ((MonitoringPermissionsActivity) target).detailsView;
                // 8 is View.GONE and 0 is View.VISIBLE, so a GONE view appears and any other view
                // is hidden.
                textView.setVisibility((textView.getVisibility() == 8) ? 0 : 8);
                return;
            default:
                LoginFragment loginFragment = (LoginFragment) target;
                WelcomeFragment.WelcomeListener welcomeListener = loginFragment.listener;
                // When the fragment has no listener, the register click is ignored.
                if (welcomeListener != null) {
                    welcomeListener.onOptionSelected(WelcomeFragment.WelcomeListener.WelcomeOption._register_);
                    return;
                }
                return;
        }
    }
}
