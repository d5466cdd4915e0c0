/*
 * Receives the outcome of a text send started in MessagesFragment.onSubmit. Success enables the
 * send button again. Failure hands the unsent text to ShowErrorRunnable, which enables the button,
 * restores the text and shows an alert.
 */
package app.chat;

import app.chat.viewmodel.TypingViewModel;

public final class SendCallback implements TypingViewModel.SendResultListener {
    public final MessagesFragment fragment;
    public final CharSequence text;

    public SendCallback(MessagesFragment fragment, CharSequence text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onSuccess() {
        fragment.runOnUiThreadSafe(new Runnable() {
            @Override
            public final void run() {
                fragment.messageInput.getButton().setEnabled(true);
            }
        });
    }

    @Override
    public final void onFailure() {
        fragment.runOnUiThreadSafe(new ShowErrorRunnable(fragment, text));
    }
}
