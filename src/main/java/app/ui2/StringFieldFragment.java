/*
 * A form text field whose value and validation rules come from the arguments. The bullet colour is
 * recomputed after every edit by calling isValid. isValid also copies the trimmed text into
 * stringValue whenever it passes, so stringValue holds the last text that validated. A failing
 * value leaves the previous stringValue in place.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import compat.DrawableLoader;

public class StringFieldFragment extends BaseFieldFragment {

    public EditText editText;
    public ImageView bulletView;
    /**
     * An empty pattern, which is also the default, means any text is accepted.
     */
    public String regex;
    public int minLength;
    /**
     * A maxLength of 0 means no upper limit. minLength defaults to 0, which means no lower limit.
     */
    public int maxLength;

    public static final int MAX_INDEX = 0;

    @Override
    public void setupViews(@NonNull ServiceFactory services, View view) {
        // Get argument values
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Process arguments
        identifier = arguments.getInt("KeyIdentifier", 0);
        stringValue = arguments.getString("KeyStringValue", "");
        name = arguments.getString("KeyName", "");
        required = arguments.getBoolean("KeyRequired", false);
        regex = arguments.getString("KeyRegex", "");
        minLength = arguments.getInt("KeyMinLength", 0);
        maxLength = arguments.getInt("KeyMaxLength", 0);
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
        editText = view.findViewById(R.id.id_edit_text);
        editText.setTypeface(latoRegular);
        // The text is set before the watcher is attached, so filling the field does not trigger
        // it, and updateBullet is called explicitly instead.
        editText.setText(stringValue);
        // Setup bullet color
        updateBullet();
        // Add value edit listener
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBullet();
            }
        });
        // Add click listener
        view.setOnClickListener(v -> editText.requestFocus());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_identity_field_string;
    }

    @Override
    public boolean isValid() {
        // Checks run on the trimmed text, so "  ab " is tested and stored as "ab".
        String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            if (required) {
                return false;
            }
            stringValue = value;
            return true;
        }
        // For example, with minLength 3 and maxLength 10, "ab" fails, an 11-character value fails,
        // and "abc" goes on to the pattern check.
        if (value.length() < minLength) {
            return false;
        }
        if ((value.length() > maxLength) && (maxLength != 0)) {
            return false;
        }
        // matches requires the whole value to fit the pattern, not just a part of it. A field
        // whose schema gives no pattern (regex "") takes any text.
        if (!regex.isEmpty() && !value.matches(regex)) {
            return false;
        }
        stringValue = value;
        return true;
    }

    public void updateBullet() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Because isValid also writes stringValue, each bullet refresh, and so each keystroke, can
        // update the stored value.
        boolean notRed = isValid();
        int drawableId = notRed ? R.drawable.bullet_green : R.drawable.bullet_red;
        Drawable drawable = DrawableLoader.getDrawable(context, drawableId);
        bulletView.setImageDrawable(drawable);
        bulletView.requestLayout();
    }

}
