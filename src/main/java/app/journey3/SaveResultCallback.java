/*
 * Takes the create result and runs a ResumeActionRunnable with it through the fragment's
 * runOnUiThreadSafe, reaching the fragment through clickListener.
 */
package app.journey3;

import app.journey.JourneyManager;

public final class SaveResultCallback implements JourneyManager.CreateCallback
{
    public final SaveClickListener clickListener;

    public SaveResultCallback(SaveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onSaved(boolean success) {
        final boolean server_success = success;

        this.clickListener.fragment.runOnUiThreadSafe(new ResumeActionRunnable(this, server_success));
    }
}
