/*
 * Dialog click listener whose onClick does nothing, offered as one shared INSTANCE.
 */
package app.ui;

import android.content.DialogInterface;

public final class EmptyLegalClickListener implements DialogInterface.OnClickListener {
    public static final EmptyLegalClickListener INSTANCE = new EmptyLegalClickListener();

    public EmptyLegalClickListener() {
    }

    @Override
    public void onClick(final DialogInterface paramDialogInterface, final int paramInt) {
    }
}
