/*
 * Turns the completion of a comment post into a BWComment for the caller. The comment is built
 * locally from the posted text, the current time and the app's string for the current user, not
 * from a server reply. A failure reaches onFailure without details, and a null callback ignores
 * both outcomes.
 */
package app.service;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import java.util.Calendar;

public final class CommentCompletionListener implements CompletionListener {
    public final String text;
    public final JobRepository.CommentCallback callback;

    public final JobRepository session;


    @Override
    public void OnSuccess() {
        //Create BWComment for listener.
        final BWComment comment = new BWComment(session.context.getString(R.string.Me), Calendar.getInstance().getTimeInMillis(), text);
        if (callback != null) {
            callback.onSuccess(comment);
        }
    }

    @Override
    public void OnFail(int error, String s) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    public CommentCompletionListener(JobRepository jobRepository, String text, JobRepository.CommentCallback callback) {
        this.session = jobRepository;
        this.text = text;
        this.callback = callback;
    }
}
