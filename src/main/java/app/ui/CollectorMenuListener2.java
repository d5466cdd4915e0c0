/*
 * Handles a choice from the device position popup by showing the chosen value in the activity's
 * row and scheduling a refresh of the activity.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

public final class CollectorMenuListener2
        implements PopupMenu.OnMenuItemClickListener {
    public final CollectorActivity activity;
    public final String[] values;


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id is used directly as an index into values, so items must be created with
        // ids 0 to values.length - 1.
        int idx = item.getItemId();
        activity.devicePositionRow.showBodyText(values[idx]);
        CollectorActivity.scheduleRefresh(activity);
        return true;
    }


    public CollectorMenuListener2(CollectorActivity activity, String[] values) {
        this.activity = activity;
        this.values = values;
    }
}
