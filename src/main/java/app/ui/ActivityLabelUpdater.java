/*
 * Builds a three-part activity label from a CollectorActivity's rows and passes it to
 * ActivityManager.SetActivityLabel. The shown movement type and device position names are each
 * mapped to a value through a pair of parallel comma-separated string resources. The count row's
 * text is appended as is, giving "movementValue.positionValue.count".
 */
package app.ui;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.CollectorActivity;
import com.mivaren.context.ActivityManager;

public final class ActivityLabelUpdater implements Runnable {
    public final CollectorActivity activity;


    public ActivityLabelUpdater(CollectorActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        {
            // Map the selected movement type name to its value
            String val = activity.movementTypeRow.getBodyText();
            String[] labels = activity.getString(R.string.MovementTypeNames).split(",");
            String[] values = activity.getString(R.string.MovementTypeValues).split(",");
            // Names and values are index-aligned, so a match at index 2 yields values[2]. Text
            // that matches no name falls back to the first value.
            String label = values[0];// default
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(val)) {
                    label = values[i];
                    break;
                }
            }
            sb.append(label).append(".");
        }


        {
            // Map the selected device position name to its value
            String val = activity.devicePositionRow.getBodyText();
            String[] labels = activity.getString(R.string.DevicePositionNames).split(",");
            String[] values = activity.getString(R.string.DevicePositionValues).split(",");
            String label = values[0];// default
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(val)) {
                    label = values[i];
                    break;
                }
            }
            sb.append(label).append(".");
        }

        // The count text is taken verbatim, with no parsing or check.
        sb.append(activity.movementCountRow.getBodyText());

        ActivityManager.SetActivityLabel(sb.toString());
    }
}
