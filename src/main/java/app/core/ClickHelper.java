package app.core;

import android.view.View;

/** Makes a header button clickable with the given listener. */
public final class ClickHelper {
    private ClickHelper() {
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setClickable(listener != null);
    }
}
