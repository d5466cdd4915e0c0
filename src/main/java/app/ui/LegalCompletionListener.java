/*
 * Relays the result of a completion-reported operation to the legal screen. The relay runs through
 * the activity's runIfActive, carrying the dialog to close.
 */
package app.ui;

import com.talvolia.activities.LegalActivity;
import com.mivaren.context.CompletionListener;

import java.lang.ref.WeakReference;

public final class LegalCompletionListener implements CompletionListener {
    public final LegalActivity activity;

    public final androidx.appcompat.app.AlertDialog dialog;
    public final WeakReference dialogRef;


    public LegalCompletionListener(
            LegalActivity activity,
            androidx.appcompat.app.AlertDialog dialog,
            WeakReference dialogRef) {
        this.activity = activity;
        this.dialog = dialog;
        this.dialogRef = dialogRef;
    }


    @Override
    public void OnFail(int _1, String _2) {
        // Failure codes and text are dropped; only the listener, the dialog and its weak reference
        // go to the failure runnable, tagged 1.
        activity.runIfActive(new androidx.emoji2.text.DeleteAccountFailedRunnable(this, dialog, dialogRef, 1));
    }


    @Override
    public void OnSuccess() {
        // Id 0 makes ActivityActionRunnable cast this listener and the dialog, dismiss the dialog
        // and restart at LauncherActivity.
        activity.runIfActive(new ActivityActionRunnable(this, dialog, 0));
    }
}
