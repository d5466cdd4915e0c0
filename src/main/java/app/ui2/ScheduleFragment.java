/*
 * Shows one schedule passed as a parcelable argument, with left and right arrows that report to
 * the host activity and, when the trips service says the schedule's organization is shown, a duty
 * toggle with on and off labels plus a work-hours panel that opens ScheduleActivity. setupViews
 * stores the schedule and the views that setDutyState later reads; until it has run, or when the
 * argument is missing, setDutyState does nothing. The host is taken as ProgressListener2 in
 * onAttach.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.ScheduleActivity;
import com.talvolia.datamodel.BWSchedule;

import app.core.ProgressListener2;
import parcel.OrgParcelWrapper;
import parcel.ParcelableSchedule;
import app.service.ServiceFactory;
import app.service.ThemeManager;

public class ScheduleFragment extends BaseFragment {

    // ------------------------------------------------------------------------
    // Stored Fields
    // ------------------------------------------------------------------------

    public BWSchedule schedule;
    public ProgressListener2 listener;
    public TextView stateText;
    public ImageButton dutyToggleButton;

    // ------------------------------------------------------------------------
    // Duty state
    // ------------------------------------------------------------------------

    public static void setDutyState(ScheduleFragment fragment, boolean onDuty) {
        // Shared by all three duty controls. It returns early without a schedule, without a toggle
        // view, or when the requested state already matches the toggle's selected state, so
        // tapping the on-duty label while on duty sends no second override.
        BWSchedule schedule = fragment.schedule;
        if (schedule == null) {
            return;
        }

        View toggleButton = fragment.dutyToggleButton;
        if (toggleButton == null || onDuty == toggleButton.isSelected()) {
            return;
        }

        // The selected state is set before restyling and before the override is sent, so the next
        // call compares against the new state.
        fragment.dutyToggleButton.setSelected(onDuty);

        ThemeManager theme = fragment.getThemeService();
        theme.styleToggleButton(fragment.dutyToggleButton);

        // The choice becomes a forced on-duty or forced off-duty override of the schedule through
        // the session service.
        fragment.getSessionService().overrideSchedule(fragment.schedule,
                onDuty ? BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY
                        : BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);

        // The state text is refreshed from the schedule after the override is sent.
        if (fragment.stateText != null) {
            fragment.stateText.setText(fragment.schedule.getScheduleStateText(fragment.getContext()));
        }
    }

    // ------------------------------------------------------------------------
    // Schedule Fragment Overrides
    // ------------------------------------------------------------------------

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public final void setupViews(ServiceFactory provider, View rootView) {
        // read args into member vars
        OrgParcelWrapper holder = (ParcelableSchedule) getArguments().getParcelable("schedule");
        // Without the schedule argument, or with an empty wrapper, setup stops before any view is
        // found or wired, leaving the schedule and view fields null.
        if (holder == null) {
            return;
        }

        BWSchedule schedule = (BWSchedule) holder.value;
        if (schedule == null) {
            return;
        }

        this.schedule = schedule;
        boolean hasLeftArrow = getArguments().getBoolean("hasLeftArrow", false);
        boolean hasRightArrow = getArguments().getBoolean("hasRightArrow", false);
        // Defaults to 0 when absent; both arrows hand it back to the host.
        final int listenerId = getArguments().getInt("listenerId");

        // hook up and setup the left arrow
        ImageView leftImgView = (ImageView) rootView.findViewById(R.id.image_view_left_arrow);
        // A missing arrow is INVISIBLE rather than GONE, so it keeps its place in the layout.
        leftImgView.setVisibility(hasLeftArrow ? View.VISIBLE : View.INVISIBLE);
        // The left arrow calls onDone and the right arrow calls onProgress; the listener is read
        // at tap time and may be null.
        leftImgView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDone(listenerId);
            }
        });

        // hook up and setup the right arrow
        ImageView rightImgView = (ImageView) rootView.findViewById(R.id.image_view_right_arrow);
        rightImgView.setVisibility(hasRightArrow ? View.VISIBLE : View.INVISIBLE);
        rightImgView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onProgress(listenerId);
            }
        });

        // hook up the duty toggle and work hours views
        TextView titleTV = (TextView) rootView.findViewById(R.id.title_text_view);
        final ThemeManager theme = getThemeService();
        dutyToggleButton = (ImageButton) rootView.findViewById(R.id.on_off_toggle_button);
        dutyToggleButton.setSelected(schedule.isOnDutyNow());
        getThemeService().styleToggleButton(dutyToggleButton);
        TextView onDutyTextView = (TextView) rootView.findViewById(R.id.on_duty_text_view);
        TextView offDutyTextView = (TextView) rootView.findViewById(R.id.off_duty_text_view);
        stateText = (TextView) rootView.findViewById(R.id.text_view);
        RelativeLayout currWorkHours = (RelativeLayout) rootView.findViewById(R.id.current_work_hours_layout);
        currWorkHours.setBackgroundColor(theme.secondaryColor);
        ImageView editImageView = (ImageView) rootView.findViewById(R.id.edit_schedule_image_view);

        // Duty controls and the clickable work-hours panel appear only when the trips service
        // reports the schedule's organization as shown; otherwise the title and a no-schedules
        // message take their place.
        if (getTripsService().isScheduleShown(schedule.getOrgId())) {
            titleTV.setVisibility(View.INVISIBLE);
            dutyToggleButton.setVisibility(View.VISIBLE);
            // The toggle flips its current state, while each label asks for a fixed state that
            // setDutyState ignores when it is already in effect.
            dutyToggleButton.setOnClickListener(view -> setDutyState(this, !dutyToggleButton.isSelected()));
            onDutyTextView.setVisibility(View.VISIBLE);
            onDutyTextView.setOnClickListener(view -> setDutyState(this, true));
            offDutyTextView.setVisibility(View.VISIBLE);
            offDutyTextView.setOnClickListener(view -> setDutyState(this, false));
            stateText.setText(schedule.getScheduleStateText(getContext()));
            currWorkHours.setOnClickListener(view -> {
                // The schedule is wrapped again in a ParcelableSchedule under BWScheduleParcelable
                // for ScheduleActivity, and the slide transition is set after the activity starts.
                Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("BWScheduleParcelable", new ParcelableSchedule(schedule));
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            });
            // The highlight listener returns false, so the click listener above still fires after
            // the press color is shown.
            currWorkHours.setOnTouchListener(new HighlightTouchListener(theme));
            editImageView.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.VISIBLE);
            dutyToggleButton.setVisibility(View.INVISIBLE);
            // Listeners are set to null so no duty control or panel tap stays wired in this state.
            dutyToggleButton.setOnClickListener(null);
            onDutyTextView.setVisibility(View.INVISIBLE);
            onDutyTextView.setOnClickListener(null);
            offDutyTextView.setVisibility(View.INVISIBLE);
            offDutyTextView.setOnClickListener(null);
            stateText.setText(R.string.no_scheldules);
            currWorkHours.setOnClickListener(null);
            currWorkHours.setOnTouchListener(null);
            editImageView.setVisibility(View.INVISIBLE);
        }
    }

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement ProgressListener2 leaves the listener null, which
            // makes the arrow taps do nothing.
            listener = (ProgressListener2) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
