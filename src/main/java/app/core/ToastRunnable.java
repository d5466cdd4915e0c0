/*
 * Runnable that shows the held message as a long toast near the middle of the screen, and does
 * nothing when the context is null.
 */
package app.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String message;

    public ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        // Toast needs a thread with a Looper, usually the main thread.
        if (context == null) {
            return;
        }
        // The -100 y-offset lifts the toast above the centre.
        Toast makeText = Toast.makeText(context, this.message, Toast.LENGTH_LONG);
        makeText.setGravity(Gravity.CENTER, 0, -100);
        makeText.show();
    }
}
