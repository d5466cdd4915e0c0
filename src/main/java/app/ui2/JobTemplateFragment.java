/*
 * Lists the job templates for one organization, or for every organization in the session, and
 * creates a job from a template when its row is tapped. setupViews reads the parent job and
 * organization ids from the arguments and hides the list behind a loading indicator. It then asks
 * FleetManager for the templates, delivering the result to a JobTemplateListener. The adapter
 * renders the jobTemplates list by reference. A tap hides the list again and asks FleetManager to
 * create the job, with JobLinkHandler and JobCreatedListener receiving the outcome.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AccountManager;
import app.core.TypefaceCache;
import app.service.JobLinkHandler;
import app.service.JobRepository;
import app.service.JobTemplateListHandler;
import app.service.ServiceFactory;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJobTemplate;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;

public class JobTemplateFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public JobTemplateAdapter templateAdapter;
    /**
     * The adapter is given this same list object, so changes to it show up once the adapter is
     * notified.
     */
    public ArrayList<BWJobTemplate> jobTemplates = new ArrayList<>();
    /**
     * -1 means no parent job was supplied. The value is passed to JobLinkHandler unchanged.
     */
    public int parentJobId = -1;
    /**
     * Any value not above zero, including the default -1, requests templates for every session
     * organization.
     */
    public int orgId = -1;
    public ProgressBar loadingIndicator;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_create_job;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        templateAdapter = new JobTemplateAdapter(jobTemplates);
        recyclerView.setAdapter(templateAdapter);

        loadingIndicator = rootView.findViewById(R.id.av_loading_indicator);
        // Hidden first and then shown again below, after the arguments are read. The list itself
        // stays hidden after this method returns.
        loadingIndicator.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            parentJobId = args.getInt("KeyParentJobId", -1);
            orgId = args.getInt("KeyOrgId", -1);
        }

        loadingIndicator.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ArrayList<Integer> orgIdList = new ArrayList<>();
        // Example: an orgId of 12 from the arguments sends [12]. An orgId of -1 collects each
        // session organization's id, giving an empty list when there are none.
        if (orgId > 0) {
            orgIdList.add(orgId);
        }
        else {
            List<BWOrganization> organizations =
                getSessionService().getOrganizations();
            for (BWOrganization org : organizations) {
                orgIdList.add(org.getId());
            }
        }
        // The arguments 1 and 100 are fixed. The fetched templates reach a JobTemplateListener
        // that holds this fragment.
        FleetManager.GetJobTemplates(
                orgIdList,
                1,
                100,
                new JobTemplateListHandler(new JobTemplateListener(this)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public final class JobTemplateAdapter extends RecyclerView.Adapter<JobTemplateAdapter.TemplateViewHolder> {

        public ArrayList<BWJobTemplate> templates;

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.fragment_job_template_item, parent, false);
            return new TemplateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            // Binding also stores the template on the holder, so the click handler knows which one
            // was tapped.
            BWJobTemplate template = templates.get(position);
            holder.titleView.setText(template.getTitle());
            holder.template = template;
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }

        public JobTemplateAdapter(ArrayList<BWJobTemplate> templates) {
            this.templates = templates;
        }

        public final class TemplateViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public BWJobTemplate template;
            public TemplateViewHolder(View view) {
                super(view);
                // The typeface is fetched through TypefaceCache each time a holder is created.
                Typeface textFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
                titleView = view.findViewById(R.id.text_view);
                titleView.setTypeface(textFont);

                view.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                // A click before the first bind sees a null template and does
                                // nothing.
                                if (template != null) {
                                    BWJobTemplate template = TemplateViewHolder.this.template;
                                    final int parentJobId = JobTemplateFragment.this.parentJobId;
                                    loadingIndicator.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                    // The consumer id is narrowed to int by the cast.
                                    final int identityId =
                                        (int) AccountManager.getInstance(JobTemplateFragment.this.getContext()).getConsumerId();

                                    // Schedulable templates send 0. Others get a due time of now
                                    // plus the estimate; for example, a 45-minute estimate adds 45
                                    // × 60 × 1000 = 2,700,000 ms.
                                    final long dueTime = template.isSchedulable() ?
                                            0 : System.currentTimeMillis() + (template.getTimeEstimateMinutes() * 60 * 1000);

                                    JobRepository jobService = getJobService();
                                    // The template id is cast to int. The parent job id captured
                                    // at tap time goes to JobLinkHandler together with the job
                                    // service.
                                    FleetManager.CreateJob(
                                            identityId,
                                            (int) template.getId(),
                                            dueTime,
                                            new JobLinkHandler(
                                                    jobService,
                                                    parentJobId,
                                                    new JobCreatedListener(JobTemplateFragment.this)));
                                }
                            }
                        });
            }
        }
    }
}
