/*
 * Handles a dialog button click with one of three actions, picked by the mode given at
 * construction, and casts the target to the type that mode needs. Mode 0 starts account deletion
 * for a LegalActivity behind a progress dialog. Mode 1 opens the system app-details settings
 * screen for this package. Any other mode sends a back-press to the outer activity of a
 * VehicleClassActivity.Listener.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvolia.activities.LegalActivity;
import com.talvolia.activities.MonitoringPermissionsActivity;
import com.talvolia.activities.VehicleClassActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.common.StartCompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import java.lang.ref.WeakReference;

import app.core.Dialogs;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the action in onClick; any value other than 0 or 1 falls through to the back-press
     * path.
     */
    public final int mode;
    /**
     * Must be a LegalActivity for mode 0, a MonitoringPermissionsActivity for mode 1 and a
     * VehicleClassActivity.Listener otherwise, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public ActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (mode) {
            case 0: {
                LegalActivity legalActivity = (LegalActivity) target;
                Context context = legalActivity;
                androidx.appcompat.app.AlertDialog alertDialog = Dialogs.showProgressDialog(context, 0);
                WeakReference<Context> weakReference = new WeakReference<>(context);
                BWApplication bWApplication = legalActivity.getBWApplication();
                // The completion listener is built before the starting check, so the same object
                // reports both an immediate refusal and the engine's later result.
                LegalCompletionListener legalCompletionListener = new LegalCompletionListener(legalActivity, alertDialog, weakReference);
                Diag.d("BWApplication", "DeleteAccount");
                // While the application is still starting, deletion is refused at once through the
                // listener's OnFail with code 0 and the engine is never called.
                if (bWApplication.isStarting) {
                    legalCompletionListener.OnFail(0, "Already starting");
                    return;
                }
                // The engine gets the application context, and its result reaches the
                // LegalCompletionListener through a StartCompletionListener wrapper.
                Engine.DeleteAccount(bWApplication.getApplicationContext(), new StartCompletionListener(bWApplication, legalCompletionListener));
                return;
            }

            case 1: {
                Context context = (MonitoringPermissionsActivity) target;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK starts the settings screen in its own task, NO_HISTORY drops it from
                // the back stack once the user leaves, and EXCLUDE_FROM_RECENTS keeps it out of
                // the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
                return;
            }
        }

        ((VehicleClassActivity.Listener) this.target).outerActivity.onBackPressed();
    }
}
