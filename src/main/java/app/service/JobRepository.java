/*
 * Keeps an in-memory cache of jobs fetched page by page through FleetManager. It applies
 * task-value, time, state and progress edits to that cache and announces each change as a
 * broadcast intent through the BroadcastHelper. Each method here that touches the jobs list holds
 * that list's monitor, and each cached job records the page it came from, or -1 when it is a
 * leftover from an earlier fetch. Task updates go to the server, and the reply decides which value
 * the cache keeps; a success may also move the job to progressing. reloadJobs fetches the first
 * page and loadMoreJobs the next one, and the loading flag makes either return at once while
 * another is in flight.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.JobTask;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastHelper;

public final class JobRepository
        implements JobStore {
    /**
     * Entries from the latest fetched page come first and leftovers from earlier fetches follow
     * them, so list order is display order as well as cache content.
     */
    public final ArrayList<BWJob> jobs = new ArrayList<>();

    /**
     * Selects which timestamp updateJobTime writes; startTime and endTime also overwrite the
     * matching estimate, while the two estimate values touch only the estimate.
     */
    public enum JobTimeField {
        dueDate,
        startTime,
        endTime,
        startTimeEstimate,
        endTimeEstimate
    }

    public interface JobSelectionListener {
    }
    public interface JobEventListener {
    }

    public interface JobFilterListener {
    }
    /** Told when a job action (a delete) has been carried out, or that it failed. */
    public interface JobTaskListener {
        void onComplete();

        /** The action failed; by default nothing more is done. */
        default void onError() {
        }
    }

    /**
     * Told how a job creation ended: onJobCreated (also named onSuccess3; each defaults to the
     * other, so an implementation overrides one) or onFailure.
     */
    public interface JobCommentListener {
        default void onJobCreated() {
            onSuccess3();
        }

        default void onSuccess3() {
            onJobCreated();
        }

        void onFailure();
    }

    /**
     * Told how reloadJobs or loadMoreJobs ended; when a fetch is skipped because one is already
     * running or no pages remain, neither method is called.
     */
    public interface JobListCallback {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure() {
            onError();
        }

        default void onError() {
            onFailure();
        }
    }

    /**
     * Told how refreshJob ended; onSuccess also fires when the server returned no job, in which
     * case the cache is left as it was.
     */
    public interface JobRefreshCallback {
        void onSuccess();

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure() {
            onError();
        }

        default void onError() {
            onFailure();
        }
    }

    public interface CommentListCallback {
        void onSuccess(List<BWComment> list);

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure() {
            onError();
        }

        default void onError() {
            onFailure();
        }
    }

    public interface CommentCallback {
        void onSuccess(BWComment comment);

        /** The failure under its two names; each defaults to the other, so an implementation overrides one. */
        default void onFailure() {
            onError();
        }

        default void onError() {
            onFailure();
        }
    }

    public interface TemplateListCallback {
        void onTemplatesLoaded(ArrayList<BWJobTemplate> list);

        /**
         * The failure under its three names; each defaults to the next (onFailure, onError,
         * onLoadStarted, then onFailure again), so an implementation overrides one.
         */
        default void onFailure() {
            onError();
        }

        default void onError() {
            onLoadStarted();
        }

        default void onLoadStarted() {
            onFailure();
        }
    }

    /**
     * Used by updateNumberTask, updateTextTask and updateJobProgress; a server failure arrives
     * with code 0 and a message naming the requested value, and the reference may be null on the
     * server path.
     */
    public abstract static class TaskUpdateCallback {
        public abstract void onSuccess();

        /**
         * The failure, a message and a code (192: a required task of a done job), under its two
         * names; each defaults to the other, so a subclass overrides one.
         */
        public void onFailure(String string, int n) {
            onError(string, n);
        }

        public void onError(String string, int n) {
            onFailure(string, n);
        }
    }

    /**
     * Passed to filter.description before every reload.
     */
    public Context context;

    public OrganizationService service;
    /**
     * Supplies every query parameter for reloadJobs and loadMoreJobs; getFilter hands out this
     * same object, so edits made through it shape the next fetch.
     */
    public BWJobFilter filter;
    /**
     * Every intent of this class is sent through it, so it has to be set before any update or
     * fetch runs.
     */
    public BroadcastHelper broadcaster;

    /**
     * Last page number the server reported; loadMoreJobs asks for the page after it, and
     * updateJobProgress may step it back.
     */
    public int currentPage;
    /**
     * Taken from the totalPages argument of the latest result, not from the handler's pageCount
     * argument; loadMoreJobs stops once currentPage reaches it.
     */
    public int pageCount;
    /**
     * Set when a list fetch starts and cleared in both result paths and by reset; while true,
     * reloadJobs and loadMoreJobs return at once.
     */
    public boolean loading;

    /**
     * Copied into the filter on each getFilter call.
     */
    public ArrayList<BWJobTemplate> templates = new ArrayList<>();

    public long lastUpdate = 0L;


    /**
     * Sends JOB_UPDATED with the job id under JOB_ID; each local change below ends here, so
     * listeners can refresh that one job.
     */
    public final void broadcastJobUpdated(int jobId) {
        Intent intent = new Intent("com.talvolia.broadcast.JOB_UPDATED");
        intent.putExtra("JOB_ID", jobId);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Finds the job whose id equals taskId and, inside it, the first task whose template task id
     * equals position. The value is written only when that task is boolean; the first positional
     * match ends the inner search either way. No matching job or task means nothing changes and
     * nothing is broadcast.
     */
    public final void setBooleanTaskValue(int taskId, int position, boolean isChecked) {

            ArrayList<BWJob> arrayList = this.jobs;
            // Held for the whole search, so a reload or load-more on another thread cannot clear
            // or refill the list while it is being walked.
            synchronized (arrayList) {

                for (BWJob job : this.jobs) {
                    if (job.getId() != taskId) continue;

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getJobTemplateTaskId() != position) continue;
                        // A task of another type at that position stops the search without
                        // writing, so a call with the wrong setter changes nothing.
                        if (task.getJobTaskType() != JobTask.JobTaskType._boolean_) break;
                        ((BWJobTaskBoolean)task).setCurrentValue(isChecked);
                        // Runs before the broadcast, so listeners that read the job find it
                        // already in its updated state.
                        job.updateInfoForSections();
                        JobRepository.this.broadcastJobUpdated(taskId);
                        break;

                    }

                }
            }
    }

    /**
     * Same search as setBooleanTaskValue, writing the timestamp only into a date task.
     */
    public final void setDateTaskValue(int taskId, int position, long timestamp) {

            ArrayList<BWJob> arrayList = this.jobs;
            synchronized (arrayList) {

                for (BWJob job : this.jobs) {
                    if (job.getId() != taskId) continue;

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getJobTemplateTaskId() != position) continue;

                        if (task.getJobTaskType() != JobTask.JobTaskType._date_) break;
                        ((BWJobTaskDate)task).setCurrentValue(timestamp);
                        job.updateInfoForSections();
                        JobRepository.this.broadcastJobUpdated(taskId);
                        break;
                    }

                }
            }
    }

    /**
     * Same search, writing num only into a number task; updateNumberTask uses it both to restore
     * the old value and to commit the new one.
     */
    public final void setNumberTaskValue(int taskId, int position, Double num) {
        ArrayList<BWJob> arrayList;
        arrayList = this.jobs;

        synchronized (arrayList) {

            for (BWJob job : this.jobs) {
                if (job.getId() != taskId) continue;

                for (BWJobTask task : job.getTasks()) {
                    if (task.getJobTemplateTaskId() != position) continue;

                    if (task.getJobTaskType() != JobTask.JobTaskType._number_) break;
                    ((BWJobTaskNumber)task).setCurrentValue(num);
                    job.updateInfoForSections();
                    JobRepository.this.broadcastJobUpdated(taskId);
                    break;
                }
            }
        }
    }

        /**
         * Accepts either a text or a text-enum task at the matching position and writes the same
         * string into whichever it finds; any other type stops the search without a write.
         */
        public final void setTextTaskValue(int taskId, int position, String text) {
            ArrayList<BWJob> arrayList;
            arrayList = this.jobs;

            synchronized (arrayList) {

                for (BWJob job : this.jobs) {
                    if (job.getId() != taskId) continue;

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getJobTemplateTaskId() != position) continue;
                        if (task.getJobTaskType() == JobTask.JobTaskType._text_) {
                            ((BWJobTaskText)task).setCurrentValue(text);
                            job.updateInfoForSections();
                            JobRepository.this.broadcastJobUpdated(taskId);
                            break;
                        }

                        if (task.getJobTaskType() != JobTask.JobTaskType._text_enum_) break;
                        ((BWJobTaskTextEnum)task).setCurrentValue(text);
                        job.updateInfoForSections();
                        JobRepository.this.broadcastJobUpdated(taskId);
                        break;

                    }

                }
            }
    }

    /**
     * Sends num for one number task to FleetManager, with n as the value to restore on failure;
     * the cache is not changed before the reply. A done job whose matching task is required on
     * done is refused locally: n is written, onFailure gets code 192, and nothing is sent.
     */
    public final void updateNumberTask(int taskId, int position, String comment, Double n, Double num,TaskUpdateCallback callback) {

            ArrayList<BWJob> arrayList = this.jobs;
            synchronized (arrayList) {

                for (BWJob job : this.jobs) {
                    if (job.getId() != taskId) continue;
                    // Only done jobs are checked here; for any other progress the update goes
                    // straight to the server.
                    if (job.getProgress() != Job.Progress.done) continue;

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getJobTemplateTaskId() != position) continue;
                        if (!task.isRequiredOnDone()) continue;

                            // Called while this thread already holds the list's monitor; the
                            // setter locks the same list again, which Java allows because monitors
                            // are reentrant.
                            this.setNumberTaskValue(taskId, position, n);
                        callback.onFailure("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk", 192);
                            return;

                    }

                }
            }

            // Issued after the synchronized block has ended, so the list is not locked while this
            // call is made.
            FleetManager.UpdateJobTaskNumber(
                taskId, position, comment, num,
                    new CompletionListener() {
                        @Override
                        public void OnFail(int errorCode, String errorMessage) {
                            // The message names the attempted value; for example, a failed 12.5
                            // gives "UpdateJobTask KO: to '12.5'", passed with code 0.
                            String message = "UpdateJobTask KO: to '" + num + "'";
                            JobRepository.this.setNumberTaskValue(taskId, position, n);
                            if (callback != null) {
                                callback.onFailure(message, 0);
                            }
                        }

                        @Override
                        public void OnSuccess() {
                            JobRepository.this.setNumberTaskValue(taskId, position, num);
                            // A successful task update may move a backlog or ready job to
                            // progressing, which is a further server request.
                            JobRepository.startJobIfReady(JobRepository.this, taskId);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
            );
    }

    /**
     * Text counterpart of updateNumberTask: text and newText go to FleetManager, newText is kept
     * on success, and previousText is written back on a server failure or on the local refusal for
     * a required task of a done job.
     */
    public final void updateTextTask(int taskId, int position, String text, String previousText, String newText, JobRepository.TaskUpdateCallback callback) {
            ArrayList<BWJob> arrayList = this.jobs;
            boolean cannotBeModified = false;
            synchronized (arrayList) {

                for (BWJob job : this.jobs) {
                    if (job.getId() != taskId) continue;
                    if (job.getProgress() != Job.Progress.done) continue;

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getJobTemplateTaskId() != position) continue;
                        if (task.isRequiredOnDone()) {
                            cannotBeModified = true;
                            break;
                        }

                    }
                    // Checked as soon as the task scan of a matching done job ends, so the refusal
                    // and the write-back happen while the list is still locked.
                    if (cannotBeModified) {
                        this.setTextTaskValue(taskId, position, previousText);


                        callback.onFailure("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk", 192);
                        return;
                    }
                }
            }
            FleetManager.UpdateJobTaskText(
                taskId, position, text, newText,
                new CompletionListener() {
                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        String message = "UpdateJobTask KO: to '" + newText + "'";
                        JobRepository.this.setTextTaskValue(taskId, position,previousText);
                        if (callback != null) {
                            callback.onFailure(message, 0);
                        }
                    }

                    @Override
                    public void OnSuccess() {
                        JobRepository.this.setTextTaskValue(taskId, position, newText);
                        JobRepository.startJobIfReady(JobRepository.this, taskId);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            );

    }
    /**
     * Asks FleetManager to move a job to the given progress and leaves the cache alone until the
     * reply. On failure, previousProgress is written into the cache and broadcast. On success, the
     * undone count is requested, the new progress is written, and the list is refetched.
     */
    public final void updateJobProgress(int jobId, Job.Progress previousProgress, Job.Progress progress, JobRepository.TaskUpdateCallback callback) {
        FleetManager.UpdateJobProgress(
                jobId, progress,
                new CompletionListener() {
                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        String message = "UpdateJobProgress KO: to '" + progress + "'";
                        JobRepository.setJobProgress(JobRepository.this, jobId, previousProgress);
                        if (callback != null) {
                            callback.onFailure(message, 0);
                        }
                    }

                    @Override
                    public void OnSuccess() {
                        FleetManager.GetJobsUndoneCount(
                                new JobUndoneCountHandler(JobRepository.this)
                        );
                        JobRepository.setJobProgress(JobRepository.this, jobId, progress);
                        BWJob job = JobRepository.this.getJob(jobId);
                        int page = job != null ? job.getPage() : -1;
                        // A job on page p with 1 < p <= currentPage is refetched from its own page
                        // by winding currentPage back to p-1 and loading more. For example, a job
                        // on page 3 with currentPage 4 sets currentPage to 2, and page 3 is
                        // requested. Page 1, -1, a page above currentPage, or a job no longer
                        // cached falls back to a full reload.
                        if (page > 1 && page <= JobRepository.this.currentPage) {
                            JobRepository.this.currentPage = page - 1;
                            JobRepository.this.loadMoreJobs(null);
                        } else {
                            // With false, jobs missing from the new first page stay in the cache,
                            // marked -1.
                            JobRepository.this.reloadJobs(false, null);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
        );
    }
    /**
     * Refreshes the filter's cached templates on every call, then returns the shared filter object
     * itself rather than a new one.
     */
    public final BWJobFilter getFilter() {
        this.filter.setCachedTemplates(this.templates);
        return this.filter;
    }




    /**
     * Returns a BWJob constructed from the first cached job with that id, or null when none is
     * cached.
     */
    public final BWJob getJob(int jobId) {




            ArrayList<BWJob> arrayList = this.jobs;
            synchronized (arrayList) {

                for (BWJob jj : this.jobs) {
                    if (jj.getId() != jobId) continue;
                    BWJob job = new BWJob(jj);
                    return job;
                }

                return null;
            }

    }
    /**
     * Fetches one job by id and puts it into the cache in place of the entry with the same id,
     * keeping that entry's page number. A job not yet cached is appended with page -1, and unlike
     * a replacement, no JOB_UPDATED is broadcast for it. An empty result leaves the cache
     * untouched and still reports success.
     */
    public final void refreshJob(int jobId, JobRefreshCallback callback) {
        ArrayList<Long> jobIds = new ArrayList<Long>();
        jobIds.add(Long.valueOf(jobId));
        FleetManager.GetJobs(
                jobIds,
                1,
                1,
                new PaginatedQueryHandler() {
                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }

                    @Override
                    public void Result(int currentPage, int totalPages, int pageCount, Object result) {
                        ArrayList<Job> fleetJobs = (ArrayList<Job>)result;
                        fleetJobs.toString();
                        if (!fleetJobs.isEmpty()) {
                            ArrayList<BWJob> cachedJobs = JobRepository.this.jobs;
                            synchronized (cachedJobs) {
                                boolean found = false;
                                // Only the first returned job is used.
                                BWJob refreshedJob = new BWJob(fleetJobs.get(0));
                                for (int i = 0; i < JobRepository.this.jobs.size(); ++i) {
                                    BWJob job = JobRepository.this.jobs.get(i);
                                    if (job.getId() != refreshedJob.getId()) continue;
                                    found = true;
                                    refreshedJob.setPage(job.getPage());
                                    JobRepository.this.jobs.set(i, refreshedJob);
                                    JobRepository.this.broadcastJobUpdated(jobId);
                                    break;
                                }
                                if (!found) {
                                    refreshedJob.setPage(-1);
                                    JobRepository.this.jobs.add(refreshedJob);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
        );
    }

    /**
     * Fetches the first page for the current filter and makes it the head of the cache. With
     * zeroResultsToo false, older jobs missing from that page are kept after it with page -1; with
     * true, they are dropped. For example, a cache of 1,2,3 and a result of 3,4 becomes 3,4,1,2
     * with false, or 3,4 with true.
     */
    public final void reloadJobs(boolean zeroResultsToo, JobListCallback callback) {

        // A reload asked for while another fetch is running is dropped, and its callback is never
        // called.
        if (this.loading) {
            return;
        }
        this.filter.description(this.context);
        this.loading = true;
        // JOB_LIST_UPDATE marks the start; JOB_LIST_UPDATED follows on either outcome.
        Intent busyIntent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATE");
        this.broadcaster.sendBroadcast(busyIntent);
        FleetManager.GetJobs(
                this.filter.getQuery(),
                this.filter.isSub(),
                this.filter.isParent(),
                this.filter.autoUpdate(),
                this.filter.templateIds(),
                this.filter.getProgresses(),
                this.filter.getPriorities(),
                1,
                10,
                        new PaginatedQueryHandler() {
                            @Override
                            public void OnFail(int errorCode, String errorMessage) {
                                // loading is cleared before the broadcast, so a listener reacting
                                // to it can start another fetch straight away.
                                JobRepository.this.loading = false;
                                Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
                                JobRepository.this.broadcaster.sendBroadcast(intent);
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                            @Override
                            public void Result(int currentPage, int totalPages, int pageCount, Object result) {
                                ArrayList<Job> fleetJobs = (ArrayList<Job>)result;
                                fleetJobs.toString();
                                JobRepository.this.currentPage = currentPage;
                                JobRepository.this.pageCount = totalPages;
                                ArrayList<BWJob> cachedJobs = JobRepository.this.jobs;
                                synchronized (cachedJobs) {
                                    // With zeroResultsToo true this stays empty, so only the new
                                    // page survives the clear below.
                                    ArrayList<BWJob> preservedJobs = new ArrayList<>(JobRepository.this.jobs.size());
                                    if (!zeroResultsToo) {
                                        for (BWJob existingJob : JobRepository.this.jobs) {
                                            existingJob.setPage(-1);
                                            preservedJobs.add(existingJob);
                                        }
                                    }
                                    JobRepository.this.jobs.clear();
                                    for (Job fleetJob : fleetJobs) {
                                        BWJob bwJob = new BWJob(fleetJob);
                                        bwJob.setPage(currentPage);
                                        JobRepository.this.jobs.add(bwJob);
                                        int i = preservedJobs.size();
                                        // Removes at most one leftover per fetched job, so an id
                                        // on the new page is not listed twice.
                                        while (--i >= 0) {
                                            BWJob existingJob = preservedJobs.get(i);
                                            if (bwJob.getId() != existingJob.getId()) continue;
                                            preservedJobs.remove(i);
                                            break;
                                        }
                                    }
                                    JobRepository.this.jobs.addAll(preservedJobs);
                                }
                                JobRepository.this.loading = false;
                                Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
                                JobRepository.this.broadcaster.sendBroadcast(intent);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }

        );
    }

    /**
     * Fetches the page after currentPage and merges it. Every cached job from the returned page
     * onward is pulled out and marked -1, the new page is appended, and pulled-out jobs missing
     * from it go back at the end. Leftovers already at -1 sort below any page and stay where they
     * are.
     */
    public final void loadMoreJobs(JobListCallback callback) {

        if (this.loading) {
            return;
        }
        // Nothing is fetched once the last known page is reached, and the callback is not called;
        // after reset, both counters are 1, so a reload has to run first.
        if (this.currentPage >= this.pageCount) {
            return;
        }
        this.loading = true;
        Intent busyIntent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
        this.broadcaster.sendBroadcast(busyIntent);
        FleetManager.GetJobs(
                this.filter.getQuery(),
                this.filter.isSub(),
                this.filter.isParent(),
                this.filter.autoUpdate(),
                this.filter.templateIds(),
                this.filter.getProgresses(),
                this.filter.getPriorities(),
                this.currentPage + 1,
                10,
                        new PaginatedQueryHandler() {
                            @Override
                            public void OnFail(int errorCode, String errorMessage) {
                                JobRepository.this.loading = false;
                                Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                                JobRepository.this.broadcaster.sendBroadcast(intent);
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                            @Override
                            public void Result(int currentPage, int totalPages, int pageCount, Object result) {
                                ArrayList<Job> fleetJobs = (ArrayList<Job>)result;
                                fleetJobs.toString();
                                JobRepository.this.currentPage = currentPage;
                                JobRepository.this.pageCount = totalPages;
                                ArrayList<BWJob> cachedJobs = JobRepository.this.jobs;
                                synchronized (cachedJobs) {

                                    ArrayList<BWJob> preservedJobs = new ArrayList<>(JobRepository.this.jobs.size());
                                    // Walks backwards so removing by index does not skip entries.
                                    // For example, with A,B on page 1 and C,D on page 2, a
                                    // returned page 2 of D,E pulls out D and C, leaving A,B; it
                                    // then appends D and E, and puts C back at the end with page
                                    // -1.
                                    int i = JobRepository.this.jobs.size();
                                    while (--i >= 0) {
                                        BWJob existingJob = JobRepository.this.jobs.get(i);
                                        if (existingJob.getPage() < currentPage) continue;
                                        existingJob.setPage(-1);
                                        preservedJobs.add(existingJob);
                                        JobRepository.this.jobs.remove(i);
                                    }
                                    for (Job fleetJob : fleetJobs) {
                                        BWJob bwJob = new BWJob(fleetJob);
                                        bwJob.setPage(currentPage);
                                        JobRepository.this.jobs.add(bwJob);
                                        int j = preservedJobs.size();
                                        while (--j >= 0) {
                                            BWJob existingJob = preservedJobs.get(j);
                                            if (bwJob.getId() != existingJob.getId()) continue;
                                            preservedJobs.remove(j);
                                            break;
                                        }
                                    }
                                    JobRepository.this.jobs.addAll(preservedJobs);
                                }
                                JobRepository.this.loading = false;
                                Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                                JobRepository.this.broadcaster.sendBroadcast(intent);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }

        );
    }

    /**
     * Clears the filter and the cache and sets both page counters to 1; clearing loading lets the
     * next reload start at once.
     */
    public final void reset() {
        this.filter.reset();
        ArrayList<BWJob> arrayList = this.jobs;
        synchronized (arrayList) {
            this.jobs.clear();
        }
        this.currentPage = 1;
        this.pageCount = 1;
        this.loading = false;
    }

    /**
     * Moves the job to progressing through updateJobProgress only when it is cached in backlog or
     * ready, passing its current progress as the rollback value and no callback; the request is
     * made while the list lock is held.
     */
    public static void startJobIfReady(JobRepository repository, int jobId) {
        ArrayList<BWJob> arrayList;
        arrayList = repository.jobs;
        synchronized (arrayList) {
            for (BWJob job : repository.jobs) {
                if (job.getId() != jobId) continue;

                    if (job.getProgress() == Job.Progress.backlog || job.getProgress() == Job.Progress.ready) {
                        repository.updateJobProgress(jobId,job.getProgress(), Job.Progress.progressing, null);
                    }
                    break;




            }
        }
    }
    /**
     * Sends JOB_CREATED with the id under JOB_ID; the cache is not touched.
     */
    public static void broadcastJobCreated(JobRepository repository, int jobId) {
        Intent intent = new Intent("com.talvolia.broadcast.JOB_CREATED");
        intent.putExtra("JOB_ID", jobId);
        repository.broadcaster.sendBroadcast(intent);
    }

    /**
     * Writes the timestamp into the cached job with that id and into every linked job with that id
     * found in any cached job's links, so each copy of the job carries the same time. One
     * JOB_UPDATED goes out if at least one copy changed, and none if the id was not found.
     */
    public static void updateJobTime(JobRepository repository, int jobId, JobRepository.JobTimeField timeType, long timestamp) {
        ArrayList<BWJob> arrayList;
        arrayList = repository.jobs;
        synchronized (arrayList) {
            boolean found = false;
            for (BWJob job : repository.jobs) {
                if (job.getId() == jobId) {
                    switch (timeType) {
                        case dueDate:
                            job.setDueTimeStamp(timestamp);
                            break;
                        case startTime:
                            job.setStartTimeStamp(timestamp);
                            job.setStartTimeStampEstimate(timestamp);
                            break;
                        case endTime:
                            job.setEndTimeStamp(timestamp);
                            job.setEndTimeStampEstimate(timestamp);
                            break;
                        case startTimeEstimate:
                            job.setStartTimeStampEstimate(timestamp);
                            break;
                        case endTimeEstimate:
                            job.setEndTimeStampEstimate(timestamp);
                            break;
                    }
                    found = true;
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob jl = link.getLinkedJob();
                    if (jl.getId() == jobId) {
                        switch (timeType) {
                            case dueDate:
                                jl.setDueTimeStamp(timestamp);
                                break;
                            case startTime:
                                jl.setStartTimeStamp(timestamp);
                                jl.setStartTimeStampEstimate(timestamp);
                                break;
                            case endTime:
                                jl.setEndTimeStamp(timestamp);
                                jl.setEndTimeStampEstimate(timestamp);
                                break;
                            case startTimeEstimate:
                                jl.setStartTimeStampEstimate(timestamp);
                                break;
                            case endTimeEstimate:
                                jl.setEndTimeStampEstimate(timestamp);
                                break;
                        }
                        found = true;
                    }
                }
            }

            if (found) {
                repository.broadcastJobUpdated(jobId);
            }
        }
    }

    /**
     * Same cache-and-links update as updateJobTime, applied to the job's state.
     */
    public static void updateJobState(JobRepository repository, int jobId, Job.State state) {
        ArrayList<BWJob> arrayList;
        arrayList = repository.jobs;
        synchronized (arrayList) {
            boolean found = false;
            for (BWJob job : repository.jobs) {
                if (job.getId() == jobId) {
                    job.setState(state);
                    found = true;
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob jl = link.getLinkedJob();
                    if (jl.getId() == jobId) {
                        jl.setState(state);
                        found = true;
                    }
                }
            }
            if (found) {
                repository.broadcastJobUpdated(jobId);
            }
        }
    }

    /**
     * Same cache-and-links update, applied to progress; updateJobProgress uses it both to commit
     * and to roll back, and it sends nothing to the server.
     */
    public static void setJobProgress(JobRepository repository, int jobId, Job.Progress progress) {
        ArrayList<BWJob> arrayList;
        arrayList = repository.jobs;
        synchronized (arrayList) {
            boolean found = false;
            for (BWJob job : repository.jobs) {
                if (job.getId() == jobId) {
                    job.setProgress(progress);
                    found = true;
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob jl = link.getLinkedJob();
                    if (jl.getId() == jobId) {
                        jl.setProgress(progress);
                        found = true;
                    }
                }
            }
            if (found) {
                repository.broadcastJobUpdated(jobId);
            }
        }
    }

}
