/*
 * Fills the rows of a job list in a fragment-hosted activity. Each BWJob becomes a card showing
 * its type label, title, tags, assignee chips, customer, vehicle, address, dates, trigger event,
 * points, parent and child links, id, priority and progress. getView inflates a row and wires up a
 * JobViewHolder once per recycled view, then rebinds every section on each call, sizing the row
 * from computeRowHeight first. changeProgress handles progress changes: it checks locks,
 * permissions and unfinished tasks, updates the job locally, rebinds through bindProgress and then
 * reports the change to the location service. The activity is held only weakly, so each entry
 * point returns early once it is gone.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Dialogs;
import app.core.DrawableTint;
import app.core.TypefaceCache;
import app.service.JobRepository;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.FragmentResultCallback;
import app.ui2.JobChipClickListener;
import app.ui2.SwipeTouchListener;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWTag;
import com.talvolia.view.LinkView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.Job;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ArrayAdapter backed by the builder's job list. The resource id passed to super is 0 because
 * getView inflates its own layout.
 */
public final class JobListAdapter extends ArrayAdapter<BWJob> {

    /**
     * Weak so that the adapter does not keep a finished activity alive. Every method that needs
     * the activity re-reads this reference and checks it for null.
     */
    public final WeakReference<BaseFragmentActivity> activityRef;

    /**
     * Null when the adapter is built without a listener, which turns off the load-more step at the
     * end of getView.
     */
    public final LoadMoreListener loadMoreListener;

    /**
     * Display density, used to turn dp row heights into pixels and measured pixel text widths back
     * into dp.
     */
    public float density;
    public final boolean compact;
    /**
     * The constructor forces both this flag and typeEnabled off in compact mode, whatever the
     * builder asked for.
     */
    public final boolean swipeEnabled;
    public final boolean typeEnabled;

    /**
     * Off-screen TextView that is never added to a layout. It only supplies a Paint styled as bold
     * 16sp, so computeRowHeight can measure the type label.
     */
    public TextView sizeTextView;

    /**
     * Caches the views of one inflated row, stored as that row's tag, together with the job
     * currently bound to it. The listeners created in getView keep the holder and read job when
     * they fire, so they act on whatever job the recycled row shows at that moment.
     */
    public static final class JobViewHolder {
        /**
         * Replaced on every bind. bindProgress compares its id to tell whether the row has since
         * been rebound to another job.
         */
        public BWJob job;

        public SwipeLayoutListener swipeListener;
        public LinearLayout frontLayout;
        public RelativeLayout maskLayout;
        public TextView startOptionText;
        public TextView endOptionText;

        public TextView vehicleText;
        public TextView customerText;
        public TextView titleText;
        public HorizontalScrollView tagScroll;
        public ChipGroup tagChips;
        public LinearLayout assigneeLayout;
        public TextView assigneeText;
        public ChipGroup assigneeChips;
        public TextView addressText;
        public TextView dateText;
        public LinearLayout typeLayout;
        public TextView typeText;
        public TextView dateEstimateText;
        public TextView triggeredText;
        public TextView pointsText;
        public LinearLayout parentsLayout;
        public HorizontalScrollView parentsScroll;
        public ChipGroup parentsChips;
        public LinearLayout childrenLayout;
        public HorizontalScrollView childrenScroll;
        public ChipGroup childrenChips;
        public TextView jobIdText;
        public TextView priorityText;
        public TextView progressText;
        public LinkView linkView;
        public RecyclerView attachmentsRecycler;
    }

    /**
     * Declares no methods. getView casts the listener to JobsFragment.LoadMoreHandler to reach its
     * fragment, so any other implementation would fail that cast.
     */
    public interface LoadMoreListener {}

    /**
     * Collects the constructor inputs. The three flags default to false and are set by assigning
     * the public fields before the builder is passed to the adapter.
     */
    public static final class Builder {
        public BaseFragmentActivity activity;
        public ArrayList<BWJob> jobs;
        public boolean swipeEnabled = false;
        public boolean typeEnabled = false;
        public boolean compact = false;
        public LoadMoreListener loadMoreListener;

        /**
         * Leaves loadMoreListener null, so a list built this way never triggers load-more.
         */
        public Builder(final BaseFragmentActivity activity, final ArrayList<BWJob> jobs) {
            this.activity = activity;
            this.loadMoreListener = null;
            this.jobs = jobs;
        }

