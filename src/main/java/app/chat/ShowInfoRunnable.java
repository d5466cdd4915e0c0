/*
 * Swaps the upload progress bar back to the info text. MessagesFragment posts it 2000 ms after an
 * upload completes.
 */
package app.chat;

import android.view.View;

public final class ShowInfoRunnable implements Runnable {
    public final MessagesFragment fragment;

    public ShowInfoRunnable(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.infoText.setVisibility(View.VISIBLE);
        fragment.uploadProgress.setVisibility(View.GONE);
    }
}
