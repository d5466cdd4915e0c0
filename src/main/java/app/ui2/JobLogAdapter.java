/*
 * Binds job log entries to rows of a RecyclerView. Each bind sets the time, an icon chosen by the
 * log's type and the row's clickable look. It then collects private keys for the identity that
 * signed the entry and, for customer and assignee entries, for one more identity. These go to the
 * organization service, which reports back through a JobLogListener. Each view holder keeps the
 * application context, the organization service and a reusable key map, and tapping a clickable
 * row opens the job detail screen.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import compat.DrawableLoader;
import app.core.TypefaceCache;
import app.service.JobRepository;
import app.service.OrganizationService;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityHuman;

import java.util.ArrayList;
import java.util.HashMap;

public class JobLogAdapter extends ListAdapter<BWJobLog, JobLogAdapter.JobLogViewHolder> {

    /**
     * Both checks compare only getId. A list diff therefore treats two entries with equal ids as
     * identical and does not rebind that row.
     */
    public static final DiffUtil.ItemCallback<BWJobLog> DIFF_CALLBACK = new DiffUtil.ItemCallback<BWJobLog>() {
        @Override
        public boolean areItemsTheSame(BWJobLog o, BWJobLog n) {
            return o.getId() == n.getId();
        }

        @Override
        public boolean areContentsTheSame(BWJobLog oldItem, BWJobLog newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    public JobLogAdapter() {
        // Rows come from lists passed to submitList, and DIFF_CALLBACK decides which positions
        // change between two lists.
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public JobLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A ViewGroup parameter is needed here; the parent is passed so the row's layout params
        // apply.
        View view = inflater.inflate(R.layout.job_log_item, parent, false);
        return new JobLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobLogViewHolder holder, int position) {
        final BWJobLog log = getItem(position);
        int id = log.getId();
        // The holder keeps the bound log so its click handler always opens the job of the row's
        // current entry, not one from an earlier bind.
        holder.log = log;

        // Clearing the title keeps a recycled row from showing text left over from its previous
        // entry.
        holder.titleView.setText(null);
        holder.timeView.setText(log.getTimeString(holder.context));

        // Readable entries get the disclosure arrow, clickability and a click-state background.
        // Others hide the arrow with INVISIBLE, which keeps its layout space, and get a plain
        // white background.
        if (log.isReadable(holder.context)) {
            holder.disclosureView.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(true);
            Drawable drawable = DrawableLoader.load(holder.context, R.drawable.clickable_white_gray);
            holder.itemView.setBackground(drawable);
        } else {
            holder.disclosureView.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(false);
            Drawable drawable = DrawableLoader.load(holder.context, R.color.white);
            holder.itemView.setBackground(drawable);
        }

        // afterId and privateKeys describe a second identity whose info is needed. They stay 0 and
        // empty for every type that does not set them.
        long afterId = 0L;
        int resId = 0;
        ArrayList privateKeys = new ArrayList();
        // Only the five customer and assignee types cast to BWJobLogIdentityHuman and read a
        // second identity. _removeAssignee_ reads the before id and keys instead of the after
        // ones. For example, _changeAssignee_ with after id 42 sets afterId to 42 and adds that
        // identity's keys. A type not listed leaves resId at 0.
        switch (log.getType()) {
            case _create_:
                resId = R.drawable.ic_job_log_create;
                break;
            case _schedule_:
                resId = R.drawable.ic_job_log_schedule;
                break;
            case _view_:
                resId = R.drawable.ic_job_log_view;
                break;
            case _addCustomer_:
                resId = R.drawable.ic_job_log_add_customer;
                BWJobLogIdentityHuman addCustomer = (BWJobLogIdentityHuman) log;
                afterId = addCustomer.getAfterId();
                privateKeys.addAll(addCustomer.getAfterPrivateKeys());
                break;
            case _changeCustomer_:
                resId = R.drawable.ic_job_log_change_customer;
                BWJobLogIdentityHuman changeCustomer = (BWJobLogIdentityHuman) log;
                afterId = changeCustomer.getAfterId();
                privateKeys.addAll(changeCustomer.getAfterPrivateKeys());
                break;
            case _changeAssignee_:
                resId = R.drawable.ic_job_log_change_assignee;
                BWJobLogIdentityHuman changeAssignee = (BWJobLogIdentityHuman) log;
                afterId = changeAssignee.getAfterId();
                privateKeys.addAll(changeAssignee.getAfterPrivateKeys());
                break;
            case _addAssignee_:
                resId = R.drawable.ic_job_log_add_assignee;
                BWJobLogIdentityHuman addAssignee = (BWJobLogIdentityHuman) log;
                afterId = addAssignee.getAfterId();
                privateKeys.addAll(addAssignee.getAfterPrivateKeys());
                break;
            case _removeAssignee_:
                resId = R.drawable.ic_job_log_remove_assignee;
                BWJobLogIdentityHuman removeAssignee = (BWJobLogIdentityHuman) log;
                afterId = removeAssignee.getBeforeId();
                privateKeys.addAll(removeAssignee.getBeforePrivateKeys());
                break;
            case _addVehicle_:
                resId = R.drawable.ic_job_log_add_vehicle;
                break;
            case _changeVehicle_:
                resId = R.drawable.ic_job_log_change_vehicule;
                break;
            case _changePriority_:
                resId = R.drawable.ic_job_log_change_priority;
                break;
            case _changeProgress_:
                resId = R.drawable.ic_job_log_change_progress;
                break;
            case _addComment_:
                resId = R.drawable.ic_job_log_add_comment;
                break;
            case _addFile_:
                resId = R.drawable.ic_job_log_add_file;
                break;
            case _addStartTime_:
                resId = R.drawable.ic_job_log_add_start_time;
                break;
            case _changeStartTime_:
                resId = R.drawable.ic_job_log_change_start_time;
                break;
            case _addEndTime_:
                resId = R.drawable.ic_job_log_add_end_time;
                break;
            case _changeEndTime_:
                resId = R.drawable.ic_job_log_change_end_time;
                break;
            case _addDueDate_:
                resId = R.drawable.ic_job_log_add_due_date;
                break;
            case _changeDueDate_:
                resId = R.drawable.ic_job_log_change_due_date;
                break;
            case _addTaskValue_:
                resId = R.drawable.ic_job_log_add_task_value;
                break;
            case _changeTaskValue_:
                resId = R.drawable.ic_job_log_change_task_value;
                break;
            case _addStartTimeEstimate_:
                resId = R.drawable.ic_job_log_add_start_time_estimate;
                break;
            case _changeStartTimeEstimate_:
                resId = R.drawable.ic_job_log_change_start_time_estimate;
                break;
            case _addEndTimeEstimate_:
                resId = R.drawable.ic_job_log_add_end_time_estimate;
                break;
            case _changeEndTimeEstimate_:
                resId = R.drawable.ic_job_log_change_end_time_estimate;
        }

        // A resId of 0 means no case set an icon, so the icon is cleared rather than loading an
        // invalid resource.
        Drawable drawable = resId != 0 ? DrawableLoader.load(holder.context, resId) : null;
        holder.iconView.setImageDrawable(drawable);

        // The map is reused on every bind, so it is cleared first. Otherwise keys from the row's
        // previous entry would be sent too.
        holder.privateKeys.clear();
        // The signer is always included. The second identity is added only when afterId is
        // positive, and if it equals the signer's id, its keys replace the signer's.
        holder.privateKeys.put(log.getSignedIdentityId(), log.getSignedInPrivateKeys());
        if (afterId > 0) {
            holder.privateKeys.put(afterId, privateKeys);
        }
        final long finalAfterId = afterId;
        // The fetch result goes to JobLogListener with the holder and with the log id and afterId
        // captured at this bind.
        holder.dataSource.fetchPersonalInfoMap(holder.privateKeys, new JobLogListener(holder, id, finalAfterId));

    }

    /**
     * Caches the row's views, the application context, the resources and the organization service
     * from ServiceFactory, so binds do no view lookups.
     */
    public static final class JobLogViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public Context context;
        public Resources resources;
        public OrganizationService dataSource;
        public ImageView iconView, disclosureView;
        public TextView titleView, timeView;
        public BWJobLog log;
        public HashMap privateKeys;

        /**
         * The log is read at click time from the holder field set in onBindViewHolder. The bundle
         * carries the log's job id under the key KeyOrgId.
         */
        final View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int jobId = log.getJobId();
                // The cast needs the row's view context to be a FragmentActivity. Any other
                // context type throws ClassCastException.
                FragmentActivity activity = (FragmentActivity) view.getContext();
                Intent jobIntent = new Intent(activity, JobDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("KeyOrgId", jobId);
                jobIntent.putExtras(bundle);
                activity.startActivity(jobIntent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        };

        public JobLogViewHolder(View itemView) {
            super(itemView);
            this.resources = itemView.getResources();
            // Storing the application context means the holder does not reference the activity.
            // The fonts and the click handler use the view's own context instead.
            this.context = itemView.getContext().getApplicationContext();

            this.dataSource = (OrganizationService)ServiceFactory.getInstance(this.context).getService(2);
            JobRepository jobs = (JobRepository) ServiceFactory.getInstance(this.context).getService(31);

            this.itemView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_text);
            this.disclosureView = (ImageView) itemView.findViewById(R.id.iv_disclosure);

            // A capacity of 2 fits the signer plus the at most one extra identity that a bind
            // adds.
            this.privateKeys = new HashMap(2);

            Typeface regular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            Typeface bold = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
            this.titleView.setTypeface(bold);
            this.timeView.setTypeface(regular);

            // One listener is set per holder, and it reads log on each click, so it is not reset
            // when the holder is rebound.
            this.itemView.setOnClickListener(itemClick);
        }
    }
}
