/*
 * Clears the comments screen by passing a new empty list to the fragment's static setComments.
 */
package app.ui2;

import com.talvolia.fragments.CommentsFragment;

import java.util.ArrayList;

public final class CommentsResetRunnable implements Runnable {
    public final CommentsFragment fragment;

    public CommentsResetRunnable(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CommentsFragment.setComments(this.fragment, new ArrayList());
    }
}
