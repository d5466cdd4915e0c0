/*
 * A Runnable that redraws a job detail screen from the fragment's current job. JobUpdateReceiver
 * posts it after it reloads the job. It first refreshes the fixed detail rows, then each task's
 * child fragment: title, info, visibility and value. Last it rebuilds the journey, attachments and
 * comments sections through the fragment's child FragmentManager. Every lookup is by fragment tag,
 * so a row or task with no matching child fragment is skipped rather than created.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.JobTask;

public final class JobInfoUpdater implements Runnable {

    public final JobInfoFragment fragment;
    /**
     * Context used to format the entity, date, state and task info strings.
     */
    public final Context context;

    public JobInfoUpdater(JobInfoFragment f, Context context) {

        this.fragment = f;
        this.context = context;
    }

    @Override
    public final void run() {

        InfoItemTextFragment itemTextFragment;

        // Each detail row is an InfoItemTextFragment found under the tag that detailsKey(n)
        // returns. A missing row returns null and is skipped. Keys 5, 7, 8, 11, 9, 10 and 12 are
        // each paired with exactly one job string getter below.
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(5));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getEntityNameString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(7));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getStartDateString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(8));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getEndDateString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(11));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getDueDateString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(9));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getStartDateEstimateString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(10));
        if (itemTextFragment != null) {
            itemTextFragment.showBodyText(this.fragment.job.getEndDateEstimateString(this.context));
        }
        itemTextFragment = (InfoItemTextFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(12));
        if (itemTextFragment != null) {
            // The state row is formatted by the static BWJob.getStateString from the job's current
            // state value.
            itemTextFragment.showBodyText(BWJob.getStateString(this.context, this.fragment.job.state()));
        }

        // Tasks are matched to their fragments through taskKey. A task whose fragment isn't found
        // is skipped without any update.
        for (BWJobTask task : this.fragment.job.getTasks()){

            JobTaskFragment taskFragment;

            taskFragment = (JobTaskFragment)this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.taskKey(task));

            if (taskFragment == null) {
                continue;
            }

            String title = task.getTitleString();
            // The info text depends on whether the job has points, which is passed in as a flag.
            String info = task.getInfoString(this.context, this.fragment.job.hasPoints());
            BWJobTask.CollapsedState collapsedState = task.getCollapsedState();

            // Updates both the fragment's cached fields and its visible TextViews, so the two stay
            // in step.
            taskFragment.title = title;
            taskFragment.titleTextView.setText(title);
            taskFragment.info = info;
            taskFragment.infoTextView.setText(info);
            taskFragment.collapsedState = collapsedState;

            // Section tasks keep their layout visible unless the state is collapsedByHierarchy.
            // They show their description only when expanded and the description is non-empty, and
            // their indicator is selected when expanded. Other task types are visible only when
            // expanded. Example: a section in state collapsedByHierarchy hides its whole layout,
            // while a non-section task in any non-expanded state is hidden.
            if (taskFragment.taskType == JobTask.JobTaskType._section_) {

                taskFragment.sectionIndicator.setSelected(collapsedState == BWJobTask.CollapsedState.expanded);
                taskFragment.descriptionTextView.setVisibility(
                        taskFragment.collapsedState != BWJobTask.CollapsedState.expanded ||
                                taskFragment.description.isEmpty() ? View.GONE : View.VISIBLE);
                taskFragment.mainLayout.setVisibility(
                        taskFragment.collapsedState == BWJobTask.CollapsedState.collapsedByHierarchy ? View.GONE : View.VISIBLE);
            } else {
                taskFragment.mainLayout.setVisibility(collapsedState == BWJobTask.CollapsedState.expanded ? View.VISIBLE : View.GONE);
            }

            // Each value type is cast to its matching subclass and given its getValueOrDefault
            // value. Types without a case, such as sections, leave the fragment's value untouched.
            switch (task.getJobTaskType()) {
                case _boolean_:

                    BWJobTaskBoolean taskBoolean = (BWJobTaskBoolean) task;

                    taskFragment.setValue(taskBoolean.getValueOrDefault());
                    break;

                case _date_:

                    BWJobTaskDate taskDate = (BWJobTaskDate) task;

                    taskFragment.setValue(taskDate.getValueOrDefault());
                    break;

                case _text_enum_:

                    BWJobTaskTextEnum taskTextEnum = (BWJobTaskTextEnum) task;

                    taskFragment.setValue(taskTextEnum.getValueOrDefault());
                    break;

                case _number_:

                    BWJobTaskNumber taskNumber = (BWJobTaskNumber) task;

                    taskFragment.setValue(taskNumber.getValueOrDefault());
                    break;

                case _text_:

                    BWJobTaskText taskText = (BWJobTaskText) task;

                    taskFragment.setValue(taskText.getValueOrDefault());
                    break;

                default:
                    break;
            }
        }

        this.fragment.getResources();
        FragmentManager fragmentManager = this.fragment.getChildFragmentManager();
        this.fragment.getContext();

        // After the per-field updates, the journey, attachments and comments sections are
        // refreshed through the same child FragmentManager. setupJourney receives null as its
        // second argument.
        this.fragment.setupJourney(fragmentManager, null);

        this.fragment.updateAttachments(fragmentManager);

        this.fragment.updateComments(fragmentManager);
    }
}
