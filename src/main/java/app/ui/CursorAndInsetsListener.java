package app.ui;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import app.model.MessageModel;
import app.store.LogEventStore;

/**
 * Either applies window insets to a view and its top container, or marks the messages
 * read from a cursor as too old.
 */
public final class CursorAndInsetsListener implements OnApplyWindowInsetsListener , LogEventStore.DatabaseAction {
    public final Object target;

    public CursorAndInsetsListener(Object target) {
        this.target = target;
    }

    @Override
    public Object apply(Object obj2) {
        final LogEventStore target = (LogEventStore) this.target;
        final Cursor obj = (Cursor) obj2;

        // Column 0 is read as the id and column 1 as the message text; an empty cursor marks
        // nothing.
        while (obj.moveToNext()) {
            final int id = obj.getInt(0);
            final String message = obj.getString(1);
            target.markMessage(id, MessageModel.MessageType.MESSAGE_TOO_OLD, message);
        }

        return null;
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
