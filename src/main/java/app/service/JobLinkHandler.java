/*
 * Query handler whose result is a job id as an Integer. With a positive stored job id it links the
 * result to that job through FleetManager.SetJobLink using the parentOf link type; with 0 or less
 * it skips linking and reloads the job list. Failures reach the comment listener's onFailure when
 * a listener is set.
 */
package app.service;

import com.mivaren.context.FleetManager;
import com.mivaren.context.JobLink;
import com.mivaren.context.QueryHandler;

public final class JobLinkHandler implements QueryHandler {
    public final JobRepository repository;
    public final int val$jobId;
    public final JobRepository.JobCommentListener val$listener;

    @Override
    public final void Result(Object obj) {
        Integer num = (Integer) obj;
        if (this.val$jobId > 0) {
            FleetManager.SetJobLink(num, this.val$jobId, JobLink.LinkTypeId(JobLink.LinkType.parentOf), 0, new JobDeleteCompletion(this, num));
        } else {
            this.repository.reloadJobs(true, new JobRemovalListener(this, num));
        }
    }

    @Override
    public final void OnFail(int i, String str) {
        JobRepository.JobCommentListener jobCommentListener = this.val$listener;
        if (jobCommentListener != null) {
            jobCommentListener.onFailure();
        }
    }

    public JobLinkHandler(JobRepository jobRepository, int i, JobRepository.JobCommentListener jobCommentListener) {
        this.repository = jobRepository;
        this.val$jobId = i;
        this.val$listener = jobCommentListener;
    }
}
