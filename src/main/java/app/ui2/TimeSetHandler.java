/*
 * Handles a time chosen in a picker for one day's start or end time on WorkHoursFragment. It
 * writes the formatted time into the matching text view, then passes both views' current texts to
 * that day's BWScheduleEntry. If the entry accepts them, the day's two views turn black and the
 * schedule is saved; if not, they turn red and nothing is saved. Each instance serves one day and
 * one side, fixed by its constructor arguments.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.TimeFormatter;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWScheduleEntry;

public final class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
    public final String dayId;
    public final boolean isStart;
    public final WorkHoursFragment owner;
    public final TextView endView;
    public final TextView startView;

    @Override
    public final void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
        final String time = TimeFormatter.formatTime(hourOfDay, minute, owner.getContext());
        if (this.isStart) {
            this.startView.setText(time);
        }
        else {
            this.endView.setText(time);
        }
        // The entry is looked up before the context check; with no context, the view keeps the new
        // text but the entry is neither updated nor recolored.
        final BWScheduleEntry scheduleEntry = this.owner.currentSchedule.getScheduleEntry(this.dayId);
        final WorkHoursFragment owner = this.owner;
        final String start = this.startView.getText().toString();
        final String end = this.endView.getText().toString();
        final Context context = owner.getContext();
        if (context == null) {
            return;
        }
        // update's result alone decides between turning black and saving, or turning red.
        final boolean update = scheduleEntry.update(start, end);
        final String dayOfWeekId = scheduleEntry.getDayOfWeekId();
        int dayIndex;
        // Maps the day id to a local index; any id outside the seven listed gives -1. The index is
        // not in weekday order and only keys the next switch; for example, "TU" gives 6, which
        // selects tuesStartTime and tuesEndTime.
        switch (dayOfWeekId) {
            case "F": {
                dayIndex = 0;
                break;
            }
            case "M": {
                dayIndex = 1;
                break;
            }
            case "W": {
                dayIndex = 2;
                break;
            }
            case "SA": {
                dayIndex = 3;
                break;
            }
            case "SU": {
                dayIndex = 4;
                break;
            }
            case "TH": {
                dayIndex = 5;
                break;
            }
            case "TU": {
                dayIndex = 6;
                break;
            }
            default: {
                dayIndex = -1;
                break;
            }
        }
        // The start and end time views of the edited day; unknown ids fall back to Sunday
        TextView dayStartView;
        TextView dayEndView;
        switch (dayIndex) {
            case 0: {
                dayStartView = owner.friStartTime;
                dayEndView = owner.friEndTime;
                break;
            }
            case 1: {
                dayStartView = owner.monStartTime;
                dayEndView = owner.monEndTime;
                break;
            }
            case 2: {
                dayStartView = owner.wedStartTime;
                dayEndView = owner.wedEndTime;
                break;
            }
            case 3: {
                dayStartView = owner.satStartTime;
                dayEndView = owner.satEndTime;
                break;
            }
            case 4: {
                dayStartView = owner.sunStartTime;
                dayEndView = owner.sunEndTime;
                break;
            }
            case 5: {
                dayStartView = owner.thursStartTime;
                dayEndView = owner.thursEndTime;
                break;
            }
            case 6: {
                dayStartView = owner.tuesStartTime;
                dayEndView = owner.tuesEndTime;
                break;
            }
            default: {
                dayStartView = owner.sunStartTime;
                dayEndView = owner.sunEndTime;
                break;
            }
        }
        // Only an accepted entry triggers saveSchedule, so a rejected time is never saved by this
        // handler.
        if (update) {
            dayStartView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black));
            dayEndView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.black));
            owner.saveSchedule();
        }
        else {
            dayStartView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.red));
            dayEndView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.red));
        }
    }

    /**
     * isStart picks which of the two views receives the picked time; dayId selects the schedule
     * entry that is updated.
     */
    public TimeSetHandler(final WorkHoursFragment owner, final boolean isStart, final TextView startView, final TextView endView, final String dayId) {
        this.owner = owner;
        this.isStart = isStart;
        this.startView = startView;
        this.endView = endView;
        this.dayId = dayId;
    }
}
