/*
 * Dialog button handler whose only action is to schedule the delayed keyboard hide, through
 * Dialogs2.postDelayedUpdate, for the stored activity.
 */
package app.core;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public DismissListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Dialogs2.postDelayedUpdate(activity);
    }
}
