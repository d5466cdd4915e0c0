/*
 * Dialog click listener with an empty onClick, used as the no button of the delete-phone
 * confirmation in PhoneInfoClickReceiver.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener() {
    }

    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
    }
}
