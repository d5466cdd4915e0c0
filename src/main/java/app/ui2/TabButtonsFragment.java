/*
 * Builds the tab bar. Each section button gets the same typeface, a selected/default color list
 * and a tinted icon, and is shown and clickable only when its feature check passes. Settings is
 * the exception and is always wired. A tap goes through doFragmentSwitch, which marks the tab and
 * navigates, while onResume matches the selection to the activity's status field. The messages
 * badge follows the unread total from UnreadTotalViewModel, and the jobs badge is read from
 * JobRepository on a local broadcast and on each selection update.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.viewmodel.UnreadTotalViewModel;
import app.core.Config;
import app.core.DrawableTint;
import app.core.Section;
import app.core.TypefaceCache;
import app.service.AccountManager;
import app.service.JobRepository;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui.Navigator;

import com.aware360.iDriveAware.R;

public class TabButtonsFragment extends BaseFragment {
    /**
     * Last section copied from the activity in onResume. It starts as UNDEFINED so the first
     * resume with any other status applies a selection. doFragmentSwitch does not change it.
     */
    public Section currentTab = Section.UNDEFINED;
    // Button refs
    public RelativeLayout messagesLayout;
    public RelativeLayout feedLayout;
    public RelativeLayout scoreLayout;
    public RelativeLayout jobsLayout;
    public RelativeLayout tripsLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout collectorLayout;
    public RelativeLayout settingsLayout;

    // Unread messages count badge
    public TextView messagesBadge;
    // Undone jobs count badge
    public TextView jobsBadge;

    public static final int UNSET_FLAG = 0;

    @Override

    public int getLayoutId() {
        return R.layout.fragment_tab_buttons;
    }


    /**
     * All eight tab layouts and both badges are assigned here, and updateSelection calls
     * setSelected on every layout without null checks, so it may only run after this method. The
     * color list gives selectedTabColor to views in the selected state and tabColor to all others.
     * It is used both for title colors and icon tints, and ViewGroup passes setSelected on to its
     * children, so selecting a tab layout recolors its icon too.
     */
    @Override
    public void setupViews(ServiceFactory services, View layout) {
        // Apply Lato regular typeface to title
        Typeface lato = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Apply selection effect to tab buttons
        ColorStateList colorStateList = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_selected }, // selected
                        new int[] {} // default
                },
                new int[] {
                        getThemeService().selectedTabColor,
                        getThemeService().tabColor
                }
        );
        // The feature flags are read once here, so which tabs appear is fixed for the life of this
        // view.
        final AccountManager tripsService = getTripsService();
        Context context = getContext();
        final boolean displayMessages = tripsService.isChatShown(getContext());
        final boolean displayAnnouncements = tripsService.isAnnouncementsShown(getContext());
        messagesLayout = (RelativeLayout)layout.findViewById(R.id.layout_messages);
        TextView messagesText = (TextView)layout.findViewById(R.id.title_messages);
        messagesText.setTypeface(lato);
        messagesText.setTextColor(colorStateList);
        // Each title is styled and then hidden right away, so the bar shows only icons.
        messagesText.setVisibility(View.GONE);
        ImageView i1 = (ImageView)layout.findViewById(R.id.image_messages);
        i1.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_messages), colorStateList));
        // The one tab serves both chat and announcements, so either flag is enough to show it.
        // When both are false it is hidden and gets no click listener.
        if (displayMessages || displayAnnouncements) {
            messagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.MESSAGES);
                }
            });
            if (displayMessages == false) {
                // add default News title if there is no chat
                messagesText.setText(R.string.News);
            }
            messagesLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Hidden tabs take up no space and have no click listener, so they cannot be tapped
            // even if made visible later.
            messagesLayout.setVisibility(View.GONE);
        }

        // The feed tab needs both its feature flag and at least one organization in the session.
        // It opens the JOBLOGS section.
        final boolean displayJobLogs = tripsService.isFeedShown(context) && getSessionService().hasOrganizations();
        feedLayout = (RelativeLayout) layout.findViewById(R.id.layout_feed);
        TextView feedText = (TextView) layout.findViewById(R.id.title_feed);
        feedText.setTypeface(lato);
        feedText.setTextColor(colorStateList);
        feedText.setVisibility(View.GONE);
        ImageView i2 = (ImageView) layout.findViewById(R.id.image_feed);
        i2.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_feed), colorStateList));
        if (displayJobLogs) {
            feedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.JOBLOGS);
                }
            });

            feedLayout.setVisibility(View.VISIBLE);
        }
        else {
            feedLayout.setVisibility(View.GONE);
        }

        // Scores depend only on their feature flag, with no organization check.
        final boolean displayScores = tripsService.isScoresShown(context);
        scoreLayout = (RelativeLayout) layout.findViewById(R.id.layout_score);
        TextView scoreText = (TextView) layout.findViewById(R.id.title_score);
        scoreText.setTypeface(lato);
        scoreText.setTextColor(colorStateList);
        scoreText.setVisibility(View.GONE);
        ImageView i3 = (ImageView)layout.findViewById(R.id.image_score);
        i3.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_score), colorStateList));
        if (displayScores) {
            scoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.SCORE);
                }
            });

            scoreLayout.setVisibility(View.VISIBLE);
        }
        else {
            scoreLayout.setVisibility(View.GONE);
        }

        // Like the feed tab, jobs are shown only when the session has organizations.
        final boolean displayJobs = tripsService.isJobsShown(context) && getSessionService().hasOrganizations();
        jobsLayout = (RelativeLayout) layout.findViewById(R.id.layout_jobs);
        TextView jobsText = (TextView) layout.findViewById(R.id.title_jobs);
        jobsText.setTypeface(lato);
        jobsText.setTextColor(colorStateList);
        jobsText.setVisibility(View.GONE);
        ImageView i4 = (ImageView) layout.findViewById(R.id.image_jobs);
                i4.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_jobs), colorStateList));

        if (displayJobs) {
            jobsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.JOBS);
                }
            });

            jobsLayout.setVisibility(View.VISIBLE);
        }
        else {
            jobsLayout.setVisibility(View.GONE);
        }

        // Trips depend only on their feature flag.
        final boolean displayTrips = tripsService.isTripsShown(context);
        tripsLayout = (RelativeLayout)layout.findViewById(R.id.layout_trips);
        TextView tripsText = (TextView)layout.findViewById(R.id.title_trips);
        tripsText.setTypeface(lato);
        tripsText.setTextColor(colorStateList);
        tripsText.setVisibility(View.GONE);
        ImageView i5 = (ImageView)layout.findViewById(R.id.image_trips);
        i5.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_trips), colorStateList));
        if (displayTrips) {
            tripsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.TRIPS);
                }
            });

            tripsLayout.setVisibility(View.VISIBLE);
        }
        else {
            tripsLayout.setVisibility(View.GONE);
        }

        // Status depends only on its feature flag.
        final boolean displayStatus = tripsService.isStatusShown(context);
        statusLayout = (RelativeLayout)layout.findViewById(R.id.layout_status);
        TextView statusText = (TextView)layout.findViewById(R.id.title_status);
        statusText.setTypeface(lato);
        statusText.setTextColor(colorStateList);
        statusText.setVisibility(View.GONE);
        ImageView i6 = (ImageView)layout.findViewById(R.id.image_status);
        i6.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_status), colorStateList));
        if (displayStatus) {
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.STATUS);
                }
            });

            statusLayout.setVisibility(View.VISIBLE);
        }
        else {
            statusLayout.setVisibility(View.GONE);
        }

        // The collector tab is gated by app config through Config, not by the account manager used
        // for the other tabs.
        final boolean displayCollect = Config.isDataCollectorEnabled(getContext());
        collectorLayout = (RelativeLayout) layout.findViewById(R.id.layout_collector);
        TextView collectorText = (TextView) layout.findViewById(R.id.title_collector);
        collectorText.setTypeface(lato);
        collectorText.setTextColor(colorStateList);
        collectorText.setVisibility(View.GONE);
        ImageView i7 = (ImageView) layout.findViewById(R.id.image_collector);
        // The icon is the same tb_status drawable the status tab uses.
        i7.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_status), colorStateList));
        if (displayCollect) {
            collectorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFragmentSwitch(Section.COLLECTOR);
                }
            });

            collectorLayout.setVisibility(View.VISIBLE);
        }
        else {
            collectorLayout.setVisibility(View.GONE);
        }

        // Settings button needs no feature check
        settingsLayout = (RelativeLayout)layout.findViewById(R.id.layout_settings);
        TextView settingsText = (TextView)layout.findViewById(R.id.title_settings);
        settingsText.setTypeface(lato);
        settingsText.setTextColor(colorStateList);
        settingsText.setVisibility(View.GONE);
        ImageView i8 = (ImageView)layout.findViewById(R.id.image_settings);
        i8.setImageDrawable(DrawableTint.tintList(ContextCompat.getDrawable(requireContext(), R.drawable.tb_settings), colorStateList));
        // Settings gets a click listener but no setVisibility call, so its visibility stays as the
        // layout defines it.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFragmentSwitch(Section.SETTINGS);
            }
        });

        // Badges
        messagesBadge = (TextView) layout.findViewById(R.id.badge_messages);
        // Badges start INVISIBLE rather than GONE, so they keep their space in the layout and the
        // icons do not shift when a count appears.
        messagesBadge.setVisibility(View.INVISIBLE);
        jobsBadge = (TextView) layout.findViewById(R.id.badge_jobs);
        jobsBadge.setVisibility(View.INVISIBLE);

        // Create an intent filter for JOB_UNDONE_UPDATE action
        IntentFilter filter = new IntentFilter();
        // This action string must match the one checked in unreadReceiver, or jobs badge updates
        // are never handled.
        filter.addAction("com.talvolia.broadcast.JOB_UNDONE_UPDATE");

        // And register to become a receiver
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // LocalBroadcastManager.getInstance returns one shared instance per process, so
            // onDestroy unregisters from the same manager even if called with a different activity
            // object.
            LocalBroadcastManager.getInstance(activity).registerReceiver(unreadReceiver, filter);
        }

        // The view model is scoped to this fragment and observed with the fragment as lifecycle
        // owner, so totals arrive only while the fragment is at least started.
        UnreadTotalViewModel unreadTotalViewModel = new ViewModelProvider(this).get(UnreadTotalViewModel.class);
        unreadTotalViewModel.unreadTotal.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer unreadTotal) {
                // A null total counts as zero, which hides the badge.
                if (unreadTotal == null) {
                    unreadTotal = 0;
                }
                long unreadCount = unreadTotal;
                if (messagesBadge != null) {
                    // The text is capped at two digits: a total of 7 shows "7", 150 shows "99+",
                    // and zero or less leaves the badge hidden.
                    messagesBadge.setText((unreadCount <= 99L ? String.valueOf(unreadCount) : "99+"));
                    messagesBadge.setVisibility((unreadCount > 0L ? View.VISIBLE : View.INVISIBLE));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregister our broadcast receiver
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Unregistering here pairs with the registration in setupViews, so the receiver no
            // longer updates the badge after the fragment is destroyed.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(unreadReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Only a BaseFragmentActivity carries the status field, so under any other host the
        // selection is left alone.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            // The selection is applied again only when the activity's status differs from
            // currentTab. A resume with an unchanged status skips both the highlight update and
            // the jobs badge refresh.
            if (baseFragmentActivity.status != currentTab) {
                currentTab = baseFragmentActivity.status;
                updateSelection(baseFragmentActivity.status);
            }
        }
    }

    /**
     * A tab tap: the tab is marked selected first, so it already shows as chosen while the
     * section's screen opens in place of this one.
     */
    public void doFragmentSwitch(Section section) {
        updateSelection(section);
        Navigator.navigateTo(getActivity(), section, false);
    }

    /**
     * A known section selects exactly one of the eight tab layouts and clears the other seven,
     * including hidden ones. The method always ends by rereading the jobs badge, so each tab
     * change also refreshes the job count.
     */
    public void updateSelection(Section tab) {
        switch (tab) {
            case MESSAGES :
                messagesLayout.setSelected(true);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case JOBLOGS:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(true);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case SCORE:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(true);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case JOBS :
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(true);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case TRIPS :
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(true);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case STATUS :
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(true);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
            case COLLECTOR :
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(true);
                settingsLayout.setSelected(false);
                break;
            case SETTINGS :
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(true);
                break;
            // Any section without a tab here, such as UNDEFINED, clears every selection.
            default:
                messagesLayout.setSelected(false);
                feedLayout.setSelected(false);
                scoreLayout.setSelected(false);
                jobsLayout.setSelected(false);
                tripsLayout.setSelected(false);
                statusLayout.setSelected(false);
                collectorLayout.setSelected(false);
                settingsLayout.setSelected(false);
                break;
        }
        updateJobsBadge();
    }

    /**
     * Only the JOB_UNDONE_UPDATE action leads to work. Null intents, null actions and any other
     * action are ignored.
     */
    public BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("com.talvolia.broadcast.JOB_UNDONE_UPDATE")) {
                updateJobsBadge();
            }
        }
    };

    public void updateJobsBadge() {
        // Returns without work until setupViews has found the badge view.
        if (jobsBadge == null) {
            return;
        }

        // With no job repository the count stays 0 and the badge is hidden.
        Long lastUpdate = 0L;
        JobRepository jobRepository = getJobService();
        if (jobRepository != null) {
            lastUpdate = jobRepository.lastUpdate;
        }

        // The badge number is the repository's lastUpdate field, unboxed to a long.
        long undoneJobs = lastUpdate;
        // Same cap as the messages badge: 42 shows "42", 120 shows "99+", and 0 hides the badge.
        jobsBadge.setText(undoneJobs <= 99L ? String.valueOf(undoneJobs) : "99+");
        jobsBadge.setVisibility(undoneJobs > 0L ? View.VISIBLE : View.INVISIBLE);
    }
}
