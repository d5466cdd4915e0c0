package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.ui.PhoneFragment;

/**
 * Saves the edited phone to the user model and the store only when the text changed. The keyboard
 * hide is scheduled in every case.
 */
public final class PhoneSaveListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final String original;
    public final Dialogs2.PhoneCallback callback;
    public final FragmentActivity activity;

    public PhoneSaveListener(EditText input, String original, Dialogs2.PhoneCallback callback, FragmentActivity activity) {
        this.input = input;
        this.original = original;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newValue = input.getText().toString();
        if (!newValue.equals(original)) {
            if (callback != null) {
                // The callback must be a PhoneFragment.PhoneInputCallback; any other type throws
                // ClassCastException.
                PhoneFragment.PhoneInputCallback a = (PhoneFragment.PhoneInputCallback) callback;
                a.outer.data.user.setPhone(newValue);
                a.outer.data.store.savePhone(newValue);
            }
        }
        Dialogs2.postDelayedUpdate(activity);
    }
}
