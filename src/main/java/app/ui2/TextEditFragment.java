/*
 * A single edit field set up from the arguments built by newInstance: a hint, prefilled text and
 * an input type. The phone class gets number formatting and a 14-character limit, and the plain
 * text class gets word capitalisation. getText2 and validate look the field up in the fragment's
 * view, so they need that view to exist. An error set by validate is cleared by ClearErrorWatcher
 * on the next edit.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.aware360.iDriveAware.R;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.util.PasswordValidator;

public class TextEditFragment extends BaseFragment {

    @NonNull
    public static TextEditFragment newInstance(String hintText, String preFillText, int initialRawInputType) {
        TextEditFragment fragment = new TextEditFragment();
        // The capacity of 4 matches the four keys put below.
        Bundle args = new Bundle(4);
        args.putString("keyHintText", hintText);
        args.putString("keyPreFillText", preFillText);
        args.putInt("keyRawInputType", initialRawInputType);
        // newInstance always stores true, so setInputType runs only when the arguments are built
        // some other way.
        args.putBoolean("keyIsRawInputType", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupViews(@NonNull ServiceFactory services, View view) {
        // Setup UI elements and listeners
        EditText editView = view.findViewById(R.id.edit_text_view);
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        editView.setTypeface(typeface);
        // getDimension has already converted sp to pixels, so the size is applied in px; using the
        // sp unit here would scale it twice.
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15_sp));
        // Setup input type
        int inputVariation = getArguments().getInt("keyRawInputType");
        boolean isRawInputType = getArguments().getBoolean("keyIsRawInputType", true);
        if (isRawInputType) {
            // Ensure phone numbers are formatted the same
            if (InputType.TYPE_CLASS_PHONE == inputVariation) {
                editView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                // Limit phone number length
                editView.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(14) });
            } else if (InputType.TYPE_CLASS_TEXT == inputVariation) {
                inputVariation |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }
            // setRawInputType passes the type to the keyboard without replacing the field's key
            // listener or transformation, unlike setInputType in the other branch.
            editView.setRawInputType(inputVariation);
        } else {
            editView.setInputType(inputVariation);
        }
        String hintText = getArguments().getString("keyHintText");
        editView.setHint(hintText);
        String preFillText = getArguments().getString("keyPreFillText");
        // A null or empty prefill leaves the field empty, so the hint shows.
        if ((preFillText != null) && !preFillText.isEmpty()) {
            editView.setText(preFillText);
        }
        ClearErrorWatcher clearErrorWatcher = new ClearErrorWatcher(editView);
        editView.addTextChangedListener(clearErrorWatcher);
    }

    @NonNull
    public final String getText2() {
        EditText editText = getView().findViewById(R.id.edit_text_view);
        return editText.getText().toString();
    }

    public final boolean validate(@NonNull String errorMessage) {
        EditText editText = getView().findViewById(R.id.edit_text_view);
        // The text is passed untrimmed to PasswordValidator.hasMinimumLength with a minimum of 1,
        // and setError runs only when that check fails.
        boolean result = editText.getText() != null && PasswordValidator.hasMinimumLength(editText.getText().toString(), 1);
        if (!result) {
            editText.setError(errorMessage);
        }
        return result;
    }

    @Override
    public int getLayoutId() { return R.layout.tt_fragment_text_edit; }

}
