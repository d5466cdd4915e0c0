package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.dialog.Dialog2;
import app.dialog.Participant2;

/**
 * What the Messages screen shows around its list: hasConversations, whether there is anyone to
 * start a conversation with (the add button), and hasConversation, whether the user has an
 * announcement channel (the News and Alerts row).
 */
public class ChatStatusViewModel extends ChatViewModel {
    public final LiveData<Boolean> hasConversations;
    public final LiveData<Boolean> hasConversation;

    public ChatStatusViewModel(Application application) {
        super(application);
        LiveData<List<Participant2>> contacts = database().getDialogSummaryDao().observeOtherUsers();
        hasConversations = LiveDataMaps.map(contacts, list -> list != null && !list.isEmpty());
        LiveData<Dialog2> announcement = database().getDialogDao().observeAnnouncement();
        hasConversation = LiveDataMaps.map(announcement, dialog -> dialog != null);
    }
}
