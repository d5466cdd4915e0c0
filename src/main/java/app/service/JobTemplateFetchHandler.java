/*
 * Converts one page of JobTemplate query results into BWJobTemplate objects and hands the list to
 * the TemplateListCallback. The page, page count and item count are ignored, so each call delivers
 * only the items of its own result.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.JobTemplate;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Iterator;

public final class JobTemplateFetchHandler implements PaginatedQueryHandler {
    public final JobRepository.TemplateListCallback callback;

    public JobTemplateFetchHandler(JobRepository.TemplateListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void Result(int page, int pageCount, int itemCount, Object result) {
        ArrayList<JobTemplate> list = (ArrayList<JobTemplate>) result;
        ArrayList<BWJobTemplate> bwList = new ArrayList<>();
        // Keeps the order of the query result. The conversion runs even when no callback is set.
        Iterator<JobTemplate> it = list.iterator();
        while(it.hasNext()) {
            bwList.add(new BWJobTemplate(it.next()));
        }
        // A null callback throws away the converted list. OnFail, by contrast, calls the callback
        // without checking it.
        if(this.callback != null) {
            this.callback.onTemplatesLoaded(bwList);
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        callback.onFailure();
    }
}
