/*
 * A dialog click listener that ignores every click and its button index.
 */
package com.talvolia.fragments;

import android.content.DialogInterface;

public final class NoOpDialogClickListener
  implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // no-op
    }
}
