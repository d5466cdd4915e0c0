/*
 * Turns the outcome of posting a comment into callback calls; on success it builds the new comment
 * locally from the posted text instead of reading it back.
 */
package app.service;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import java.util.Calendar;

public final class CommentPostListener implements CompletionListener {
    public final JobRepository commentManager;
    public final JobRepository.CommentCallback callback;
    public final String text;


    public CommentPostListener(JobRepository commentManager, String text, JobRepository.CommentCallback callback) {
        this.commentManager = commentManager;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        // The author is the localized R.string.Me text, and the time is the device clock when the
        // success arrives.
        BWComment newComment = new BWComment(this.commentManager.context.getString(R.string.Me), Calendar.getInstance().getTimeInMillis(), this.text);
        if (this.callback != null) {
            this.callback.onSuccess(newComment);
        }
    }

    @Override
    public void OnFail(int Code, String Reason) {
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }
}
