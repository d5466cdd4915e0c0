/*
 * Dialog click listener whose onClick ignores both the dialog and which button was pressed.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Do nothing
    }
}
