/*
 * Shows a host's schedules in a swipeable pager inside a container whose height moves between 0
 * and 75 dip. The schedules travel in the arguments as Parcelables. setupViews unpacks them, sets
 * the starting height and calls setSchedules, which installs the adapter and page listener and
 * then calls animateHeight. A height change posts an ExpandRunnable whose animation ends in
 * notifyListener, while an unchanged height calls notifyListener at once. Page changes and
 * finished resizes report the current schedule's name and org id, or an empty status, to the host
 * activity if it is a ProgressListener2.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.ProgressListener2;
import parcel.ParcelableSchedule;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchedulePagerFragment extends BaseFragment {
    public static final int LISTENER_ID_MAIN_MENU = 1;
    /**
     * Static, so the selected page is shared by all instances and outlives view recreation;
     * setupViews hands it back to setSchedules.
     */
    public static int currentPosition;
    public ProgressListener2 listener;
    public ArrayList<BWSchedule> schedules = new ArrayList<>();
    public RelativeLayout container;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int position) {
            // The static position is updated first, so the lookup below and later nextPage calls
            // use the new page.
            SchedulePagerFragment.currentPosition = position;
            if (SchedulePagerFragment.this.listener != null) {
                BWSchedule current = schedules.get(SchedulePagerFragment.currentPosition);
                SchedulePagerFragment.this.listener.onStatus(current.getName(), current.getOrgId());
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    public int listenerId;

    /**
     * Each schedule is wrapped in a ParcelableSchedule so the list fits in the Bundle; the
     * listener id written here is always 1.
     */
    public static SchedulePagerFragment newInstance(List<BWSchedule> schedules) {
        SchedulePagerFragment fragment = new SchedulePagerFragment();
        Bundle args = new Bundle();
        args.putInt("listenerId", LISTENER_ID_MAIN_MENU);
        ArrayList<ParcelableSchedule> parcelableSchedules = new ArrayList();
        Iterator iterator = schedules.iterator();

        while (iterator.hasNext()) {
            BWSchedule schedule = (BWSchedule) iterator.next();
            parcelableSchedules.add(new ParcelableSchedule(schedule));
        }

        args.putParcelableArrayList("schedules", parcelableSchedules);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void setupViews(ServiceFactory services, View v) {
        // Defaults to 0 when the arguments lack the key.
        this.listenerId = this.getArguments().getInt("listenerId", 0);
        this.container = v.findViewById(R.id.layout_main);
        this.pager = v.findViewById(R.id.pager);
        List<BWSchedule> bwSchedules = new ArrayList<>();

        ArrayList<ParcelableSchedule> parcelableSchedules = getArguments().getParcelableArrayList("schedules");
        // Without a schedule list, the container keeps its layout height and no adapter is
        // installed.
        if (parcelableSchedules == null) {
            return;
        }

        for (int i = 0; i < parcelableSchedules.size(); i++) {
            ParcelableSchedule ps = (ParcelableSchedule) parcelableSchedules.get(i);

            // Wrappers that hold no schedule are skipped.
            if (ps.schedule != null) {
                bwSchedules.add(ps.schedule);
            }
        }

        int height = 0;
        // Starting at the final height means animateHeight later finds nothing to animate. For
        // example, with no schedules both heights are 0, so the listener is told at once.
        if (!bwSchedules.isEmpty() && getTripsService().isSchedulesShown()) {
            height = (int) getResources().getDimension(R.dimen.view_size_75_dip);
        }

        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
        this.setSchedules(bwSchedules, SchedulePagerFragment.currentPosition);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not a ProgressListener2 leaves listener null, which turns every
            // notification into a no-op.
            this.listener = (ProgressListener2) context;
        } catch (ClassCastException e) {
            this.listener = null;
        }

    }

    public final void animateHeight(boolean noSchedules) {
        int targetHeight = noSchedules ? 0 : (int) getResources().getDimension(R.dimen.view_size_75_dip);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        final int startHeight = params.height;
        // Equal heights report the status immediately. Otherwise the resize starts after 500 ms on
        // a Handler bound to the calling thread's looper, and the report waits for the animation
        // to end.
        if (targetHeight == startHeight) {
            notifyListener(noSchedules);
        } else {
            final boolean hide = noSchedules;

            (new Handler()).postDelayed(new ExpandRunnable(this, params, startHeight, targetHeight, hide), 500);
        }
    }

    public final void notifyListener(boolean hide) {
        if (listener != null) {
            if (hide) {
                listener.onStatus("", 0);
            } else {
                // Needs a non-empty schedules list and an in-range currentPosition; setSchedules
                // sets both before any non-hiding call.
                BWSchedule current = schedules.get(SchedulePagerFragment.currentPosition);
                listener.onStatus(current.getName(), current.getOrgId());
            }
        }
    }

    public final void nextPage() {
        int nextPage = SchedulePagerFragment.currentPosition + 1;
        // Out-of-range targets are ignored: with three schedules at position 2, the target is 3
        // and nothing happens. A valid move fires onPageSelected, which updates currentPosition.
        if (nextPage >= 0 && nextPage < schedules.size() && pager != null) {
            pager.setCurrentItem(nextPage);

        }
    }

    public final void previousPage() {
        // Works like nextPage in reverse; at position 0, the target of -1 is ignored.
        int prevPage = SchedulePagerFragment.currentPosition - 1;
        if (prevPage >= 0 && prevPage < schedules.size() && pager != null) {
            pager.setCurrentItem(prevPage);

        }
    }

    public final void setSchedules(List<BWSchedule> schedulesList, int currentIndex) {
        // Does nothing until setupViews has found the pager.
        if (pager == null) {
            return;
        }

        // Hiding detaches the page listener and collapses the container, but the previous
        // schedules list and adapter stay in place.
        if (schedulesList.isEmpty() || !getTripsService().isSchedulesShown()) {
            pager.removeOnPageChangeListener(pageListener);
            animateHeight(true);
            return;
        }

        schedules = new ArrayList<>(schedulesList);

        // Out-of-range indices fall back to the first page; for example, index 5 with three
        // schedules becomes 0.
        if (currentIndex < 0 || currentIndex >= schedules.size()) {
            currentIndex = 0;
        }

        currentPosition = currentIndex;

        pager.setAdapter(new ScheduleAdapter(schedules, listenerId, getChildFragmentManager()));
        // The current item is set before the listener is attached, so the initial page is reported
        // through animateHeight rather than onPageSelected.
        pager.setCurrentItem(currentPosition);

        // Removing the listener first keeps a repeated call from registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        animateHeight(false);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_schedules;
    }

    public final class ScheduleAdapter extends FragmentStatePagerAdapter {
        public List<BWSchedule> schedules;
        public int listenerId;

        public ScheduleAdapter(List<BWSchedule> schedules, int listenerId, FragmentManager fm) {
            super(fm);
            this.schedules = schedules;
            this.listenerId = listenerId;
        }

        @Override
        public final Fragment getItem(int position) {
            BWSchedule schedule = (BWSchedule) this.schedules.get(position);
            int listenerId = this.listenerId;
            // Arrows point toward neighbouring pages. With three schedules, page 0 gets only a
            // right arrow and page 2 only a left one; a single schedule gets neither.
            boolean showLeftArrow = position != 0;
            boolean showRightArrow = position != this.schedules.size() - 1;
            Fragment f = new ScheduleFragment();
            Bundle args = new Bundle();
            args.putParcelable("schedule", new ParcelableSchedule(schedule));
            args.putInt("listenerId", listenerId);
            args.putBoolean("hasLeftArrow", showLeftArrow);
            args.putBoolean("hasRightArrow", showRightArrow);
            f.setArguments(args);
            return f;
        }

        @Override
        public final int getCount() {
            return this.schedules.size();
        }

        @Override
        public final void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {

            }

        }
    }
}
