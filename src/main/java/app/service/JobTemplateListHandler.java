/*
 * Converts a page of JobTemplate results into BWJobTemplate objects for the TemplateListCallback.
 * The paging arguments are not used, so every call passes on just the templates in that one
 * result.
 */
package app.service;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.JobTemplate;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Iterator;

public final class JobTemplateListHandler implements PaginatedQueryHandler {
    public final JobRepository.TemplateListCallback callback;

    public JobTemplateListHandler(JobRepository.TemplateListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void Result(int page, int pageCount, int itemCount, Object result) {
        ArrayList<JobTemplate> list = (ArrayList<JobTemplate>) result;
        // The conversion happens only when there is a callback to receive it, which avoids work
        // whose result would be dropped.
        if(callback != null) {
            ArrayList<BWJobTemplate> bwList = new ArrayList<>();
            Iterator<JobTemplate> it = list.iterator();
            while(it.hasNext()) {
                // Wraps each element in query order, so the callback sees the same order as the
                // server result.
                bwList.add(new BWJobTemplate(it.next()));
            }
            callback.onTemplatesLoaded(bwList);
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // Failure details, meaning the code and message, are not passed on. The callback only
        // learns that the load failed.
        callback.onFailure();
    }
}
