/*
 * A form field that holds one date. setupViews reads the identifier, initial timestamp, name and
 * required flag from the arguments and shows any non-zero timestamp as a date. Tapping the row
 * opens a DatePickerDialog. Its result goes through DateOnlyListener to a callback that updates
 * the text, timestampValue, hasValue and the bullet colour. isValid and updateBullet both rely on
 * hasValue and required.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import app.core.CancelListener;
import app.core.DateOnlyListener;
import app.core.Dialogs2;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import compat.DrawableLoader;

public class DateFieldFragment extends BaseFieldFragment {

    /**
     * Used as the default for both the identifier and the timestamp; a timestamp of 0 means no
     * date is set.
     */
    public static final int DEFAULT_VALUE = 0;

    public TextView dateValueView;
    public ImageView bulletView;
    /**
     * Becomes true from a non-zero initial timestamp or from a picked date, and it never goes back
     * to false here.
     */
    public boolean hasValue = false;

    @Override
    public void setupViews(@NonNull ServiceFactory services, View view) {
        // Get argument values
        Bundle arguments = getArguments();
        // Without arguments nothing is read or bound, and no click listener is added.
        if (arguments == null) {
            return;
        }
        // Process arguments
        identifier = arguments.getInt("KeyIdentifier", DEFAULT_VALUE);
        timestampValue = arguments.getLong("KeyTimestampValue", DEFAULT_VALUE);
        name = arguments.getString("KeyName", "");
        required = arguments.getBoolean("KeyRequired", false);
        // UI typeface
        Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface latoBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        // Setup name
        TextView nameView = view.findViewById(R.id.id_text_view);
        nameView.setTypeface(latoBold);
        nameView.setText(name);
        // Setup bullet view
        bulletView = view.findViewById(R.id.id_image_view_bullet);
        // Setup value
        dateValueView = view.findViewById(R.id.id_text_view_value);
        dateValueView.setTypeface(latoRegular);
        // A timestamp of 0 counts as unset: the text keeps the layout's value and hasValue stays
        // false. The format shows the date with an abbreviated month and the year, and no time.
        if (timestampValue != 0) {
            String date = DateUtils.formatDateTime(getContext(), timestampValue,
                    DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_ABBREV_MONTH);
            dateValueView.setText(date);
            hasValue = true;
        }
        // Setup bullet color
        updateBullet();
        // Add value click listener
        view.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // Date/Time picker callback definition
            final Dialogs2.DateTimeCallback dateTimeCallback = (canceled, timestamp) -> {
                // Results are dropped once the row is no longer shown, and also when the dialog
                // was cancelled, which the CancelListener reports through this same callback.
                if (!view.isShown()) return;
                if (canceled) return;
                String date = DateUtils.formatDateTime(getContext(), timestamp,
                        DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_ABBREV_MONTH);
                dateValueView.setText(date);
                hasValue = true;
                timestampValue = timestamp;
                updateBullet();
            };
            // Show Date/Time picker dialog
            long initialTime = 0;
            // The picker opens on the stored date when there is one, and otherwise on the current
            // time.
            if (timestampValue > 0) {
                initialTime = timestampValue;
            } else {
                Calendar calendar = Calendar.getInstance();
                initialTime = calendar.getTimeInMillis();
            }
            TimeZone timeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance();
            if (null == timeZone) {
                timeZone = TimeZone.getDefault();
            }
            calendar.setTimeZone(timeZone);
            if (0 != initialTime) {
                calendar.setTimeInMillis(initialTime);
            }
            DatePickerDialog datePickerDialog = null;
            WeakReference<FragmentActivity> reference = new WeakReference<>(activity);
            // DateOnlyListener receives the activity only through a weak reference, together with
            // the time zone and the callback, so the picker does not keep the activity alive.
            android.app.DatePickerDialog.OnDateSetListener listener = new DateOnlyListener(reference, timeZone, dateTimeCallback);
            datePickerDialog = new DatePickerDialog(
                    activity, listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setMessage("");
            datePickerDialog.setOnCancelListener(new CancelListener(dateTimeCallback));
            datePickerDialog.show();
        });
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_identity_field_date; }

    @Override
    public boolean isValid() {
        // Fails only for a required field with no date. For example, required with timestamp 0 and
        // nothing picked is invalid, while an optional empty field is valid.
        if (!hasValue && required) return false;
        return true;
    }

    public void updateBullet() {
        final Context context = getContext();
        // getContext is null while the fragment is detached, and then the bullet is left as it is.
        if (context == null) {
            return;
        }
        // The bullet is red only when the field is required and has no value.
        boolean notRed = hasValue == true || required == false;
        int drawableId = notRed ? R.drawable.bullet_green : R.drawable.bullet_red;
        Drawable drawable = DrawableLoader.getDrawable(context, drawableId);
        bulletView.setImageDrawable(drawable);
        bulletView.requestLayout();
    }

}
