/*
 * Shows a button that copies the suggested schedule's work hours into the schedule in use, and a
 * label shown once the two already match. setupViews reads both schedules from the fragment
 * arguments, styles the views and wires the button. Each click copies the hours, starts a
 * background save, refreshes the visibility and passes the updated schedule to the host activity's
 * ScheduleListener. onAttach picks up that listener, and updateApplyVisibility chooses which view
 * is shown.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.Executors;
import app.core.ScheduleListener;
import app.core.TypefaceCache;
import parcel.ParcelableSchedule;
import app.service.OrganizationService;
import app.service.ScheduleSaveTask2;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;

import java.util.Objects;

public class ApplySuggestedScheduleFragment extends BaseFragment {
    public Button applyButton;
    public TextView applyLabel;
    /**
     * Set in onAttach. It holds the hosting context only when that context implements
     * ScheduleListener, and is null otherwise.
     */
    public ScheduleListener listener;
    public BWSchedule suggestedSchedule;
    /**
     * This schedule is changed in place by the apply click, so the object the listener receives is
     * this same instance.
     */
    public BWSchedule usedSchedule;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_apply_suggested_schedule;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        // Each argument is optional. A missing key leaves its schedule field null, and a null
        // suggested schedule hides both views in updateApplyVisibility.
        ParcelableSchedule parcelableSchedule = (ParcelableSchedule) getArguments().getParcelable("KeyScheduleUsed");
        if (parcelableSchedule != null) {
            this.usedSchedule = (BWSchedule) parcelableSchedule.schedule;
        }
        ParcelableSchedule parcelableSchedule2 = (ParcelableSchedule) getArguments().getParcelable("KeyScheduleSuggested");
        if (parcelableSchedule2 != null) {
            this.suggestedSchedule = (BWSchedule) parcelableSchedule2.schedule;
        }
        ThemeManager themeService = getThemeService();
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Button button = (Button) view.findViewById(R.id.button_apply_suggested);
        this.applyButton = button;
        themeService.styleButton(button);
        this.applyButton.setTypeface(typeface);
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Copies only the work hours into usedSchedule. After this, isMatching is expected
                // to hold, so the refresh below swaps the button for the label.
                ApplySuggestedScheduleFragment.this.usedSchedule.copyWorkHoursFrom(ApplySuggestedScheduleFragment.this.suggestedSchedule);
                OrganizationService sessionService = ApplySuggestedScheduleFragment.this.getSessionService();
                BWSchedule bWSchedule = ApplySuggestedScheduleFragment.this.usedSchedule;
                // Throws if the fragment has no activity at click time, because getSessionService
                // returns null when detached.
                Objects.requireNonNull(sessionService);
                if (bWSchedule != null) {
                    // The save runs on a background executor, so the refresh and the listener call
                    // below run without waiting for it to finish.
                    Executors.execute(new ScheduleSaveTask2(sessionService, bWSchedule));
                }
                ApplySuggestedScheduleFragment.this.updateApplyVisibility();
                if (ApplySuggestedScheduleFragment.this.listener != null) {
                    ApplySuggestedScheduleFragment.this.listener.onScheduleReceived(ApplySuggestedScheduleFragment.this.usedSchedule);
                }
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.textview_apply_suggested);
        this.applyLabel = textView;
        textView.setTypeface(typeface);
        // Sets the starting state before the first click. This must follow the view lookups,
        // because updateApplyVisibility uses both view fields.
        updateApplyVisibility();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (ScheduleListener) context;
        } catch (ClassCastException unused) {
            this.listener = null;
        }
    }

    /**
     * Three outcomes: no suggestion hides both views; a matching suggestion shows only the label;
     * otherwise only the button shows. The second branch reads usedSchedule, so it relies on the
     * used-schedule argument being present whenever a suggested one is.
     */
    public final void updateApplyVisibility() {
        if (this.suggestedSchedule == null) {
            this.applyButton.setVisibility(View.GONE);
            this.applyLabel.setVisibility(View.GONE);
        } else if (this.usedSchedule.isMatching(this.suggestedSchedule)) {
            this.applyButton.setVisibility(View.GONE);
            this.applyLabel.setVisibility(View.VISIBLE);
        } else {
            this.applyButton.setVisibility(View.VISIBLE);
            this.applyLabel.setVisibility(View.GONE);
        }
    }
}
