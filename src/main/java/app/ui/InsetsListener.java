package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lays an edge-to-edge screen out around the system bars: the root gets bottom padding for the
 * taller of the navigation bar and the keyboard, and the status bar view takes the status bar's
 * height. The insets are consumed here.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final View statusBarView;

    public InsetsListener(View statusBarView) {
        this.statusBarView = statusBarView;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        // E.g. a 48 px navigation bar and a 300 px keyboard give 300; with the keyboard hidden, 48.
        v.setPadding(0, 0, 0, Math.max(navigationBars.bottom, ime.bottom));
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = statusBars.top;
        statusBarView.setLayoutParams(params);
        return WindowInsetsCompat.CONSUMED;
    }
}
