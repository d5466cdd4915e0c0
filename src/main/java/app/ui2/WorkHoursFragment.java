/*
 * Shows a weekly work-hours schedule as seven rows, each with an active check box and tappable
 * start and end times, and saves it when the user changes it. newInstance parcels the schedule
 * into the arguments; setupViews finds and styles the rows, wires time pickers and touch areas,
 * then unparcels the schedule for bindSchedule. bindSchedule stores it in currentSchedule,
 * installs check listeners, fills the rows and enables or greys out the form. Check changes mutate
 * entries of currentSchedule and call saveSchedule, which skips suggested schedules, persists
 * through ScheduleSaveTask2 and reports to the host's ScheduleListener2 captured in onAttach.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.core.Executors;
import app.core.ScheduleListener2;
import app.core.TypefaceCache;
import parcel.ParcelableSchedule;
import app.service.OrganizationService;
import app.service.ScheduleSaveTask2;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.util.TimeFormatter;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;

import java.util.HashMap;

public class WorkHoursFragment extends BaseFragment {
    public static final int NO_INDEX = 0;
    public TextView wedEndTime;
    public TextView monStartTime;
    public TextView monEndTime;
    public TextView tuesStartTime;
    public TextView tuesEndTime;
    public TextView wedStartTime;
    public TextView thursStartTime;
    public TextView thursEndTime;
    public TextView friStartTime;
    public TextView friEndTime;
    public TextView satStartTime;
    public TextView satEndTime;
    public TextView sunStartTime;
    public TextView sunEndTime;
    public CheckBox monCheckBox;
    public CheckBox tuesCheckBox;
    public CheckBox wedCheckBox;
    public CheckBox thursCheckBox;
    public CheckBox friCheckBox;
    public CheckBox satCheckBox;
    public CheckBox sunCheckBox;
    public TextView monTxt;
    public TextView tuesTxt;
    public TextView wedTxt;
    public TextView thursTxt;
    public TextView friTxt;
    public TextView satTxt;
    public TextView sunTxt;
    /**
     * Host activity as a ScheduleListener2, set in onAttach; when it is null, saves still run but
     * no one is told.
     */
    public ScheduleListener2 listener;
    /**
     * The schedule being edited, set by bindSchedule; the check listeners change its entries in
     * place and saveSchedule reads it, so it must be set before any of them fire.
     */
    public BWSchedule currentSchedule;
    public LinearLayout layoutMain;
    public TextView daysTxt;
    public TextView fromTxt;
    public TextView toTxt;
    /**
     * Row dividers; bindSchedule paints them black whether or not the form is enabled.
     */
    public View line1;
    public View line2;
    public View line3;
    public View line4;
    public View line5;
    public View line6;
    public View line7;

    /**
     * Returns null rather than a fragment when there is no schedule, so callers must check; the
     * schedule travels under "KeySchedule", the key setupViews reads back.
     */
    public static WorkHoursFragment newInstance(BWSchedule currentSchedule) {
        final WorkHoursFragment fragment = new WorkHoursFragment();
        final Bundle args = new Bundle();
        if (currentSchedule == null) {
            return null;
        }
        args.putParcelable("KeySchedule", new ParcelableSchedule(currentSchedule));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_set_work_hours;
    }

    @Override
    public final void setupViews(final ServiceFactory sf, final View view) {
        final ThemeManager themeService = getThemeService();
        final Typeface bold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // The disabled state and the catch-all state both map to dark gray, so header and row
        // texts keep one color when bindSchedule disables them; only the background shows the
        // change.
        final ColorStateList buttonTxtColor = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[] {
                        androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_gray),
                        androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_gray)
                }
        );

        layoutMain = view.findViewById(R.id.layout_main);
        daysTxt = view.findViewById(R.id.days_txt);
        daysTxt.setTextColor(buttonTxtColor);
        fromTxt = view.findViewById(R.id.from_txt);
        fromTxt.setTextColor(buttonTxtColor);
        toTxt = view.findViewById(R.id.to_txt);
        toTxt.setTextColor(buttonTxtColor);

        line1 = view.findViewById(R.id.line_1);
        line2 = view.findViewById(R.id.line_2);
        line3 = view.findViewById(R.id.line_3);
        line4 = view.findViewById(R.id.line_4);
        line5 = view.findViewById(R.id.line_5);
        line6 = view.findViewById(R.id.line_6);
        line7 = view.findViewById(R.id.line_7);

        monCheckBox = view.findViewById(R.id.mon_check_box);
        themeService.styleCheckBox(monCheckBox);
        monTxt = view.findViewById(R.id.mon_txt);
        monStartTime = view.findViewById(R.id.mon_start_time);
        monEndTime = view.findViewById(R.id.mon_end_time);
        monStartTime.setTypeface(bold);
        monEndTime.setTypeface(bold);
        monTxt.setTextColor(buttonTxtColor);
        monStartTime.setTextColor(buttonTxtColor);
        monEndTime.setTextColor(buttonTxtColor);
        // The row's layout forwards its touches to the check box, so a tap anywhere on the row
        // toggles that day.
        LinearLayout monCheckBoxLayout = view.findViewById(R.id.mon_check_box_layout);
        addTouchArea(monCheckBox, monCheckBoxLayout);
        // Called twice per day, once for the start label and once for the end label; the day code
        // is only passed on to TimeSetHandler.
        setupTimePicker("M", monStartTime, monEndTime, true);
        setupTimePicker("M", monStartTime, monEndTime, false);

        tuesCheckBox = view.findViewById(R.id.tues_check_box);
        themeService.styleCheckBox(tuesCheckBox);
        tuesTxt = view.findViewById(R.id.tues_txt);
        tuesStartTime = view.findViewById(R.id.tues_start_time);
        tuesEndTime = view.findViewById(R.id.tues_end_time);
        tuesStartTime.setTypeface(bold);
        tuesEndTime.setTypeface(bold);
        tuesTxt.setTextColor(buttonTxtColor);
        tuesStartTime.setTextColor(buttonTxtColor);
        tuesEndTime.setTextColor(buttonTxtColor);
        LinearLayout tuesCheckBoxLayout = view.findViewById(R.id.tues_check_box_layout);
        addTouchArea(tuesCheckBox, tuesCheckBoxLayout);
        setupTimePicker("TU", tuesStartTime, tuesEndTime, true);
        setupTimePicker("TU", tuesStartTime, tuesEndTime, false);

        wedCheckBox = view.findViewById(R.id.wed_check_box);
        themeService.styleCheckBox(wedCheckBox);
        wedTxt = view.findViewById(R.id.wed_txt);
        wedStartTime = view.findViewById(R.id.wed_start_time);
        wedEndTime = view.findViewById(R.id.wed_end_time);
        wedStartTime.setTypeface(bold);
        wedEndTime.setTypeface(bold);
        wedTxt.setTextColor(buttonTxtColor);
        wedStartTime.setTextColor(buttonTxtColor);
        wedEndTime.setTextColor(buttonTxtColor);
        LinearLayout wedCheckBoxLayout = view.findViewById(R.id.wed_check_box_layout);
        addTouchArea(wedCheckBox, wedCheckBoxLayout);
        setupTimePicker("W", wedStartTime, wedEndTime, true);
        setupTimePicker("W", wedStartTime, wedEndTime, false);

        thursCheckBox = view.findViewById(R.id.thurs_check_box);
        themeService.styleCheckBox(thursCheckBox);
        thursTxt = view.findViewById(R.id.thurs_txt);
        thursStartTime = view.findViewById(R.id.thurs_start_time);
        thursEndTime = view.findViewById(R.id.thurs_end_time);
        thursStartTime.setTypeface(bold);
        thursEndTime.setTypeface(bold);
        thursTxt.setTextColor(buttonTxtColor);
        thursStartTime.setTextColor(buttonTxtColor);
        thursEndTime.setTextColor(buttonTxtColor);
        LinearLayout thursCheckBoxLayout = view.findViewById(R.id.thurs_check_box_layout);
        addTouchArea(thursCheckBox, thursCheckBoxLayout);
        setupTimePicker("TH", thursStartTime, thursEndTime, true);
        setupTimePicker("TH", thursStartTime, thursEndTime, false);

        friCheckBox = view.findViewById(R.id.fri_check_box);
        themeService.styleCheckBox(friCheckBox);
        friTxt = view.findViewById(R.id.fri_txt);
        friStartTime = view.findViewById(R.id.fri_start_time);
        friEndTime = view.findViewById(R.id.fri_end_time);
        friStartTime.setTypeface(bold);
        friEndTime.setTypeface(bold);
        friTxt.setTextColor(buttonTxtColor);
        friStartTime.setTextColor(buttonTxtColor);
        friEndTime.setTextColor(buttonTxtColor);
        LinearLayout friCheckBoxLayout = view.findViewById(R.id.fri_check_box_layout);
        addTouchArea(friCheckBox, friCheckBoxLayout);
        setupTimePicker("F", friStartTime, friEndTime, true);
        setupTimePicker("F", friStartTime, friEndTime, false);

        satCheckBox = view.findViewById(R.id.sat_check_box);
        themeService.styleCheckBox(satCheckBox);
        satTxt = view.findViewById(R.id.sat_txt);
        satStartTime = view.findViewById(R.id.sat_start_time);
        satEndTime = view.findViewById(R.id.sat_end_time);
        satStartTime.setTypeface(bold);
        satEndTime.setTypeface(bold);
        satTxt.setTextColor(buttonTxtColor);
        satStartTime.setTextColor(buttonTxtColor);
        satEndTime.setTextColor(buttonTxtColor);
        LinearLayout satCheckBoxLayout = view.findViewById(R.id.sat_check_box_layout);
        addTouchArea(satCheckBox, satCheckBoxLayout);
        setupTimePicker("SA", satStartTime, satEndTime, true);
        setupTimePicker("SA", satStartTime, satEndTime, false);

        sunCheckBox = view.findViewById(R.id.sun_check_box);
        themeService.styleCheckBox(sunCheckBox);
        sunTxt = view.findViewById(R.id.sun_txt);
        sunStartTime = view.findViewById(R.id.sun_start_time);
        sunEndTime = view.findViewById(R.id.sun_end_time);
        sunStartTime.setTypeface(bold);
        sunEndTime.setTypeface(bold);
        sunTxt.setTextColor(buttonTxtColor);
        sunStartTime.setTextColor(buttonTxtColor);
        sunEndTime.setTextColor(buttonTxtColor);
        LinearLayout sunCheckBoxLayout = view.findViewById(R.id.sun_check_box_layout);
        addTouchArea(sunCheckBox, sunCheckBoxLayout);
        setupTimePicker("SU", sunStartTime, sunEndTime, true);
        setupTimePicker("SU", sunStartTime, sunEndTime, false);

        // Requires arguments as newInstance sets them; a missing wrapper or schedule leaves the
        // rows unbound, with no check listeners and no times filled in.
        final Bundle args = getArguments();
        final ParcelableSchedule scheduleWrapper = args.getParcelable("KeySchedule");
        if (scheduleWrapper == null) {
            return;
        }
        final BWSchedule schedule = (BWSchedule) scheduleWrapper.value;
        if (schedule == null) {
            return;
        }
        bindSchedule(schedule);
    }

    @Override
    public final void onAttach(final @NonNull Context context) {
        super.onAttach(context);
        try {
            // When the host does not implement ScheduleListener2 the cast fails and the field is
            // cleared rather than keeping a listener from an earlier attach.
            listener = (ScheduleListener2) context;
        } catch (final ClassCastException e) {
            listener = null;
        }
    }

    public final void addTouchArea(final CheckBox checkButton, final View layout) {
        // Each row gets its own ExpandTouchArea bound to that row's layout and check box.
        layout.post(new ExpandTouchArea(layout, checkButton));
    }

    public final void setupCheckListener(final BWScheduleEntry entry, final CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {

                // The guard keeps binding from saving: bindEntry calls setChecked with the entry's
                // own state, so a listener call it causes sees isActive() equal to isChecked. E.g.
                // an active Monday bound to an unchecked box fires with true, true != true is
                // false, no save; a later user tap to false updates the entry and saves.
                if (entry.isActive() != isChecked) {
                    entry.update(isChecked);
                    saveSchedule();
                }
            }
        });

    }

    public final void setupTimePicker(final String day,
                                 final TextView startTime,
                                 final TextView endTime, boolean startClock) {

        // Picks which label this call makes clickable; both labels and the day still go to
        // TimeSetHandler.
        final TextView ourTextView = startClock ? startTime : endTime;
        final boolean isStart = startClock;
        ourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final  FragmentActivity activity = getActivity();
                // A tap after the fragment has detached finds no activity and is ignored.
                if (activity != null) {
                    // The picker opens at the time currently shown: the label text is parsed back
                    // by TimeFormatter.parse, and the map's "hour" and "minute" entries become the
                    // dialog's initial values.
                    final HashMap<String, Integer> triplet =
                            (HashMap<String, Integer>) TimeFormatter.parse((isStart ? startTime.getText() :
                                    endTime.getText()).toString());
                    Integer hourOfDay = triplet.get("hour");
                    Integer minute = triplet.get("minute");
                    // The picker's clock follows the device's 12- or 24-hour setting.
                    boolean is24HourFormat = DateFormat.is24HourFormat(activity);
                    TimePickerDialog t = new TimePickerDialog(activity,
                            new TimeSetHandler(WorkHoursFragment.this,
                                    isStart, startTime, endTime,
                                    day), hourOfDay, minute, is24HourFormat);
                    t.setMessage(getResources().getString(R.string.select_time));
                    t.show();
                }
            }
        });
    }


    public final void saveSchedule() {
        // Suggested schedules are neither saved nor reported. currentSchedule is read before the
        // null check below, so bindSchedule must have run first.
        if (!currentSchedule.getSuggested()) {
            final OrganizationService sessionService = getSessionService();
            final BWSchedule schedule = currentSchedule;
            if (schedule != null) {
                // The save is handed to Executors.execute as a ScheduleSaveTask2, and the listener
                // is told right after, without waiting for the save's outcome.
                Executors.execute(new ScheduleSaveTask2(sessionService, schedule));
            }

            if (listener != null) {
                listener.onSchedule(currentSchedule);
            }
        }
    }


    public final void bindSchedule(@NonNull final BWSchedule schedule) {
        // Set before the listeners go in and before bindEntry calls setChecked, so any listener
        // call during binding already has a schedule to work on.
        currentSchedule = schedule;
        // Listeners are installed before bindEntry syncs the check boxes; the guard in
        // setupCheckListener keeps those sync calls from saving.
        setupCheckListener(schedule.getMonday(), monCheckBox);
        setupCheckListener(schedule.getTuesday(), tuesCheckBox);
        setupCheckListener(schedule.getWednesday(), wedCheckBox);
        setupCheckListener(schedule.getThursday(), thursCheckBox);
        setupCheckListener(schedule.getFriday(), friCheckBox);
        setupCheckListener(schedule.getSaturday(), satCheckBox);
        setupCheckListener(schedule.getSunday(), sunCheckBox);

        bindEntry(schedule.getMonday(), monStartTime, monEndTime, monCheckBox);
        bindEntry(schedule.getTuesday(), tuesStartTime, tuesEndTime, tuesCheckBox);
        bindEntry(schedule.getWednesday(), wedStartTime, wedEndTime, wedCheckBox);
        bindEntry(schedule.getThursday(), thursStartTime, thursEndTime, thursCheckBox);
        bindEntry(schedule.getFriday(), friStartTime, friEndTime, friCheckBox);
        bindEntry(schedule.getSaturday(), satStartTime, satEndTime, satCheckBox);
        bindEntry(schedule.getSunday(), sunStartTime, sunEndTime, sunCheckBox);

        // A suggested schedule disables every row and header and turns the main background light
        // gray instead of white; with no context, the enabled state is left as it was.
        boolean enabled = !schedule.getSuggested();
        Context c = getContext();
        if (c != null) {
            int enableColorTxt = androidx.core.content.ContextCompat.getColor(c, R.color.black);
            int enableColorBg = androidx.core.content.ContextCompat.getColor(c, R.color.white);
            int disableColorBg = androidx.core.content.ContextCompat.getColor(c, R.color.light_gray);
            layoutMain.setBackgroundColor(enabled ? enableColorBg : disableColorBg);
            daysTxt.setEnabled(enabled);
            fromTxt.setEnabled(enabled);
            toTxt.setEnabled(enabled);
            line1.setBackgroundColor(enableColorTxt);
            line2.setBackgroundColor(enableColorTxt);
            line3.setBackgroundColor(enableColorTxt);
            line4.setBackgroundColor(enableColorTxt);
            line5.setBackgroundColor(enableColorTxt);
            line6.setBackgroundColor(enableColorTxt);
            line7.setBackgroundColor(enableColorTxt);
            monCheckBox.setEnabled(enabled);
            monTxt.setEnabled(enabled);
            monStartTime.setEnabled(enabled);
            monEndTime.setEnabled(enabled);
            tuesCheckBox.setEnabled(enabled);
            tuesTxt.setEnabled(enabled);
            tuesStartTime.setEnabled(enabled);
            tuesEndTime.setEnabled(enabled);
            wedCheckBox.setEnabled(enabled);
            wedTxt.setEnabled(enabled);
            wedStartTime.setEnabled(enabled);
            wedEndTime.setEnabled(enabled);
            thursCheckBox.setEnabled(enabled);
            thursTxt.setEnabled(enabled);
            thursStartTime.setEnabled(enabled);
            thursEndTime.setEnabled(enabled);
            friCheckBox.setEnabled(enabled);
            friTxt.setEnabled(enabled);
            friStartTime.setEnabled(enabled);
            friEndTime.setEnabled(enabled);
            satCheckBox.setEnabled(enabled);
            satTxt.setEnabled(enabled);
            satStartTime.setEnabled(enabled);
            satEndTime.setEnabled(enabled);
            sunCheckBox.setEnabled(enabled);
            sunTxt.setEnabled(enabled);
            sunStartTime.setEnabled(enabled);
            sunEndTime.setEnabled(enabled);
        }

    }

    public final void bindEntry(@NonNull final BWScheduleEntry schedule,
                           @NonNull final TextView startTime,
                           @NonNull final TextView endTime,
                           @NonNull final CheckBox checkBox) {

        // Times are formatted with the fragment's context; the time picker later parses this same
        // label text back into hour and minute.
        startTime.setText(TimeFormatter.format(schedule.getStart(), getContext()));
        endTime.setText(TimeFormatter.format(schedule.getEnd(), getContext()));
        // A change of box state here fires the listener from setupCheckListener, whose guard
        // prevents a save.
        checkBox.setChecked(schedule.isActive());
    }

}
