/*
 * Receives one page of comments for a job and hands them to a callback as BWComment objects, but
 * only while a job with the requested id is still in the manager's shared job list. The list is
 * searched under its own lock. A job that is not found is reported through onFailure, the same way
 * as a failed query.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Comment;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Iterator;

public final class CommentPageHandler implements PaginatedQueryHandler {
    public final JobRepository commentManager;
    public final int jobId;
    public final int sourceType;
    public final JobRepository.CommentListCallback callback;


    public CommentPageHandler(JobRepository commentManager, int jobId, int sourceType, JobRepository.CommentListCallback callback) {
        this.commentManager = commentManager;
        this.jobId = jobId;
        this.sourceType = sourceType;
        this.callback = callback;
    }

    /**
     * The failure code and reason are not passed on; the callback only learns that the request
     * failed.
     */
    @Override
    public void OnFail(int Code, String Reason) {
        String.valueOf(21);
        String.valueOf(Code);
        if (this.callback != null) {
            String.valueOf(21);
            String.valueOf(Code);
            this.callback.onFailure();
        }

    }

    /**
     * Only Value is used and the page numbers are ignored. When a matching job is found, Value
     * must be a non-null list of Comment objects, or the cast or the iteration throws.
     */
    @Override
    public void Result(int Unused, int CurrentPage, int ItemsPerPage, Object Value) {
        ArrayList comments = (ArrayList)Value;
        // The success callback is invoked inside this synchronized block, so it runs while the
        // jobs list is locked.
        synchronized(this.commentManager.jobs) {
            Iterator jobIterator = this.commentManager.jobs.iterator();
            while (jobIterator.hasNext()) {
                BWJob job = (BWJob)jobIterator.next();
                if (job.getId() != this.jobId) {
                    continue;
                }

                // the job is still known: deliver its comments
                ArrayList commentArray = new ArrayList();

                Comment comment;
                // Each Comment is read in the loop body and wrapped in the update clause, so the
                // output keeps the input order and size.
                for(Iterator commentIterator = comments.iterator(); commentIterator.hasNext(); commentArray.add(new BWComment(this.commentManager.context, comment, this.sourceType))) {
                    comment = (Comment)commentIterator.next();
                }

                if (this.callback != null) {
                    this.callback.onSuccess(commentArray);
                }
                return;
            }
        }

        // Reached when no job in the list has jobId.
        if (this.callback != null) {
            this.callback.onFailure();
        }

    }
}
