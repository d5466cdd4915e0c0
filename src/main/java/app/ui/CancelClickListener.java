/*
 * Dialog click listener with an empty body, for buttons that need a listener but no action.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
