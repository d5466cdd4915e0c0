/*
 * Opens an image comment's URL in whichever app handles ACTION_VIEW for it. The comment comes from
 * the ImageViewHolder tagged on the view given at construction, not on the view that was clicked.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talvolia.datamodel.BWComment;

public final class OpenUrlClickListener implements View.OnClickListener {

    public final CommentsAdapter owner;
    public final View view;

    public OpenUrlClickListener(CommentsAdapter owner, View v) {

        this.owner = owner;
        this.view = v;
    }

    @Override
    public final void onClick(View view) {

        CommentsAdapter.ImageViewHolder holder = (CommentsAdapter.ImageViewHolder) this.view.getTag();

        BWComment comment = holder.comment;

        String url = comment.getUrl();

        // A null or empty URL ends the click early, so no intent is built without data.
        if (url == null || url.isEmpty()) {
            return;
        }

        // The intent carries only the action and the parsed URI, so Android chooses the handling
        // app by the URI's scheme.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        browserIntent.setData(Uri.parse(url));
        try {
            owner.getContext().startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // No app can open this URL; the click does nothing.
        }
    }
}
