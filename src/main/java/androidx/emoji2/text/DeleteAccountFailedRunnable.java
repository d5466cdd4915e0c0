package androidx.emoji2.text;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.aware360.iDriveAware.R;

import java.lang.ref.WeakReference;

import app.core.Dialogs;

/**
 * The app's own step after a failed account deletion (kind 1), placed by the shrinker in this
 * package: the progress dialog goes, and the screen, if it still exists, tells the user.
 */
public final class DeleteAccountFailedRunnable implements Runnable {
    public final Object owner;
    public final AlertDialog dialog;
    public final WeakReference contextRef;
    public final int kind;

    public DeleteAccountFailedRunnable(Object owner, AlertDialog dialog, WeakReference contextRef, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.contextRef = contextRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            throw new IllegalArgumentException("Unknown step " + kind);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Context context = (Context) contextRef.get();
        if (context != null) {
            Dialogs.showMessageDialog(context, context.getString(R.string.error),
                    context.getString(R.string.something_went_wrong), null);
        }
    }
}
