package app.chat.ui;

import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

import app.chat.viewmodel.ParticipantsViewModel;

/**
 * The conversation screen's side of deleting (leaving) its conversation: when it fails, the
 * progress goes and an error shows; when it worked, the screen closes (SyncStatusListener).
 */
public final class ChatLeaveHandler implements ParticipantsViewModel.DeleteConversationListener {
    public final MessagesListActivity activity;

    public ChatLeaveHandler(MessagesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleteFailed() {
        activity.hideProgress();
        Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
    }
}
