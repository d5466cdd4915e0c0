/*
 * Asks the input method manager to show the soft keyboard for one EditText of a job task fragment.
 * It skips the request once the fragment is detached from its activity.
 */
package app.ui2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ShowKeyboardRunnable implements Runnable {
    public final JobTaskFragment fragment;
    public final EditText text;

    public ShowKeyboardRunnable(final JobTaskFragment fragment, final EditText text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        if (this.fragment.getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks this as a request the user did not make explicitly.
            imm.showSoftInput(this.text, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
