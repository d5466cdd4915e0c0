package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;


/**
 * Hands the edited phone to the callback only when the text changed. The keyboard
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
                callback.onPhoneEntered(newValue);
            }
        }
        Dialogs2.postDelayedUpdate(activity);
    }
}
