/*
 * Finishes adding a posted comment on the comments screen. It re-enables the three input controls,
 * clears the text and hides the keyboard, then adds the comment to the list and re-sorts it with
 * COMPARATOR_REVERSED.
 */
package app.ui2;

import app.ui.BaseFragmentActivity;

import com.talvolia.datamodel.BWComment;
import com.talvolia.fragments.CommentsFragment;

public final class CommentAddRunnable implements Runnable {
    public final CommentsFragment fragment;
    public final BWComment comment;

    public CommentAddRunnable(CommentsFragment fragment, BWComment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public final void run() {
        this.fragment.sendButton.setEnabled(true);
        this.fragment.commentInput.setEnabled(true);
        this.fragment.attachButton.setEnabled(true);
        this.fragment.commentInput.setText("");
        ((BaseFragmentActivity) this.fragment.getActivity()).hideKeyboard();
        // The list's adapter must be a CommentsAdapter and the activity a BaseFragmentActivity, or
        // the casts above and here throw.
        CommentsAdapter adapter = (CommentsAdapter) this.fragment.commentList.getAdapter();
        adapter.add(this.comment);
        adapter.sort(BWComment.COMPARATOR_REVERSED);
        adapter.notifyDataSetChanged();
        // CommentsLayoutListener runs once the list has laid out the new item.
        this.fragment.commentList.getViewTreeObserver().addOnGlobalLayoutListener(new CommentsLayoutListener(this.fragment));
    }
}
