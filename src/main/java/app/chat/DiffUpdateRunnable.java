/*
 * Applies one conversation list to the list fragment's adapter: it loads the adapter's
 * DiffCallback with the current and new lists, computes the difference, swaps in the new list and
 * then dispatches the changes.
 */
package app.chat;

import android.util.Log;

import java.util.List;

import app.dialog.Dialog2;
import app.messages.dialog.DialogsAdapter;

public final class DiffUpdateRunnable implements Runnable {

    public final ConversationsListFragment fragment;
    public final List conversations;

    public DiffUpdateRunnable(ConversationsListFragment fragment, List conversations) {
        this.fragment = fragment;
        this.conversations = conversations;
    }

    @Override
    public final void run() {
        Log.d("ConvsListFragment", "Update");
        DialogsAdapter<Dialog2> dialogsAdapter = fragment.dialogsAdapter;
        DialogsAdapter.DiffCallback diffCallback = dialogsAdapter.diffCallback;
        // The old list has to be read before the swap below, and calculateDiff runs synchronously
        // on the calling thread.
        diffCallback.oldList = dialogsAdapter.dialogs;
        diffCallback.newList = conversations;
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(diffCallback);
        // Swapping before dispatch means the adapter binds the new items once it is notified.
        dialogsAdapter.dialogs = conversations;
        diffResult.dispatchUpdatesTo(dialogsAdapter);
    }
}
