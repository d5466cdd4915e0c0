/*
 * Shows the alert-sent message dialog on the score screen's activity. The dialog is titled with
 * the confirmation's title and carries the alert_sent text.
 */
package app.ui2;

import androidx.fragment.app.FragmentActivity;

import app.core.Dialogs;

import com.aware360.iDriveAware.R;

public final class ShowAlertSentRunnable implements Runnable {
    public final AlertSendCallback callback;

    public ShowAlertSentRunnable(AlertSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        FragmentActivity activity = this.callback.listener.panicListener.fragment.getActivity();
        Dialogs.showMessageDialog(activity, this.callback.listener.title, this.callback.listener.panicListener.fragment.getResources().getString(R.string.alert_sent), new AlertSentDismissListener());
    }
}
