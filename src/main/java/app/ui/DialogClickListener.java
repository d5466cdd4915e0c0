/*
 * Handles clicks for two unrelated screens chosen by kind, casting target to the matching type; a
 * target of the wrong type throws ClassCastException at click time.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.MonitoringPermissionsActivity;

import app.core.AccountManager;
import app.core.Dialogs;
import app.ui2.DialogShowListener;
import app.ui2.LoginFragment;
import app.util.StringUtils;

/**
 * Kind 0 toggles a view of a MonitoringPermissionsActivity; any other kind opens the
 * password reset dialog of a LoginFragment.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {
            case 0:
                MonitoringPermissionsActivity activity = (MonitoringPermissionsActivity) target;
                // Any visibility other than GONE, including INVISIBLE, becomes GONE; only GONE
                // becomes VISIBLE.
                int visibility = ((MonitoringPermissionsActivity) target).expandableView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                (activity.expandableView).setVisibility(visibility);
                break;
            default:
                LoginFragment frag = (LoginFragment) target;
                final Activity ac = frag.getActivity();
                // A fragment that is no longer attached has no activity, and the click then does
                // nothing.
                if (ac != null) {
                    View dialogLayout = ac.getLayoutInflater().inflate(R.layout.tt_reset_passowrd_dialog, null);
                    EditText emailAddress = dialogLayout.findViewById(R.id.email_address);
                    // Pre-fills the email field with the stored username when one exists.
                    final String savedUsername = AccountManager.getInstance(frag.getContext()).getUsername();
                    if (!StringUtils.isEmpty(savedUsername)) {
                        emailAddress.setText(savedUsername);
                    }
                    androidx.appcompat.app.AlertDialog dialog = Dialogs.buildCustomDialog(ac, dialogLayout, frag.getResources().getString(R.string.password_reset), null, null);
                    // The show listener is set before show, so it runs as the dialog appears.
                    dialog.setOnShowListener(new DialogShowListener(frag, dialog, emailAddress, ac));
                    dialog.show();
                }
                break;
        }
    }
}
