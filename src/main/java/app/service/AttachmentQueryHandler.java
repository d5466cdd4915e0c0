/*
 * Handles an attachment query: it adds the first returned attachment to every identity with the
 * given id across the repository's cached jobs, then hands it to the listener through runOnUi. An
 * empty result or a failed query calls onFailure instead. With a null listener both paths do
 * nothing, and the jobs are not updated either. The listener must be an AttachmentUpdateCallback,
 * because every path casts it.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AddAttachmentRunnable;
import com.talvolia.fragments.AttachmentUpdateCallback;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public final class AttachmentQueryHandler implements QueryHandler {

    public final JobRepository.JobEventListener listener;
    public final int identityId;
    public final JobRepository session;


    @Override
    public void Result(Object list) {
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) list;
        if (listener != null) {
            // Only the first attachment is used; any further ones are dropped.
            if (attachments.size() > 0) {
                BWAttachment attachment = new BWAttachment(attachments.get(0));

                JobRepository jobRepository = this.session;
                int identityId = this.identityId;
                // Holds the jobs list's monitor for the whole walk. One job can receive the
                // attachment on several roles when the same id fills them.
                synchronized (jobRepository.jobs) {
                    for (BWJob job : jobRepository.jobs) {
                        //Assignees
                        for (BWHumanIdentity identity : job.getAssignees()) {
                            if (identity.getId() == identityId)
                                identity.addAttachment(attachment);
                        }
                        //Creator
                        BWHumanIdentity creator = job.getCreatorIdentity();
                        // Creator, customer, dispatcher and entity are read without null checks,
                        // so each job must have all four.
                        if (creator.getId() == identityId)
                            creator.addAttachment(attachment);
                        //Customer
                        BWHumanIdentity customer = job.getCustomerIdentity();
                        if (customer.getId() == identityId)
                            customer.addAttachment(attachment);
                        //Dispatcher
                        BWHumanIdentity dispatcher = job.getDispatcherIdentity();
                        if (dispatcher.getId() == identityId)
                            dispatcher.addAttachment(attachment);
                        //Entity
                        BWVehicleIdentity entity = job.getEntityIdentity();
                        // The vehicle entity is matched against the same id as the human roles.
                        if (entity.getId() == identityId)
                            entity.addAttachment(attachment);
                    }
                }
                AttachmentUpdateCallback listener1 = (AttachmentUpdateCallback) this.listener;
                AddAttachmentRunnable runnable = new AddAttachmentRunnable(listener1, attachment);
                listener1.runOnUi(runnable);
            } else {
                ((AttachmentUpdateCallback) listener).onFailure();
            }
        }
    }

    @Override
    public void OnFail(int status, String message) {
        if (listener != null) {
            ((AttachmentUpdateCallback) listener).onFailure();
        }
    }


    public AttachmentQueryHandler(JobRepository jobRepository, JobRepository.JobEventListener listener, int identityId) {
        this.session = jobRepository;
        this.listener = listener;
        this.identityId = identityId;
    }
}
