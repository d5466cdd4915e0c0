/*
 * Fragment that shows one job task row and lets the user edit its value according to the task
 * type. setupViews copies the row's data from the fragment arguments into fields and styles the
 * shared views. It then picks per type which views show and which click handler applies: a toggle
 * for boolean tasks, an edit dialog, date picker or option menu for valued tasks, and a collapse
 * toggle for sections. Edits update the fields and text at once, then go to the job repository or
 * FleetManager; failures return through postTaskUpdate. setValue pushes a new value into a row
 * that is already built.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTask.CollapsedState;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.JobTask;

import app.core.Dialogs;
import compat.DrawableLoader;
import app.core.DrawableTint;
import app.core.TypefaceCache;
import app.service.JobRepository;
import app.service.ServiceFactory;
import app.service.UpdateJobBooleanListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class JobTaskFragment extends BaseFragment {
    /**
     * -1 marks an id not supplied in the arguments. jobId locates the job in the repository,
     * taskId names the row for section toggling, and tempTaskId with tempTaskTitle name the task
     * in value updates.
     */
    public int jobId = -1, taskId = -1, tempTaskId = -1;
    public String tempTaskTitle = "";
    public JobTask.JobTaskType taskType = JobTask.JobTaskType._unknown_;
    public String title, info, description;
    public String valueString;
    public long valueDate = 0;
    /**
     * null means the number task has no value.
     */
    public Double valueNumber = null;
    public boolean valueBoolean = false;
    /**
     * Option labels offered by text enum tasks; setupViews replaces a missing list with an empty
     * one, so the list is non-null after setup.
     */
    public ArrayList valuesString;
    /**
     * For ordinary rows only expanded shows the row. For sections, only collapsedByHierarchy hides
     * the header.
     */
    public BWJobTask.CollapsedState collapsedState;
    /**
     * Nesting level; each level indents the title block by 10 dp.
     */
    public int depth;

    public TextView titleTextView, infoTextView, descriptionTextView, valueTextView;
    public LinearLayout mainLayout;
    public ImageView pencilImageView, sectionIndicator;
    public ImageButton switchButton;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_job_task;
    }

    /**
     * Hands the error code to a TaskUpdateErrorRunnable run through runOnUiThreadSafe; every
     * repository error callback in this class goes through here.
     */
    public static void postTaskUpdate(final JobTaskFragment fragment, final int errorCode) {
        fragment.runOnUiThreadSafe(new TaskUpdateErrorRunnable(fragment, errorCode));
    }

    /**
     * Schedules PostDialogRunnable on the main looper 100 ms later; both buttons of the edit
     * dialog call this after handling their click.
     */
    public static void postDelayedRefresh(final JobTaskFragment fragment) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new PostDialogRunnable(fragment), 100);
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View rootView) {
        // Without arguments the method returns before any view is bound, leaving the view fields
        // null.
        final Bundle bundle = getArguments();
        if (bundle == null)
            return;

        jobId = bundle.getInt("KeyJobId", jobId);
        taskId = bundle.getInt("KeyTaskId", taskId);
        tempTaskId = bundle.getInt("KeyTempTaskId", tempTaskId);
        tempTaskTitle = bundle.getString("KeyTempTaskTitle", tempTaskTitle);
        // The stored int is used as an ordinal, so it must be a valid JobTaskType index; without
        // the key the current type, _unknown_, is kept. The collapsed state below is read the same
        // way, defaulting to expanded.
        taskType = JobTask.JobTaskType.values()[bundle.getInt("KeyTaskType", taskType.ordinal())];
        title = bundle.getString("KeyTitle", "");
        info = bundle.getString("KeyInfo", "");
        description = bundle.getString("KeyDesc", "");
        valueString = bundle.getString("KeyValueString", "");
        valuesString = bundle.getStringArrayList("KeyValuesString");
        valuesString = valuesString == null? new ArrayList(): valuesString;
        valueDate = bundle.getLong("KeyValueDate", valueDate);
        // Double.MAX_VALUE marks a missing number
        valueNumber = bundle.getDouble("KeyValueNumber", Double.MAX_VALUE);
        valueNumber = valueNumber != Double.MAX_VALUE? valueNumber: null;
        valueBoolean = bundle.getBoolean("KeyValueBoolean", valueBoolean);
        collapsedState = CollapsedState.values()[bundle.getInt("KeyIsCollapsed", CollapsedState.expanded.ordinal())];
        depth = bundle.getInt("KeyDepth", 0);

        LinearLayout titleDescLayout = rootView.findViewById(R.id.title_desc_layout);
        float scale = getResources().getDisplayMetrics().density;
        // The indent in pixels is depth × 10 dp × density: depth 2 at a density of 2.0 gives 40
        // px.
        titleDescLayout.setPadding((int)(depth*10*scale), 0, 0, 0);

        Typeface plainTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        titleTextView = rootView.findViewById(R.id.title_text_view);
        titleTextView.setTypeface(boldTypeface);
        titleTextView.setTextColor(getResources().getColor(R.color.middle_gray));
        titleTextView.setText(title);

        infoTextView = rootView.findViewById(R.id.info_text_view);
        infoTextView.setTypeface(plainTypeface);
        infoTextView.setTextColor(getResources().getColor(R.color.middle_light_gray));
        infoTextView.setText(info);
        infoTextView.setVisibility(info.isEmpty()? View.GONE: View.VISIBLE);

        descriptionTextView = rootView.findViewById(R.id.description_text_view);
        descriptionTextView.setTypeface(plainTypeface);
        descriptionTextView.setTextColor(getResources().getColor(R.color.middle_light_gray));
        descriptionTextView.setText(description);
        descriptionTextView.setVisibility(description.isEmpty()? View.GONE: View.VISIBLE);

        valueTextView = rootView.findViewById(R.id.value_text_view);
        valueTextView.setTypeface(plainTypeface);
        valueTextView.setHint("...");
        // Value text, pencil, switch and indicator all start visible; the per-type switch below
        // hides the ones each type does not use.
        valueTextView.setVisibility(View.VISIBLE);

        pencilImageView = rootView.findViewById(R.id.pencil_image_view);
        pencilImageView.setVisibility(View.VISIBLE);

        switchButton = rootView.findViewById(R.id.switch_image_button);
        switchButton.setVisibility(View.VISIBLE);
        getThemeService().styleToggleButton(switchButton);

        sectionIndicator = rootView.findViewById(R.id.section_indicator_image_view);
        final Drawable indicatorDrawable = DrawableTint.tint(DrawableLoader.getDrawable(requireContext(), R.drawable.job_info_item_group_indicator), DrawableLoader.getColor(requireContext(), R.color.black));
        sectionIndicator.setImageDrawable(indicatorDrawable);
        sectionIndicator.setVisibility(View.VISIBLE);

        mainLayout = rootView.findViewById(R.id.main_linear_layout);

        // Only the four valued types fill the text. Boolean, section and unknown tasks leave it
        // empty, so only the "..." hint would show.
        switch (taskType) {
            case _date_:
                valueTextView.setText(BWJobTaskDate.getValueString(getActivity(), valueDate));
                break;
            case _text_enum_:
                valueTextView.setText(valueString);
                break;
            case _number_:
                valueTextView.setText(BWJobTaskNumber.getValueString(getActivity(), valueNumber));
                break;
            case _text_:
                valueTextView.setText(valueString);
                break;
        }

        // Ordinary rows show only when expanded; the section branch below replaces this visibility
        // with its own rule.
        mainLayout.setVisibility(collapsedState == CollapsedState.expanded? View.VISIBLE: View.GONE);

        // _unknown_ matches no case, so such a row keeps every view visible and gets no click
        // handler.
        switch (taskType) {
            case _boolean_:
                switchButton.setSelected(valueBoolean);
                valueTextView.setVisibility(View.GONE);
                pencilImageView.setVisibility(View.GONE);
                sectionIndicator.setVisibility(View.GONE);
                switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The job is looked up again on each click; a missing job, or one whose
                        // tasks cannot be edited, makes the click do nothing.
                        final BWJob job = getJobService().getJob(jobId);
                        if (job == null)
                            return;
                        if (!job.canEditTasks(getContext()))
                            return;

                        // The switch flips before any server answer; oldValue is kept so the
                        // repository value can be reset if the change is refused.
                        boolean oldValue = valueBoolean;
                        valueBoolean = !valueBoolean;
                        switchButton.setSelected(valueBoolean);
                        JobRepository jobRepository = getJobService();
                        // Fields are copied into finals so the callback and listener use the
                        // values from click time.
                        final int jobId = JobTaskFragment.this.jobId;
                        final int tempTaskId = JobTaskFragment.this.tempTaskId;
                        final String tempTaskTitle = JobTaskFragment.this.tempTaskTitle;
                        final boolean value = JobTaskFragment.this.valueBoolean;
                        final boolean oldValue_f = oldValue;
                        final JobRepository.TaskUpdateCallback callback = new JobRepository.TaskUpdateCallback() {
                            @Override
                            public void onError(String error, int errorCode) {
                                JobTaskFragment.postTaskUpdate(JobTaskFragment.this, errorCode);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        };
                        // required tasks of a finished job cannot be changed; restore the old value
                        synchronized (jobRepository.jobs) {
                            // The lock on jobRepository.jobs keeps other code from changing the
                            // list during the scan. The check matches any task of this job with
                            // the same template id that is required on done. Returning inside the
                            // lock also skips the server call, and the error code reaches
                            // postTaskUpdate through the callback.
                            for (BWJob j : jobRepository.jobs)
                                if (j.getId() == jobId && j.getProgress() == Job.Progress.done)
                                    for (BWJobTask t : j.getTasks())
                                        if (t.getJobTemplateTaskId() == tempTaskId && t.isRequiredOnDone()) {
                                            jobRepository.setBooleanTaskValue(jobId, tempTaskId, oldValue_f);
                                            callback.onError("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk", 192);
                                            return;
                                        }
                        }
                        // The listener is given the repository, the new and old values, the task
                        // identifiers and the callback.
                        FleetManager.UpdateJobTaskBool(jobId, tempTaskId, tempTaskTitle, value, new UpdateJobBooleanListener(jobRepository, value, jobId, tempTaskId, tempTaskTitle, callback, oldValue_f));
                    }
                });
                break;
            case _date_:
            case _text_enum_:
            case _number_:
            case _text_:
                switchButton.setVisibility(View.GONE);
                sectionIndicator.setVisibility(View.GONE);
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same edit gate as the boolean switch.
                        final BWJob job = getJobService().getJob(jobId);
                        if (job == null)
                            return;
                        if (!job.canEditTasks(getContext()))
                            return;

                        switch (taskType) {
                            case _text_:
                                showEditDialog(true);
                                break;
                            case _number_:
                                showEditDialog(false);
                                break;
                            case _date_:
                                // With no stored date (0) the picker opens on today.
                                // Calendar.MONTH is zero-based, which is what DatePickerDialog
                                // expects.
                                Calendar calendar = Calendar.getInstance();
                                if (valueDate != 0)
                                    calendar.setTimeInMillis(valueDate);
                                WeakReference<JobTaskFragment> weakFragment = new WeakReference<>(JobTaskFragment.this);
                                FragmentActivity activity = getActivity();
                                // A fragment with no activity shows no picker.
                                if (activity == null)
                                    break;
                                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DateSetListener(JobTaskFragment.this, weakFragment, calendar), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                                datePickerDialog.show();
                                break;
                            case _text_enum_:
                                PopupMenu popupMenu = new PopupMenu(getActivity(), valueTextView);
                                popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(JobTaskFragment.this));
                                // "..." is always the first item, followed by each entry of
                                // valuesString in order; PopupMenuItemClickListener handles the
                                // choice.
                                popupMenu.getMenu().add("...");
                                for (String value : (ArrayList<String>) valuesString)
                                    popupMenu.getMenu().add(value);
                                popupMenu.show();
                                break;
                        }
                    }
                });
                break;
            case _section_:
                // Section headers get a black title and no value controls. The indicator is
                // selected while expanded, and the description shows only then.
                titleTextView.setTextColor(getResources().getColor(R.color.black));
                switchButton.setVisibility(View.GONE);
                valueTextView.setVisibility(View.GONE);
                pencilImageView.setVisibility(View.GONE);
                sectionIndicator.setVisibility(View.VISIBLE);
                sectionIndicator.setSelected(collapsedState == CollapsedState.expanded);
                descriptionTextView.setVisibility(collapsedState == CollapsedState.expanded? View.VISIBLE: View.GONE);
                mainLayout.setVisibility(collapsedState == CollapsedState.collapsedByHierarchy?
                                                 View.GONE: View.VISIBLE);
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no canEditTasks check here, so sections toggle even when task
                        // editing is not allowed. The toggle is applied to the repository's copy
                        // of the job under the jobs lock and announced with broadcastJobUpdated;
                        // this fragment's own fields are left unchanged.
                        BWJob job = getJobService().getJob(jobId);
                        if (job == null)
                            return;

                        JobRepository jobRepository = getJobService();
                        final int jobId = JobTaskFragment.this.jobId;
                        final int taskId = JobTaskFragment.this.taskId;
                        synchronized (jobRepository.jobs) {
                            for (BWJob j : jobRepository.jobs)
                                if (j.getId() == jobId) {
                                    j.toggleJobTaskSection(taskId);
                                    jobRepository.broadcastJobUpdated(jobId);
                                    break;
                                }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Opens a dialog around one EditText, for text tasks when isText is true and for number tasks
     * otherwise. OK stores the new value locally and sends it to the repository, and either button
     * then schedules postDelayedRefresh.
     */
    public final void showEditDialog(final boolean isText) {
        final EditText edittext = new EditText(getActivity());
        if (isText)
            edittext.setText(valueString);
        else {
            edittext.setText(BWJobTaskNumber.getValueString(getActivity(), valueNumber));
            // Number input accepts digits and a decimal point.
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isText) {
                    // The old text goes to the repository along with the new one, and an emptied
                    // field is sent as null rather than as an empty string.
                    String oldValueString = valueString;
                    valueString = edittext.getText().toString();
                    valueTextView.setText(valueString);
                    JobRepository jobRepository = getJobService();
                    jobRepository.updateTextTask(jobId, tempTaskId, tempTaskTitle, oldValueString, !valueString.isEmpty()? valueString: null, new JobRepository.TaskUpdateCallback() {
                        @Override
                        public void onError(String error, int errorCode) {
                            postTaskUpdate(JobTaskFragment.this, errorCode);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    try {
                        Double oldValueNumber = valueNumber;
                        String temp = edittext.getText().toString();

                        // An empty field clears the number to null. Otherwise parseDouble sets it
                        // and the text shows Java's form, so 3 becomes 3.0. Input such as 1.2.3
                        // throws before valueNumber or the text changes, which also skips the
                        // repository call.
                        if (temp.isEmpty()) {
                            valueNumber = null;
                            valueTextView.setText("");
                        } else {
                            valueNumber = Double.parseDouble(temp);
                            valueTextView.setText(String.valueOf(valueNumber));
                        }
                        JobRepository jobRepository = getJobService();
                        jobRepository.updateNumberTask(jobId, tempTaskId, tempTaskTitle, oldValueNumber, valueNumber, new JobRepository.TaskUpdateCallback() {
                            @Override
                            public void onError(String error, int errorCode) {
                                postTaskUpdate(JobTaskFragment.this, errorCode);
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                    } catch (Exception e) {
                        // input that is not a number is ignored
                    }
                }
                // Reached after both branches, even when the number input was rejected.
                postDelayedRefresh(JobTaskFragment.this);
            }
        };

        DialogInterface.OnClickListener noClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postDelayedRefresh(JobTaskFragment.this);
            }
        };

        // Focus is requested after the dialog is shown. Only if the EditText takes focus does
        // ShowKeyboardRunnable show the keyboard, 100 ms later.
        Dialogs.showCustomDialog(getActivity(), edittext, title, okClickListener, noClickListener);
        boolean focused = edittext.requestFocus();
        if (focused) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ShowKeyboardRunnable(this, edittext), 100);
        }
    }

    /**
     * Pushes a value into the row without sending it anywhere. The argument type must match
     * taskType: String for text and text enum, Double for number, Long for date, Boolean for
     * boolean. Any other type throws ClassCastException, and null throws NullPointerException on
     * unboxing for the last three. Section and unknown tasks ignore the call.
     */
    public final <T> void setValue(T t) {
        switch (taskType) {
            case _text_:
            case _text_enum_:
                String stringValue = (String)t;
                valueString = stringValue;
                valueTextView.setText(stringValue);
                break;
            case _number_:
                double doubleValue = (Double)t;
                valueNumber = doubleValue;
                valueTextView.setText(BWJobTaskNumber.getValueString(getActivity(), valueNumber));
                break;
            case _date_:
                Long longValue = (Long)t;
                valueDate = longValue;
                valueTextView.setText(BWJobTaskDate.getValueString(getActivity(), valueDate));
                break;
            case _boolean_:
                Boolean boolValue = (Boolean)t;
                valueBoolean = boolValue;
                switchButton.setSelected(valueBoolean);
                break;
        }
    }
}
