package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.dialog.Dialog2;

/**
 * The id of the user's announcement channel (News and Alerts), once it is stored.
 */
public class SelectedConversationViewModel extends ChatViewModel {
    public final LiveData<String> conversationId;

    public SelectedConversationViewModel(Application application) {
        super(application);
        LiveData<Dialog2> announcement = database().getDialogDao().observeAnnouncement();
        final MediatorLiveData<String> id = new MediatorLiveData<>();
        // Only a stored channel gives an id; the screen shows it once.
        id.addSource(announcement, dialog -> {
            if (dialog != null) {
                id.setValue(dialog.dialogId);
            }
        });
        conversationId = id;
    }
}
