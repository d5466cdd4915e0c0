package app.journey3;

/**
 * Posted when reloading the job list fails: hides loading and navigates back.
 */
public final class NavigateBackTask implements Runnable {
    public final AddJourneyFragment parent;

    public NavigateBackTask(AddJourneyFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Reload failure skips refreshJob and leaves the screen without an error.
        parent.dismissDialog();
        parent.getActivity().onBackPressed();
    }
}
