/*
 * Dialog listener that does nothing. It is the No choice of the panic-alert confirmation.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoopDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
