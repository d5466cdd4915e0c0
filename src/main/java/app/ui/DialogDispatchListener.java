/*
 * Click listener tagged with a mode, with three shared instances for modes 0, 1 and 2. onClick has
 * an empty body, so every instance behaves the same when clicked.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDispatchListener
        implements DialogInterface.OnClickListener {
    public static final DialogDispatchListener LEGAL;
    public static final DialogDispatchListener PERMISSIONS;
    public static final DialogDispatchListener OTHER;
    public final int mode;

    static {
        LEGAL = new DialogDispatchListener(0);
        PERMISSIONS = new DialogDispatchListener(1);
        OTHER = new DialogDispatchListener(2);
    }

    public DialogDispatchListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int selected) {
    }
}
