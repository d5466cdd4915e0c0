package app.core;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Small dialog and popup helpers. Value callbacks fire only when the user picks something
 * different from the current value.
 */
public final class Dialogs2 {

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface DateTimeCallback {
        void onDateTime(boolean cancelled, long timeInMillis);
    }

    public interface IntCallback {
        void onIntEntered(int value);
    }

    public interface TextCallback {
        void onTextEntered(String text);
    }

    /**
     * Has no methods of its own; PhoneSaveListener casts it to a concrete callback type.
     */
    /** Told the phone number typed in the phone dialog when it differs from the one shown. */
    public interface PhoneCallback {
        void onPhoneEntered(String phone);
    }

    /**
     * Posts a delayed keyboard hide.
     *
     * @param fragment the target activity
     */
    public static void postDelayedUpdate(FragmentActivity fragment) {
        (new Handler(Looper.getMainLooper())).postDelayed(new DelayedUpdateTask(fragment), 100L);
    }

    /**
     * Focuses the input and shows the keyboard.
     *
     * @param activity activity context
     * @param input    target input to focus and show keyboard for.
     */
    public static void focusAndShowKeyboard(final FragmentActivity activity, final EditText input) {

        // If the input cannot take focus, the keyboard is never requested.
        boolean requestFocus = input.requestFocus();
        if (!requestFocus) return;

        // The keyboard request runs 100 ms later on the main thread, after the calling helper has
        // shown its dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = null;
                if (activity != null) {
                    imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                }

                if (imm != null) {
                    imm.showSoftInput(input, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100L);
    }

    /**
     * Shows a YES/NO popup menu relative to the caller.
     *
     * @param activity  activity context
     * @param anchor    popup menu caller view
     * @param value     preselected value
     * @param callback  result callback
     */
    public static void showYesNoMenu(final FragmentActivity activity, View anchor, boolean value, BooleanCallback callback) {
        // The choice is read back by comparing item titles with this string, so the yes and no
        // strings must differ.
        String yes = activity.getString(R.string.yes);
        String no = activity.getString(R.string.no);

        ArrayList options = new ArrayList();
        options.add(yes);
        options.add(no);

        final BooleanCallback finalCallback = callback;
        final boolean currentValue = value;

        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean newValue = (item.getTitle().toString().equals(yes));
                // Picking the answer that is already current does nothing.
                if ((currentValue != newValue) && (finalCallback != null)) {
                    finalCallback.onResult(newValue);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        Iterator it = options.iterator();
        while (it.hasNext()) {
            String option = (String)it.next();
            popupMenu.getMenu().add(option);
        }

        popupMenu.show();
    }

    /**
     * Shows a date & HH:mm time picker dialog.
     *
     * @param activity         activity context
     * @param message          confirmation message
     * @param previousValue    previous value for time (0 if none)
     * @param timeZone         time zone to use
     * @param callback         result callback to incude date & time values
     */
    public static void showDateTimePicker(final FragmentActivity activity, final String message, final long previousValue, final TimeZone timeZone, final DateTimeCallback callback) {
        // Without a previous value, both pickers start at the current moment in the chosen zone.
        final Calendar calendar = Calendar.getInstance();
        // A null zone falls back to the device default zone.
        final TimeZone timeZone2 = (timeZone != null) ? timeZone : TimeZone.getDefault();

        calendar.setTimeZone(timeZone2);

        // Zero means there is no previous value.
        if (previousValue != 0L) {
            calendar.setTimeInMillis(previousValue);
        }

        // The date callback does not keep the activity alive; if the activity has gone, the time
        // step is skipped.
        final WeakReference weakActivity = new WeakReference(activity);

        DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                FragmentActivity current = (FragmentActivity) weakActivity.get();
                if (current == null) return;
                // The time picker is not opened when the date picker view is no longer shown.
                if (!view.isShown()) return;

                // after the date is chosen, ask for the time of day
                TimePickerDialog timePicker = new TimePickerDialog(current, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timeView, int hourOfDay, int minute) {
                        Calendar selected = Calendar.getInstance();
                        selected.setTimeZone(timeZone2);
                        // The zero-based month comes straight from DatePicker, which matches
                        // Calendar's numbering.
                        selected.set(year, month, dayOfMonth, hourOfDay, minute, 0);

                        long result = selected.getTimeInMillis();
                        if (callback != null) {
                            callback.onDateTime(false, result);
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(current));

                timePicker.setMessage(message);
                // Cancelling at either step reports cancelled=true with time 0.
                timePicker.setOnCancelListener(new CancelListener(callback));
                timePicker.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        // Both steps show the same message.
        picker.setMessage(message);
        picker.setOnCancelListener(new CancelListener(callback));
        picker.show();
    }

    /**
     * Shows an integer input dialog.
     *
     * @param activity  activity context
     * @param title     input dialog title
     * @param value     previous value
     * @param callback  result callback
     */
    public static void showIntegerInput(final FragmentActivity activity, String title, final int value, final IntCallback callback) {
        final EditText input = new EditText(activity);

        input.setText(String.valueOf(value));
        // Signed input is allowed, so negative values can be entered.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        Dialogs.showCustomDialog(activity, input, title, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text, non-numeric text or out-of-int-range text falls back to the previous
                // value, so no callback fires.
                int newValue = value;

                try {
                    newValue = Integer.parseInt(input.getText().toString());
                } catch (Exception ignored) {
                    // invalid input
                }

                if ((value != newValue) && (callback != null)) {
                    callback.onIntEntered(newValue);
                }

                // Both buttons schedule the keyboard hide 100 ms later.
                Dialogs2.postDelayedUpdate(activity);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialogs2.postDelayedUpdate(activity);
            }
        });

        focusAndShowKeyboard(activity, input);
    }

    /**
     * Shows a text input dialog.
     *
     * @param activity  activity context
     * @param title     input dialog title
     * @param value     previous value
     * @param callback  result callback
     */
    public static void showTextInput(final FragmentActivity activity, String title, String value, final TextCallback callback) {
        final EditText input = new EditText(activity);

        // The value must be non-null, because the comparison calls equals on it.
        final String value2 = value;

        input.setText(value);

        Dialogs.showCustomDialog(activity, input, title, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newValue = input.getText().toString();

                // Clearing a non-empty value reports an empty string.
                if ((!value2.equals(newValue)) && (callback != null)) {
                    callback.onTextEntered(newValue);
                }

                Dialogs2.postDelayedUpdate(activity);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dialogs2.postDelayedUpdate(activity);
            }
        });

        focusAndShowKeyboard(activity, input);
    }

    /**
     * Shows a drop-down text selection options.
     *
     * @param activity   activity context
     * @param anchor     menu anchor view
     * @param value      current value
     * @param options    options
     * @param callback   result callback
     */
    public static void showChoiceMenu(final FragmentActivity activity, View anchor, final String value, List<String> options, final TextCallback callback) {
        // The value must be non-null, because the comparison calls equals on it.
        PopupMenu popupMenu = new PopupMenu(activity, anchor);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String newChoice = item.getTitle().toString();

                if (!value.equals(newChoice) && callback != null) {
                    callback.onTextEntered(newChoice);
                }

                return true;
            }
        });

        // Items are added in list order; duplicate options appear twice and report the same title.
        for (Iterator it = options.iterator(); it.hasNext(); ) {
            String option = (String)it.next();
            popupMenu.getMenu().add(option);
        }

        popupMenu.show();
    }

}
