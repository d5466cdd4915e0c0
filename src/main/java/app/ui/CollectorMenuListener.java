/*
 * Shows the movement type chosen from a popup menu in the CollectorActivity's row and schedules a
 * refresh of that screen.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public final class CollectorMenuListener
        implements PopupMenu.OnMenuItemClickListener {
    public final CollectorActivity activity;
    public final String[] names;

    public CollectorMenuListener(final CollectorActivity activity, final String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        // The item id indexes names directly, so menu ids must run from 0 to names.length - 1; any
        // other id throws ArrayIndexOutOfBoundsException.
        this.activity.movementTypeRow.showBodyText(this.names[id]);
        CollectorActivity.scheduleRefresh(this.activity);
        return true;
    }
}
