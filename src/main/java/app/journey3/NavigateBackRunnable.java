package app.journey3;

/**
 * Posted after the saved job was refreshed: hides loading and navigates back.
 */
public final class NavigateBackRunnable implements Runnable {
    public final SaveCallback parent;

    public NavigateBackRunnable(SaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Hide loading before leaving the screen; runs on the UI thread via SaveCallback.
        parent.callbackOwner.dismissDialog();
        parent.callbackOwner.getActivity().onBackPressed();
    }
}
