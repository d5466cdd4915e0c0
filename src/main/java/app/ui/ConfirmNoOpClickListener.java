/*
 * Dialog click listener that ignores every click; the shared INSTANCE lets callers reuse one
 * object instead of allocating their own.
 */
package app.ui;

import android.content.DialogInterface;

public final class ConfirmNoOpClickListener
        implements DialogInterface.OnClickListener {
    public static final ConfirmNoOpClickListener INSTANCE = new ConfirmNoOpClickListener();

    public ConfirmNoOpClickListener() {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int selected) {
    }
}
