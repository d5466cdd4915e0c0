/*
 * Turns the first delete-account confirmation into a second one. On click it shows a yes/no
 * warning whose yes button is ActionClickListener mode 0, which runs the deletion, and whose no
 * button is DialogDispatchListener.LEGAL.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.LegalActivity;

import java.lang.ref.WeakReference;

import app.core.Dialogs;

public final class DeleteAccountWarningListener implements DialogInterface.OnClickListener {
    public final LegalActivity activity;
    public final WeakReference<Context> contextRef;

    public DeleteAccountWarningListener(LegalActivity activity, WeakReference<Context> contextRef) {
        this.activity = activity;
        this.contextRef = contextRef;
    }

    @Override
    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
        Context context = this.contextRef.get();
        // The context is held weakly; once it has been collected, the second warning is skipped
        // and the click does nothing.
        if (context == null) {
            return;
        }
        Dialogs.showYesNoDialog(context,
                this.activity.getResources().getString(R.string.warning),
                this.activity.getResources().getString(R.string.delete_account_warning_2),
                new ActionClickListener(this.activity, 0),
                DialogDispatchListener.LEGAL
        );
    }
}