        public Builder(
                final BaseFragmentActivity activity,
                final ArrayList<BWJob> jobs,
                final LoadMoreListener listener
        ) {
            this.activity = activity;
            this.loadMoreListener = listener;
            this.jobs = jobs;
        }
    }

    public JobListAdapter(final Builder builder) {
        super(builder.activity, 0, builder.jobs);
        activityRef = new WeakReference<>(builder.activity);
        loadMoreListener = builder.loadMoreListener;

        Resources resources = builder.activity.getResources();
        Context context = builder.activity;
        density = resources.getDisplayMetrics().density;
        compact = builder.compact;
        // Compact mode overrides the builder: swipe actions and the type-specific extras (link
        // preview, attachment strip) stay off even when requested.
        swipeEnabled = builder.swipeEnabled && !compact;
        typeEnabled = builder.typeEnabled && !compact;
        // Created from the activity context with the same bold font used for the type label, at
        // 16sp, so measureText later returns pixel widths for that style.
        sizeTextView = new TextView(context);
        sizeTextView.setTypeface(TypefaceCache.getTypeface(context, "fonts/Lato-Bold.ttf"));
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Opens the detail screen for the holder's job with a slide transition. It does nothing if the
     * activity is gone, no job is bound yet, or the job is not readable in the adapter's context.
     * The job id travels in the extras under the "KeyOrgId" key.
     */
    public static void openJob(final JobListAdapter adapter, final JobViewHolder holder) {
        final BaseFragmentActivity fragmentActivity = adapter.activityRef.get();
        if (fragmentActivity == null) {
            return;
        }
        final BWJob job = holder.job;
        if (job != null && job.isReadable(adapter.getContext())) {
            final Intent intent = new Intent(fragmentActivity, JobDetailActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("KeyOrgId", job.getId());
            intent.putExtras(bundle);
            fragmentActivity.startActivity(intent);
            fragmentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
    
    /**
     * Returns the row height in dp, not pixels; getView multiplies it by density. The parameters
     * shadow the fields of the same names. The base is 40, or 64 with assignees, and each shown
     * optional section adds 24. One more 24 is always added, then the total is raised to at least
     * 136 (112 when compact). Example: assignees, tags and a date give 64+24+24+24=136, and
     * max(136,136)=136. A link job with typeEnabled then adds 106, giving 242.
     */
    public final int computeRowHeight(
            final BWJob job,
            final boolean typeEnabled,
            final boolean compact
    ) {
        int height = job.getAssignees().isEmpty() ? 40 : 64;
        // Each condition here matches the visibility test for the same section in getView, so a
        // section adds height exactly when it is shown.
        if (!job.getTags().isEmpty()) {
            height += 24;
        }
        if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0) {
            height += 24;
        }
        if (job.hasEntity() && job.getEntityIdentity().getId() > 0) {
            height += 24;
        }
        if (job.isOffsite() && !job.getAddresses().isEmpty()) {
            height += 24;
        }
        if (job.hasDate()) {
            height += 24;
        }
        if (job.hasDateEstimate()) {
            height += 24;
        }
        if (job.hasTelematicsEvent()) {
            height += 24;
        }
        if (job.hasPoints()) {
            height += 24;
        }
        if (!job.getLinksOfType(BWJobLink.Type.parent).isEmpty()) {
            height += 24;
        }
        if (!job.getLinksOfType(BWJobLink.Type.child).isEmpty()) {
            height += 24;
        }
        height += 24;
        // The floor is applied before the type extras, so link and file rows always get their full
        // extra height on top of the minimum.
        height = compact ? Math.max(112, height) : Math.max(136, height);

        Job.Type jobType = job.getType();
        // Same override as in getView: without typeEnabled every job counts as a plain job, and no
        // link or file extra is added.
        if (!typeEnabled) {
            jobType = Job.Type.job;
        }
        switch (jobType) {
            case link:
                height += 106;
                break;
            case file:
                height += 126;
                break;
            default: // do nothing
        }

        // the row is never shorter than the job type label's width in dp plus padding
        final String jobtypeString = job.getJobTypeString(getContext());
        final float textwidth = sizeTextView.getPaint().measureText(jobtypeString);
        // measureText returns pixels, and dividing by density converts them to dp before the two 8
        // dp paddings are added. Example: 200 px at density 2.0 gives round(100+8+8)=116 dp, which
        // only wins if the rows added up to less.
        final int textHeight = Math.round(textwidth / density + 8.0f + 8.0f);
        height = Math.max(height, textHeight);

        return height;
    }

    /**
     * Shows an error dialog titled with the job when the job is locked for its assignee. It is
     * skipped if the activity is gone.
     */
    public final void showLockedError(final BWJob job) {
        final BaseFragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Dialogs.showMessageDialog(
            activity, job.getTitle(), activity.getString(R.string.job_error_update_on_done), null
        );
    }

    /**
     * Same dialog pattern, used when the user may not edit the job's progress.
     */
    public final void showPermissionError(final BWJob job) {
        final BaseFragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Dialogs.showMessageDialog(
            activity, job.getTitle(), activity.getString(R.string.Permission_denied), null
        );
    }

    /**
     * Moves a job to targetProgress and refreshes its row through the holder. The checks run in a
     * fixed order: unchanged progress returns silently, a lock is reported before a missing
     * permission, and only then does the done-specific task check run.
     */
    public static void changeProgress(
            final JobListAdapter adapter,
            final JobViewHolder holder,
            final BWJob job,
            final Job.Progress targetProgress
    ) {
        BaseFragmentActivity fragmentActivity = adapter.activityRef.get();
        if (fragmentActivity == null) {
            return;
        }

        // Captured before setProgress so that the service call below receives the previous value.
        Job.Progress currentProgress = job.getProgress();
        if (currentProgress == targetProgress) {
            return;
        }

        if (job.isLockedForAssignee(fragmentActivity)) {
            adapter.showLockedError(job);

        } else if (!job.canEditProgress(fragmentActivity)) {
            adapter.showPermissionError(job);

        } else {
            // Moving to done requires the vehicle to be set and every task to be valid. Each
            // shortfall becomes a "\n- " line, and any line at all blocks the change with an error
            // dialog, leaving the job untouched. Example: a missing vehicle and one invalid task
            // give two lines appended after the task_error_on_done text.
            if (targetProgress == Job.Progress.done) {
                final StringBuilder tasksMissing = new StringBuilder();
                if (job.isVehicleMissing()) {
                    tasksMissing
                        .append("\n- ")
                        .append(fragmentActivity.getResources()
                            .getString(R.string.Add_vehicle))
                    ;
                }
                for (final BWJobTask task : job.getTasks()) {
                    // Valid tasks add nothing; each invalid task contributes its title.
                    if (task.isValid()) {
                        continue;
                    }
                    tasksMissing
                        .append("\n- ")
                        .append(task.getTitle());
                }
                String tasksMissingMessage = tasksMissing.toString();
                // An empty builder means nothing is missing, so the flow falls through to the
                // update.
                if (!tasksMissingMessage.isEmpty()) {
                    Dialogs.showMessageDialog(
                            fragmentActivity,
                            fragmentActivity.getResources().getString(R.string.error),
                            fragmentActivity.getResources().getString(R.string.task_error_on_done) + tasksMissingMessage,
                            new NoOpDialogClickListener()
                    );
                    return;
                }
            }

            // The local job and the row are updated before the request is sent, so the card shows
            // the new progress at once. ProgressErrorCallback is handed the adapter for the
            // outcome.
            job.setProgress(targetProgress);
            adapter.bindProgress(holder, job);

            fragmentActivity.getLocationService().updateJobProgress(
                job.getId(),
                currentProgress,
                targetProgress,
                new ProgressErrorCallback(adapter)
            );
        }
    }

    /**
     * Rebuilds one link section (parents or children) of a row. An empty link list hides the whole
     * section. Otherwise the old chips are cleared, because the row may be recycled, and one chip
     * is added for each link whose linked job is present.
     */
    public final void bindLinks(
            final BaseFragmentActivity fragmentActivity,
            final BWJob job,
            final BWJobLink.Type linkType,
            final LinearLayout layout,
            final ChipGroup chipGroup,
            final HorizontalScrollView scrollView
    ) {
        final List<BWJobLink> links = job.getLinksOfType(linkType);
        if (links.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = fragmentActivity.getLayoutInflater();
        chipGroup.removeAllViews();
        BWJob parent;
        boolean enabled;
        int backgroundColor;
        for (final BWJobLink link : links) {
            // The chip is inflated before the null check, so a link without a linked job gets a
            // chip that is never added.
            Chip chip = (Chip) inflater.inflate(R.layout.chip_job_link, null, false);
            parent = link.getLinkedJob();
            if (parent == null) {
                continue;
            }
            chip.setText(parent.getShortTitle());
            // The background comes from four colours chosen by done and readable. Unreadable
            // linked jobs get the "with_alpha" variant and a non-clickable chip; readable ones
            // stay clickable.
            final boolean done = parent.getProgress() == Job.Progress.done;
            enabled = parent.isReadable(getContext());
            if (done) {
                if (enabled) {
                    backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_done);
                    chip.setClickable(true);
                } else {
                    backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_done_with_alpha);
                    chip.setClickable(false);
                }
            } else {
                if (enabled) {
                    backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_undone);
                    chip.setClickable(true);
                } else {
                    backgroundColor = ContextCompat.getColor(getContext(),R.color.job_link_undone_with_alpha);
                    chip.setClickable(false);
                }
            }
            chip.setChipBackgroundColor(ColorStateList.valueOf(backgroundColor));
            chipGroup.addView(chip);
            // The linked job's id is stored as the chip's tag, the only value tying the chip to
            // its job.
            chip.setTag(parent.getId());
        }
        // Resets the horizontal scroll so a recycled row does not keep the previous job's offset.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Sets the progress label at once, and the swipe option labels after 500 ms on the main
     * looper: next progress at the start side, previous at the end side. The row can be recycled
     * in that time, so the delayed task re-reads the activity and writes only if the holder still
     * shows a job with the same id.
     */
    public final void bindProgress(final JobViewHolder holder, final BWJob job) {
        final BaseFragmentActivity fragmentActivity = activityRef.get();
        if (fragmentActivity == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                BaseFragmentActivity fragmentActivity = activityRef.get();
                if (fragmentActivity == null) {
                    return;
                }

                // ensure the same job is still bound
                if (job.getId() == holder.job.getId()) {
                    holder.startOptionText.setText(job.getNextProgressString(fragmentActivity));
                    holder.endOptionText.setText(job.getPreviousProgressString(fragmentActivity));
                }
            }
        }, 500);

        // Runs synchronously, before the delayed task fires.
        holder.progressText.setText(BWJob.getProgressString(fragmentActivity, job.getProgress()));
    }

