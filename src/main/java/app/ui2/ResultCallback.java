/*
 * Handles the result of a tag change for TagSelectionFragment. On success it records the chosen
 * tag, then on the UI thread closes the progress dialog and goes back through the activity. On
 * error it closes the dialog and redraws the buttons for the tag that was selected before.
 */
package app.ui2;

import app.service.TripService;
import app.ui.BaseFragmentActivity;

public final class ResultCallback implements TripService.TripActionCallback {

    public final TagSelectionFragment owner;
    public final TagSelectionFragment.Tag2 result;

    public ResultCallback(TagSelectionFragment tagSelection, TagSelectionFragment.Tag2 tag) {

        super();
        this.owner = tagSelection;
        this.result = tag;
    }

    @Override
    public final void onSuccess() {

        // The tag is stored before the UI work is posted, so it is already set when the screen is
        // left.
        this.owner.selectedTag = this.result;

        this.owner.runOnUiThreadSafe(new Runnable() {
            @Override
            public final void run() {

                owner.dismissDialog();

                ((BaseFragmentActivity) owner.getActivity()).onBackPressed();
            }
        });
    }

    @Override
    public final void onError(String s) {

        this.owner.runOnUiThreadSafe(new Runnable() {
            @Override
            public final void run() {

                owner.dismissDialog();
                // selectedTag is not changed on error, so the buttons return to the tag selected
                // before this attempt.
                owner.updateButtons(owner.selectedTag);
            }
        });
    }
}
