/*
 * Converts a successful Places autocomplete response into JourneyAddress items and submits them to
 * the fragment's search results adapter. It does this only while the query it was created for
 * still equals the fragment's lastQuery, so a late response for an earlier keystroke is dropped.
 */
package app.journey3;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;
import java.util.List;

import app.journey2.AddressSearchAdapter;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Turns the Places autocomplete predictions for the latest query into
 * addresses shown in the search results list of AddJourneyFragment.
 */
public final class AutocompleteSuccessListener implements OnSuccessListener {

    public final AddJourneyFragment owner;
    public final String expectedQuery;

    public AutocompleteSuccessListener(AddJourneyFragment owner, String expectedQuery) {
        this.owner = owner;
        this.expectedQuery = expectedQuery;
    }

    @Override
    public void onSuccess(Object result) {
        FindAutocompletePredictionsResponse response = (FindAutocompletePredictionsResponse) result;
        // Responses can arrive out of order. A response for "ber" is ignored once the user has
        // typed "berl", so older results never overwrite newer ones. expectedQuery is dereferenced
        // here, so it must not be null.
        if (!expectedQuery.equals(owner.lastQuery)) {
            return;
        }

        // The list is pre-sized to the prediction count because each prediction yields exactly one
        // address.
        List<JourneyAddress> results = new ArrayList<>(response.getAutocompletePredictions().size());
        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            // The same boldSpan styles the matched characters in the full, primary and secondary
            // text. The distance and place id are passed through unchanged.
            results.add(new JourneyAddress(
                    prediction.getFullText(owner.boldSpan),
                    prediction.getPrimaryText(owner.boldSpan),
                    prediction.getSecondaryText(owner.boldSpan),
                    prediction.getDistanceMeters(),
                    prediction.getPlaceId()));
        }

        AddressSearchAdapter adapter = (AddressSearchAdapter) owner.searchResultsList.getAdapter();
        // With no adapter attached, the converted results are simply discarded.
        if (adapter != null) {
            adapter.submitList(results);
        }
    }
}
