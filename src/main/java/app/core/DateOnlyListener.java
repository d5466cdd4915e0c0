/*
 * Turns a picked date into the epoch milliseconds of its last second, 23:59:59, in the given time
 * zone, and passes that value to the callback as not cancelled.
 */
package app.core;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public final class DateOnlyListener implements DatePickerDialog.OnDateSetListener {

    public final WeakReference activityRef;
    public final TimeZone timeZone;
    public final Dialogs2.DateTimeCallback callback;

    public DateOnlyListener(WeakReference activityRef, TimeZone timeZone, Dialogs2.DateTimeCallback callback) {
        this.activityRef = activityRef;
        this.timeZone = timeZone;
        this.callback = callback;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        FragmentActivity activity = (FragmentActivity) activityRef.get();
        if (activity == null) return;
        // Nothing is sent once the activity is gone or the picker is off screen.
        if (!picker.isShown()) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        // The month is zero-based, as the picker gives it. The milliseconds are not reset, so they
        // keep the value taken from the current time.
        calendar.set(year, month, dayOfMonth, 23, 59, 59);

        long result = calendar.getTimeInMillis();
        if (callback != null) {
            callback.onDateTime(false, result);
        }
    }
}
