/*
 * Reports a cancelled dialog to the callback as cancelled=true with a zero time, so callers can
 * tell a cancel apart from a pick.
 */
package app.core;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Dialogs2.DateTimeCallback callback;

    public CancelListener(Dialogs2.DateTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onDateTime(true, 0L);
        }
    }
}
