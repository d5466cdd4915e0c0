package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.List;

import app.dialog.Dialog2;

/**
 * The user's conversations (announcements aside), newest first, each with its members and the
 * text of its newest message, which are read on the database's executor; and whether there is any.
 */
public class ConversationsViewModel extends ChatViewModel {
    public final LiveData<List<Dialog2>> conversations;
    public final LiveData<Boolean> hasConversations;

    public ConversationsViewModel(Application application) {
        super(application);
        LiveData<List<Dialog2>> dialogs = database().getDialogDao().observeRegular();
        final MediatorLiveData<List<Dialog2>> filled = new MediatorLiveData<>();
        filled.addSource(dialogs, list -> {
            if (list == null) {
                return;
            }
            database().executor.execute(() -> {
                for (Dialog2 dialog : list) {
                    dialog.messages.addAll(database().getDialogUserDao().getDialogUsers(dialog.dialogId));
                    dialog.lastMessageText = database().getUserDao().getLastMessageText(dialog.dialogId);
                }
                filled.postValue(list);
            });
        });
        conversations = filled;
        hasConversations = LiveDataMaps.map(dialogs, list -> list != null && !list.isEmpty());
    }
}
