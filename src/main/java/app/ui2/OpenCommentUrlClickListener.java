/*
 * A click handler that opens a comment's URL. It reads the FileViewHolder tagged on the view it
 * was built with, not on the clicked view. It then passes that comment's URL to Navigator.openUrl
 * with the adapter's context.
 */
package app.ui2;

import android.view.View;

import app.ui.Navigator;

import com.talvolia.datamodel.BWComment;

public final class OpenCommentUrlClickListener implements View.OnClickListener {

    public final CommentsAdapter fragment;
    public final View view;

    public OpenCommentUrlClickListener(CommentsAdapter fragment, View v) {

        this.fragment = fragment;
        this.view = v;
    }

    @Override
    public final void onClick(View view) {

        CommentsAdapter.FileViewHolder holder = (CommentsAdapter.FileViewHolder) this.view.getTag();

        BWComment comment = holder.comment;

        Navigator.openUrl(this.fragment.getContext(), comment.getUrl());
    }
}
