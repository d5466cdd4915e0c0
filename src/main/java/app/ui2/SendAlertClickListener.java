/*
 * Yes-button handler of the panic confirmation. It logs the send, then asks FleetManager to send a
 * PANIC alert, whose result reaches AlertSendCallback through AlertSendListener.
 */
package app.ui2;

import android.content.DialogInterface;

import app.service.AlertSendListener;
import app.service.OrganizationService;

import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

public final class SendAlertClickListener implements DialogInterface.OnClickListener {
    public final PanicButtonClickListener panicListener;
    /**
     * Kept so the success dialog reuses the confirmation's title.
     */
    public final String title;

    public SendAlertClickListener(PanicButtonClickListener panicListener, String title) {
        this.panicListener = panicListener;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OrganizationService organizationService = this.panicListener.fragment.getSessionService();
        AlertSendCallback callback = new AlertSendCallback(this);
        Diag.i("OrganizationService", "Send Alert...");
        FleetManager.SendAlert("PANIC", "PANIC", new AlertSendListener(callback));
    }
}
