/*
 * Button handler for the alert-sent dialog. Its click runs no code.
 */
package app.ui2;

import android.content.DialogInterface;

public final class AlertSentDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
