/*
 * Wraps a call to CommentsFragment.showComments with a fixed fragment and comments list, so the
 * call can be passed anywhere a Runnable is expected.
 */
package app.ui2;

import com.talvolia.fragments.CommentsFragment;

import java.util.List;

public final class CommentsRunnable implements Runnable {
    public final CommentsFragment fragment;
    public final List comments;

    public CommentsRunnable(CommentsFragment fragment, List comments) {
        this.fragment = fragment;
        this.comments = comments;
    }

    @Override
    public final void run() {
        CommentsFragment.showComments(this.fragment, this.comments);
    }

}