    /**
     * Works in two phases. On a fresh view it inflates the layout and builds the holder with its
     * fonts and listeners; a recycled view skips this and reuses the holder from its tag. Then,
     * for a non-null item and a live activity, it rebinds every section from the job. Last, the
     * final position may trigger load-more.
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup viewGroup) {
        BWJob job = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.fragment_job, viewGroup, false);

            // If the activity is already gone, the view is inflated without a holder. The bind
            // phase below is skipped as well, because it checks the same cleared reference.
            final BaseFragmentActivity fragmentActivity = activityRef.get();
            if (fragmentActivity != null) {
                final Resources resources = fragmentActivity.getResources();
                final JobViewHolder holder = new JobViewHolder();
                // Stored as the view's tag right away, so later calls that pass this convertView
                // skip the setup.
                convertView.setTag(holder);

                Typeface regularTypeface = TypefaceCache.getTypeface(fragmentActivity, "fonts/Lato-Regular.ttf");
                Typeface boldTypeface = TypefaceCache.getTypeface(fragmentActivity, "fonts/Lato-Bold.ttf");

                // maskLayout
                holder.maskLayout = convertView.findViewById(R.id.mask_layout);
                // Mask taps go through openJob, which still checks that the job is readable.
                holder.maskLayout.setOnClickListener(new MaskClickListener(this, holder));

                // startOptionText
                holder.startOptionText = convertView.findViewById(R.id.start_option_text_view);
                holder.startOptionText.setTypeface(boldTypeface);

                // endOptionText
                holder.endOptionText = convertView.findViewById(R.id.end_option_text_view);
                holder.endOptionText.setTypeface(boldTypeface);

                // frontLayout
                holder.frontLayout = convertView.findViewById(R.id.job_front_layout);
                // A swipe listener is always created and kept, because the bind phase reads its
                // state. It is attached to the front layout only when swipe is enabled.
                holder.swipeListener = new SwipeLayoutListener(this, fragmentActivity, holder);
                if (swipeEnabled) {
                    holder.frontLayout.setOnTouchListener(holder.swipeListener);
                }

                // typeText
                holder.typeText = convertView.findViewById(R.id.type_text_view);
                holder.typeText.setTypeface(boldTypeface);

                // typeLayout
                holder.typeLayout = convertView.findViewById(R.id.type_layout);

                // titleText
                holder.titleText = convertView.findViewById(R.id.title_text_view);
                holder.titleText.setTypeface(boldTypeface);

                // tagLayout
                holder.tagScroll = convertView.findViewById(R.id.tag_scrollview);
                holder.tagChips = convertView.findViewById(R.id.tag_chip_group);

                // assigneText
                holder.assigneeLayout = convertView.findViewById(R.id.assignee_layout);
                holder.assigneeText = convertView.findViewById(R.id.assignee_text_view);
                holder.assigneeText.setTypeface(regularTypeface);
                holder.assigneeText.setText(resources.getString(R.string.assignees) + ": ");
                final HorizontalScrollView assigneeScroll = convertView.findViewById(R.id.assignee_scrollview);

                // assigneeChips
                holder.assigneeChips = convertView.findViewById(R.id.assignee_chip_group);
                // With single selection at most one assignee chip is checked at a time, and
                // changes are reported to HumanIdentityChipListener.
                holder.assigneeChips.setSingleSelection(true);
                holder.assigneeChips.setOnCheckedChangeListener(
                    new HumanIdentityChipListener(this, holder, resources)
                );

                // customerText
                holder.customerText = convertView.findViewById(R.id.customer_text_view);
                holder.customerText.setTypeface(regularTypeface);
                holder.customerText.setOnClickListener(
                    new CustomerIdentityClickListener(this, holder, resources)
                );

                // vehicleText
                holder.vehicleText = convertView.findViewById(R.id.vehicle_id_text_view);
                holder.vehicleText.setTypeface(regularTypeface);
                holder.vehicleText.setOnClickListener(
                    new VehicleIdentityClickListener(this, holder)
                );

                // addressText
                holder.addressText = convertView.findViewById(R.id.address_text_view);
                holder.addressText.setTypeface(regularTypeface);
                holder.addressText.setOnClickListener(
                    new MapClickListener(this, holder)
                );

                // dateText
                holder.dateText = convertView.findViewById(R.id.date_text_view);
                holder.dateText.setTypeface(regularTypeface);

                // dateEstimateText
                holder.dateEstimateText = convertView.findViewById(R.id.date_estimated_text_view);
                holder.dateEstimateText.setTypeface(regularTypeface);

                // triggeredText
                holder.triggeredText = convertView.findViewById(R.id.triggered_text_view);
                holder.triggeredText.setTypeface(regularTypeface);
                holder.triggeredText.setOnClickListener(
                    new TripDetailsClickListener(this, holder)
                );

                // pointsText
                holder.pointsText = convertView.findViewById(R.id.points_text_view);
                holder.pointsText.setTypeface(regularTypeface);

                // parentsLayout & Chips
                final JobChipClickListener jobChipClickListener = new JobChipClickListener(this);
                final TextView parentsTitle = convertView.findViewById(R.id.parents_text_view);
                    parentsTitle.setTypeface(regularTypeface);

                    holder.parentsLayout = convertView.findViewById(R.id.parents_layout);
                    holder.parentsScroll = convertView.findViewById(R.id.parents_scrollview);
                    holder.parentsChips = convertView.findViewById(R.id.parents_chip_group);
                    holder.parentsChips.setSingleSelection(true);
                    holder.parentsChips.setOnCheckedChangeListener(jobChipClickListener);

                // childrenLayout & Chips
                final TextView childrenTitle = convertView.findViewById(R.id.children_text_view);
                    childrenTitle.setTypeface(regularTypeface);

                    holder.childrenLayout = convertView.findViewById(R.id.children_layout);
                    holder.childrenScroll = convertView.findViewById(R.id.children_scrollview);
                    holder.childrenChips = convertView.findViewById(R.id.children_chip_group);
                    holder.childrenChips.setSingleSelection(true);
                    holder.childrenChips.setOnCheckedChangeListener(jobChipClickListener);

                // jobIdText
                holder.jobIdText = convertView.findViewById(R.id.jobid_text_view);
                holder.jobIdText.setTypeface(regularTypeface);

                // priorityText
                holder.priorityText = convertView.findViewById(R.id.priority_text_view);
                holder.priorityText.setTypeface(boldTypeface);

                // progressText
                holder.progressText = convertView.findViewById(R.id.progress_text_view);
                holder.progressText.setOnClickListener(
                    new ProgressMenuClickListener(this, holder)
                );

                // linkView
                holder.linkView = convertView.findViewById(R.id.link_view);
                holder.linkView.setOnClickListener(
                    new OpenUrlClickListener(this, holder)
                );

                // attachmentsView
                holder.attachmentsRecycler = convertView.findViewById(R.id.attachments_recycler_view);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                        fragmentActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                );
                holder.attachmentsRecycler.setLayoutManager(layoutManager);
                // Each row gets its own horizontal AttachmentsAdapter that starts with an empty
                // list. For file jobs the bind phase swaps in the job's attachments.
                holder.attachmentsRecycler.setAdapter(
                    new AttachmentsAdapter(
                            fragmentActivity,
                            new ArrayList<>(),
                            false,
                            90,
                            new AttachmentActionListener(this)
                    )
                );
            }
        }

        // A null item leaves the view as it is, unbound.
        if (job != null) {
            final BaseFragmentActivity fragmentActivity = activityRef.get();
            if (fragmentActivity != null) {
                Resources resources = fragmentActivity.getResources();
                // Relies on the setup phase having run for this view at a time when the activity
                // was alive.
                final JobViewHolder holder = (JobViewHolder) convertView.getTag();
                holder.job = job;

                SwipeTouchListener listener = holder.swipeListener;

                // A recycled row may still be slid aside from an earlier swipe. Its target view is
                // moved back and the swipe state cleared, so the new job appears closed.
                if (listener.targetView != null) {
                    View targetView = listener.targetView.get();
                    if (targetView != null) {
                        targetView.setTranslationX(0.0f);
                        listener.state = SwipeTouchListener.SwipeState.none;
                    }
                }

                int rowHeight = computeRowHeight(job, typeEnabled, compact);
                // The dp height is converted to pixels and truncated. For example, 136 dp at
                // density 2.75 gives 374 px.
                convertView.getLayoutParams().height = (int) (rowHeight * density);

                // Same override as computeRowHeight, so the extras shown match the height reserved
                // for them. The type label below still shows the job's real type string and
                // colours.
                Job.Type jobType = job.getType();
                if (!typeEnabled) {
                    jobType = Job.Type.job;
                }

                holder.typeText.setText(job.getJobTypeString(fragmentActivity));
                holder.typeText.setTextColor(job.getJobFontColor(fragmentActivity));
                // A drawable is loaded on every bind and tinted with the job's background colour
                // before it is set on the type layout.
                Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.button_job_type);
                backgroundDrawable = DrawableTint.tint(backgroundDrawable, job.getJobBackgroundColor(fragmentActivity));
                holder.typeLayout.setBackground(backgroundDrawable);
                switch (jobType) {
                    case link:
                        holder.linkView.setVisibility(View.VISIBLE);
                        holder.linkView.showLink(job.getUrl(), true);
                        holder.attachmentsRecycler.setVisibility(View.GONE);
                        break;
                    case file:
                        holder.linkView.setVisibility(View.GONE);
                        holder.attachmentsRecycler.setVisibility(View.VISIBLE);
                        // The cast relies on the setup phase having installed an
                        // AttachmentsAdapter. Its list is replaced and then fully refreshed.
                        final AttachmentsAdapter recyclerAdapter = (AttachmentsAdapter) holder.attachmentsRecycler.getAdapter();
                        recyclerAdapter.attachments = job.getAttachments();
                        recyclerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        holder.linkView.setVisibility(View.GONE);
                        holder.attachmentsRecycler.setVisibility(View.GONE);
                }

                // title
                holder.titleText.setText(job.getTitle());

                // tags
                final List<BWTag> tags = job.getTags();
                if (tags.isEmpty()) {
                    holder.tagScroll.setVisibility(View.GONE);
                } else {
                    holder.tagScroll.setVisibility(View.VISIBLE);
                    final LayoutInflater inflater = fragmentActivity.getLayoutInflater();
                    // Old chips are removed first, because this view may have shown another job's
                    // tags.
                    holder.tagChips.removeAllViews();
                    for (final BWTag tag : tags) {
                        Chip jobTagChip = (Chip) inflater.inflate(R.layout.job_tag_chip, null, false);
                        jobTagChip.setText(tag.getValue());
                        jobTagChip.setChipBackgroundColor(ColorStateList.valueOf(tag.getColor()));
                        holder.tagChips.addView(jobTagChip);
                    }
                    holder.tagScroll.scrollTo(0, 0);
                }

                // assignees, resolved from their secure ids
                if (job.getAssignees().isEmpty()) {
                    holder.assigneeLayout.setVisibility(View.GONE);
                } else {
                    holder.assigneeLayout.setVisibility(View.VISIBLE);
                    holder.assigneeChips.removeAllViews();
                    List<BWHumanIdentity> humans = job.getAssignees();
                    // Names arrive asynchronously. The chips are cleared here, and
                    // JobIdentityChipsCallback receives the job, the holder, the secure-id map and
                    // the identities once fetchPersonalInfoMap answers.
                    Map<Long, List<String>> secretPhrases = job.getAssigneesSecureIds();
                    fragmentActivity.getScheduleService().fetchPersonalInfoMap(
                        secretPhrases,
                        new JobIdentityChipsCallback(this, job, holder, secretPhrases, humans)
                    );
                }

                // customer assigned?
                if (job.hasCustomer() && job.getCustomerIdentity().getId() > 0) {
                    holder.customerText.setVisibility(View.VISIBLE);
                    // Only the label prefix is set now. The customer's details are fetched
                    // asynchronously and handed to JobClientNameCallback with the job and holder.
                    holder.customerText.setText(resources.getString(R.string.job_info_client) + ": ");
                    // The service is looked up in ServiceFactory by a numeric key and cast to
                    // OrganizationService.
                    OrganizationService organizationService = (OrganizationService) ServiceFactory.getInstance(getContext())
                        .getService(2);
                    organizationService.fetchPersonalInfo(
                        job.getCustomerIdentity().getId(),
                        job.getCustomerIdentity().getPrivateKeys(),
                        new JobClientNameCallback(this, job, holder)
                    );
                } else {
                    holder.customerText.setVisibility(View.GONE);
                }

                // vehicle identity assigned?
                if (job.hasEntity() && job.getEntityIdentity().getId() > 0) {
                    holder.vehicleText.setVisibility(View.VISIBLE);
                    // Unlike the customer, the vehicle name comes straight from the job, so it is
                    // set synchronously.
                    holder.vehicleText.setText(resources.getString(R.string.job_info_vehicle) + ": " + job.getEntityNameString(fragmentActivity));
                } else {
                    holder.vehicleText.setVisibility(View.GONE);
                }

                // address of an offsite job, only the first one is shown
                List<BWAddress> addresses = job.getAddresses();
                if (job.isOffsite() && !addresses.isEmpty()) {
                    holder.addressText.setVisibility(View.VISIBLE);
                    BWAddress address = job.getAddresses().get(0);
                    String addressLabel = address.getLabel();
                    // A null or empty label falls back to the generic Address string.
                    if (addressLabel == null || addressLabel.isEmpty()) {
                        addressLabel = resources.getString(R.string.Address);
                    }
                    holder.addressText.setText(addressLabel + ": " + address.getAddressString(fragmentActivity));
                } else {
                    holder.addressText.setVisibility(View.GONE);
                }

                // job scheduled date, i.e. due date + time estimate
                holder.dateText.setVisibility(job.hasDate() ? View.VISIBLE : View.GONE);
                // Visibility follows hasDate, but the text follows isSchedulable: schedulable jobs
                // show their schedule range, and other jobs show a due date and/or a time
                // estimate.
                if (job.isSchedulable()) {
                    holder.dateText.setText(job.getScheduleDatesString(fragmentActivity));
                } else {
                    // Each part is empty when its value is 0. With both set, the text is the
                    // due-date label, ": ", the date, a space, then the estimate in parentheses.
                    // With both 0, the text is empty.
                    String dueDateString = job.getDueTimeStamp() != 0 ? ((resources.getString(R.string.job_info_due_date)) + ": " + job.getDueDateString(fragmentActivity) + " ") : "";
                    final String timeEstimateString = job.getTimeEstimateMinutes() != 0
                        ? '('
                          + resources.getString(
                              R.string.job_info_x_min, job.getTimeEstimateMinutes()
                          )
                          + ')'
                        : "";
                    holder.dateText.setText(dueDateString + timeEstimateString);
                }

                // job scheduled date estimate
                holder.dateEstimateText.setVisibility(job.hasDateEstimate() ? View.VISIBLE : View.GONE);
                holder.dateEstimateText.setText(job.getScheduleDatesEstimateString(fragmentActivity));
                // The estimate is black once the job is done and red before that.
                holder.dateEstimateText.setTextColor(ContextCompat.getColor(
                    fragmentActivity,
                    job.getProgress() == Job.Progress.done ? R.color.black : R.color.red_2
                ));

                // telematics event that triggered the job
                if (job.hasTelematicsEvent()) {
                    holder.triggeredText.setVisibility(View.VISIBLE);
                    holder.triggeredText.setText(
                        resources.getString(R.string.job_info_trigger_event)
                            + ": "
                            + job.getTelematicsEventTypeString(fragmentActivity)
                    );
                } else {
                    holder.triggeredText.setVisibility(View.GONE);
                }

                // points
                if (job.hasPoints()) {
                    holder.pointsText.setVisibility(View.VISIBLE);
                    holder.pointsText.setText(
                        resources.getString(R.string.Points)
                            + ": "
                            + job.getPoints()
                    );
                } else {
                    holder.pointsText.setVisibility(View.GONE);
                }

                // parents & children
                bindLinks(
                    fragmentActivity,
                    job,
                    BWJobLink.Type.parent,
                    holder.parentsLayout,
                    holder.parentsChips,
                    holder.parentsScroll
                );
                bindLinks(
                    fragmentActivity,
                    job,
                    BWJobLink.Type.child,
                    holder.childrenLayout,
                    holder.childrenChips,
                    holder.childrenScroll
                );

                // job id, string, warning triangle
                holder.jobIdText.setText(job.getJobIdString(fragmentActivity));
                boolean jobSuccess = job.state() == Job.State.successful;
                // Null for a successful job, so the call below also clears any warning icon left
                // on a recycled row.
                Drawable warningDrawable = null;
                if (!jobSuccess) {
                    warningDrawable = ContextCompat.getDrawable(fragmentActivity, R.drawable.ic_warning_18);
                    int red = ContextCompat.getColor(fragmentActivity, R.color.red_2);
                    warningDrawable = DrawableTint.tint(warningDrawable, red);
                }
                holder.jobIdText.setCompoundDrawablesWithIntrinsicBounds(warningDrawable, null, null, null);

                // priority
                Job.Priority priority = job.getPriority();
                // The context is re-read through the weak reference. Any priority other than low,
                // medium or high leaves the text and colour as they were.
                final Context context = activityRef.get();
                if (context != null) {
                    Resources res = context.getResources();
                    switch (priority) {
                        case low:
                            holder.priorityText.setText(res.getString(R.string.priority_low));
                            holder.priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_low));
                            break;
                        case medium:
                            holder.priorityText.setText(res.getString(R.string.priority_medium));
                            holder.priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_medium));
                            break;
                        case high:
                            holder.priorityText.setText(res.getString(R.string.priority_high));
                            holder.priorityText.setTextColor(ContextCompat.getColor(getContext(),R.color.job_priority_high));
                            break;
                        default: // do nothing
                    }
                }

                // progress
                bindProgress(holder, job);

                // mask the row if the job isn't readable
                if (job.isReadable(getContext())) {
                    // Readable jobs are masked only in compact mode, with the _100 background.
                    // Unreadable jobs are always masked, with the _60 background.
                    if (compact) {
                        holder.maskLayout.setVisibility(View.VISIBLE);
                        final Drawable maskDrawable = ContextCompat.getDrawable(
                            getContext(), R.drawable.rounded_background_no_stroke_transparent_100
                        );
                        holder.maskLayout.setBackground(maskDrawable);
                    } else {
                        holder.maskLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.maskLayout.setVisibility(View.VISIBLE);
                    final Drawable maskDrawable = ContextCompat.getDrawable(
                        getContext(), R.drawable.rounded_background_no_stroke_transparent_60
                    );
                    holder.maskLayout.setBackground(maskDrawable);
                }
            }
        }

        // the last row was requested: ask the fragment's repository for more jobs
        if (position == getCount() - 1 && loadMoreListener != null) {
            // Requires the listener to be a JobsFragment.LoadMoreHandler. Loading starts only when
            // that fragment's jobId is 0 or less and it has a repository, and the results go to a
            // FragmentResultCallback for the fragment.
            final JobsFragment f = ((JobsFragment.LoadMoreHandler) loadMoreListener).fragment;
            if (f.jobId <= 0) {
                final JobRepository repo = f.getJobService();
                if (repo != null) {
                    repo.loadMoreJobs(new FragmentResultCallback(f));
                }
            }
        }

        // Returned even when no holder could be set up or the row was not bound.
        return convertView;
    }

}
