package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * A null context shows nothing.
 */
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
        if (context == null) {
            return;
        }
        // 1 is Toast.LENGTH_LONG and 17 is Gravity.CENTER. The -100 y-offset lifts the toast above
        // the centre.
        Toast makeText = Toast.makeText(context, this.message, 1);
        makeText.setGravity(17, 0, -100);
        makeText.show();
    }
}
