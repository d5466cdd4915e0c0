/*
 * Runs after a failed load. It hides the loading indicator, still shows the recycler view and then
 * shows a long error toast.
 */
package app.ui2;

import com.aware360.iDriveAware.R;

public final class ShowErrorRunnable implements Runnable {
    public final AttachmentCallbacks owner;

    public ShowErrorRunnable(AttachmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.loadingIndicator.setVisibility(android.view.View.GONE);
        owner.fragment.recyclerView.setVisibility(android.view.View.VISIBLE);
        android.widget.Toast t = android.widget.Toast.makeText(
                owner.fragment.getActivity(),
                owner.fragment.getText(R.string.error),
                android.widget.Toast.LENGTH_LONG
        );
        // CENTER gravity with a y offset of 100 pixels places the toast below the middle of the
        // screen.
        t.setGravity(android.view.Gravity.CENTER, 0, 100);
        t.show();
    }
}
