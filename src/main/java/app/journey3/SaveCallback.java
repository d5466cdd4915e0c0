package app.journey3;

import app.service.JobRepository;

/**
 * Receives the result of refreshing the saved job; in both cases hides
 * loading and navigates back on the UI thread.
 */
public final class SaveCallback implements JobRepository.JobRefreshCallback {

    public final AddJourneyFragment callbackOwner;

    public SaveCallback(AddJourneyFragment callbackOwner) {
        this.callbackOwner = callbackOwner;
    }

    @Override
    public void onSuccess() {
        // View work goes through runOnUiThreadSafe instead of running in the callback itself.
        callbackOwner.runOnUiThreadSafe(new NavigateBackRunnable(this));
    }

    @Override
    public void onFailure() {
        // Refresh failed; still hide loading and navigate back
        callbackOwner.runOnUiThreadSafe(new NavigateBackRetryRunnable(this));
    }
}
