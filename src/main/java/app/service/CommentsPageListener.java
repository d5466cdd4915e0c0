/*
 * Converts one page of comments for a job into BWComment objects and hands the whole list to the
 * caller. Total, offset and limit are not used, so the caller keeps any paging state.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.Comment;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public final class CommentsPageListener implements PaginatedQueryHandler {

    public final JobRepository session;
    public final int jobId;
    public final JobRepository.CommentListCallback callback;

    @Override
    public void Result(int total, int offset, int limit, Object list) {
        final ArrayList<Comment> comments = (ArrayList<Comment>) list;

        final ArrayList<BWComment> bwComments = new ArrayList<>();

        for (Comment c : comments) {
            // Each comment gets the job id and the repository's context.
            BWComment comment = new BWComment(session.context, c, jobId);
            bwComments.add(comment);
        }
        // The conversion runs even with a null callback, and an empty page reaches onSuccess as an
        // empty list.
        if (callback != null) {
            callback.onSuccess(bwComments);
        }
    }

    @Override
    public void OnFail(int error, String msg) {
        String.valueOf(21);
        String.valueOf(error);
        if (callback != null) {
            String.valueOf(21);
            String.valueOf(error);
            callback.onFailure();
        }
    }

    public CommentsPageListener(JobRepository jobRepository, int jobId, JobRepository.CommentListCallback callback) {
        this.session = jobRepository;
        this.jobId = jobId;
        this.callback = callback;
    }
}
