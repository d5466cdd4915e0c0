package ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.talvolia.activities.CollectorActivity;

/**
 * The device position menu of the collector screen: the chosen name shows in the position row and
 * the activity label is set again (as CollectorMenuListener does for the movement type).
 */
public final class PositionMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CollectorActivity activity;
    public final String[] names;

    public PositionMenuListener(CollectorActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    /** Item ids are the indexes into names. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        this.activity.devicePositionRow.showBodyText(this.names[item.getItemId()]);
        CollectorActivity.scheduleRefresh(this.activity);
        return true;
    }
}
