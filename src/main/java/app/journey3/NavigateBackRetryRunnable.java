package app.journey3;

/**
 * Posted when refreshing the saved job fails: hides loading and navigates back.
 */
public final class NavigateBackRetryRunnable implements Runnable {
    public final SaveCallback parent;

    public NavigateBackRetryRunnable(SaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Same steps as NavigateBackRunnable; nothing is retried and no error is shown.
        parent.callbackOwner.dismissDialog();
        parent.callbackOwner.getActivity().onBackPressed();
    }
}
