/*
 * Broadcast receiver that opens AddJourneyActivity for the fragment's job when an info-item click
 * broadcast carries the add-journey click id. Null intents, intents without an action, other
 * actions and other click ids are all ignored.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.fragments.JobJourneyFragment;
import com.talvolia.journeys.ui.activity.AddJourneyActivity;

public final class JobJourneyClickReceiver extends BroadcastReceiver {
    public final JobJourneyFragment fragment;

    public JobJourneyClickReceiver(JobJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("InfoItemTextFragmentAction")) {
            JobJourneyFragment journeyFragment = fragment;
            // A missing click id extra defaults to -1, which never matches the add-journey id, so
            // such a broadcast is dropped.
            int clickId = intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1);
            // 6261 is the click id of the add-journey item
            if (clickId == 6261) {
                Intent journeyIntent = new Intent(journeyFragment.getContext(), AddJourneyActivity.class);
                journeyIntent.putExtra("JobId", journeyFragment.jobId);
                journeyFragment.startActivity(journeyIntent);
            }
        }
    }
}
