/*
 * Shows the alert-failure message dialog on the score screen's activity. The dialog has the error
 * title, the alert_sent_error text and a button that does nothing further.
 */
package app.ui2;

import app.core.Dialogs;

import com.aware360.iDriveAware.R;

public final class ShowAlertErrorRunnable implements Runnable {
    public final AlertSendCallback callback;

    public ShowAlertErrorRunnable(AlertSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Dialogs.showMessageDialog(this.callback.listener.panicListener.fragment.getActivity(), this.callback.listener.panicListener.fragment.getResources().getString(R.string.error), this.callback.listener.panicListener.fragment.getResources().getString(R.string.alert_sent_error), new AlertErrorDismissListener());
    }
}
