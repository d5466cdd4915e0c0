package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Applies window insets to a view and its top container (the target). (The recovered build had
 * merged a transport library's event store callback into this class; it was never reached
 * through it and is left to the library.)
 */
public final class CursorAndInsetsListener implements OnApplyWindowInsetsListener {
    public final Object target;

    public CursorAndInsetsListener(Object target) {
        this.target = target;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets topBar;
        Insets bottomBar;
        Insets imeBar;
        View topContainer = (View) target;
        // insets types: 1 status bars, 2 navigation bars, 8 IME
        topBar = insets.getInsets(1);
        bottomBar = insets.getInsets(2);
        imeBar = insets.getInsets(8);

        // The bottom padding clears whichever is taller, e.g. navigation bar 48 and keyboard 300
        // gives 300; with the keyboard hidden it is 48.
        v.setPadding(0, 0, 0, Math.max(bottomBar.bottom, imeBar.bottom));
        ViewGroup.LayoutParams topParams = topContainer.getLayoutParams();
        // The top container is sized to the status bar height.
        topParams.height = topBar.top;
        topContainer.setLayoutParams(topParams);

        return WindowInsetsCompat.CONSUMED;
    }
}
