/*
 * Runs after a successful load. It hides the fragment's loading indicator and shows its recycler
 * view.
 */
package app.ui2;

import android.view.View;

public final class ShowContentRunnable implements Runnable {
    public final AttachmentCallbacks owner;

    public ShowContentRunnable(AttachmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.loadingIndicator.setVisibility(View.GONE);
        owner.fragment.recyclerView.setVisibility(View.VISIBLE);
    }
}
