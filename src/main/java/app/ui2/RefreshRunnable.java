/*
 * A Runnable that puts a ProfileRequestFragment into its error state by calling showErrorState.
 */
package app.ui2;

public final class RefreshRunnable implements Runnable {

    public final ProfileRequestFragment fragment;

    public RefreshRunnable(ProfileRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showErrorState();
    }
}
