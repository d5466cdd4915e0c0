/*
 * Job repository callback that drives the template fragment's list: each event is posted through
 * the fragment's runOnUiThreadSafe. A load start hands off to EmptyListRunnable; a finished load
 * replaces the template list, refreshes the adapter, hides the loading indicator, shows the list
 * and shows a centred toast when nothing came back.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJobTemplate;

import java.util.ArrayList;

import app.service.JobRepository;

public final class JobTemplateListener implements JobRepository.TemplateListCallback {

    public final JobTemplateFragment owner;

    public JobTemplateListener(JobTemplateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadStarted() {
        owner.runOnUiThreadSafe(new EmptyListRunnable(this));
    }

    @Override
    public void onTemplatesLoaded(final ArrayList<BWJobTemplate> templates) {
        owner.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                // Clearing before addAll makes each load replace the previous results instead of
                // appending to them.
                owner.jobTemplates.clear();
                owner.jobTemplates.addAll(templates);
                owner.templateAdapter.notifyDataSetChanged();
                owner.loadingIndicator.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.VISIBLE);
                if(owner.jobTemplates.size() == 0)
                {
                    Toast toast = Toast.makeText(owner.getActivity(), owner.getText(R.string.Nothing_to_display), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            }
        });
    }
}
