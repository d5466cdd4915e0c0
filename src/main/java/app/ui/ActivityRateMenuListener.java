/*
 * Applies the sampling rate chosen from a popup menu. The item id picks a low, medium or high
 * rate, whose label is shown in the CollectorActivity's sampling rate row before the rate is
 * passed to ActivityManager.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.ActivityRate;

public final class ActivityRateMenuListener
        implements PopupMenu.OnMenuItemClickListener {
    /**
     * Owning screen whose samplingRateRow displays the chosen rate label.
     */
    public final CollectorActivity activity;

    public ActivityRateMenuListener(final CollectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        // menu item ids: 0 low, 1 medium, 2 high
        switch (id) {
            case 0:
                this.activity.getString(R.string.RateLow);
                this.activity.samplingRateRow.showBodyText(this.activity.getString(R.string.RateLow));
                ActivityManager.SetActivityRate(ActivityRate.LOW);
                break;

            case 1:
                this.activity.getString(R.string.RateMedium);
                this.activity.samplingRateRow.showBodyText(this.activity.getString(R.string.RateMedium));
                ActivityManager.SetActivityRate(ActivityRate.MEDIUM);
                break;

            case 2:
                this.activity.getString(R.string.RateHigh);
                this.activity.samplingRateRow.showBodyText(this.activity.getString(R.string.RateHigh));
                ActivityManager.SetActivityRate(ActivityRate.HIGH);
                break;
        }
        // True is returned for every item, including ids outside 0 to 2, which change neither the
        // row nor the rate.
        return true;
    }
}
