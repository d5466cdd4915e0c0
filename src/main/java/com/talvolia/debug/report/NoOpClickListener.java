/*
 * Dialog click listener that ignores every click, leaving dismissal to the dialog.
 */
package com.talvolia.debug.report;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

    }
}
