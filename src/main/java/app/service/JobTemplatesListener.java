/*
 * Receives loaded job templates and keeps a copy of them on the JobRepository.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;

import java.util.ArrayList;

public final class JobTemplatesListener implements JobRepository.TemplateListCallback {
    public final JobRepository jobRepository;

    public JobTemplatesListener(JobRepository jobRepository) {
        this.jobRepository = jobRepository;
    }

    @Override
    public final void onTemplatesLoaded(ArrayList<BWJobTemplate> templates) {
        // A new ArrayList is built, so the repository's list is separate from the list the caller
        // passed in.
        this.jobRepository.templates = new ArrayList(templates);
    }

    /**
     * Errors are ignored, and the previously loaded templates stay in place.
     */
    @Override
    public final void onError() {
    }
}
