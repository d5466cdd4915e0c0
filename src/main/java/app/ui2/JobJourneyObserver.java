package app.ui2;

import android.view.View;

import androidx.lifecycle.Observer;

import com.talvolia.fragments.JobJourneyFragment;

import java.util.ArrayList;
import java.util.List;

import app.journey2.JourneyAdapter;
import app.journeys.store.JourneyEntity;

/**
 * Shows the single observed journey in the adapter. Null values are ignored, so the previous
 * journey stays shown.
 */
public final class JobJourneyObserver implements Observer<Object> {

    public final JobJourneyFragment fragment;
    public final JourneyAdapter adapter;
    public final JourneyAdapter.JourneyViewHolder holder;

    public JobJourneyObserver(JobJourneyFragment fragment, JourneyAdapter adapter, JourneyAdapter.JourneyViewHolder holder) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onChanged(Object value) {
        // Values must be JourneyEntity or null; any other type fails this cast.
        JourneyEntity journey = (JourneyEntity)value;
        // Refresh list if journey is available
        if (journey == null) return;
        List<JourneyEntity> journeys = new ArrayList<>();
        journeys.add(journey);
        // Once the list is committed, binds position 0 straight into the given holder instead of
        // waiting for a layout pass; the add-journey view is hidden right away.
        adapter.submitList(journeys, () -> adapter.bindViewHolder(holder, 0));
        fragment.addJourneyFragment.getView().setVisibility(View.GONE);
    }

}
