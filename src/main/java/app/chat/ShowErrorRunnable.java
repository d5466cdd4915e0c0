/*
 * Shows a failed text send to the user: it enables the send button again, puts the unsent text
 * back into the input with the cursor at the end, and opens an error alert with a single OK
 * button.
 */
package app.chat;

import com.aware360.iDriveAware.R;

public final class ShowErrorRunnable implements Runnable {
    public final MessagesFragment fragment;
    public final CharSequence text;

    public ShowErrorRunnable(MessagesFragment fragment, CharSequence text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        // Restore the unsent text so the user can retry
        fragment.messageInput.post(new Runnable() {
            @Override
            public final void run() {
                fragment.messageInput.getButton().setEnabled(true);
                fragment.messageInput.getInputEditText().setText(text);
                fragment.messageInput.getInputEditText().setSelection(text.length());
            }
        });

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        alert.setTitle(R.string.error);
        alert.setMessage(fragment.getString(R.string.something_went_wrong));
        // A null listener means OK only closes the alert.
        alert.setPositiveButton(fragment.getString(R.string.ok), null);
        alert.show();
    }
}
