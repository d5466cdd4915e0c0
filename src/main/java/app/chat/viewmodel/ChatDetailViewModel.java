/*
 * Derives both values from one observed announcement dialog; when there is none, the unread count
 * is 0 and no message query is made.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.dialog.Dialog2;
import app.dialog.MessageItem;

/**
 * The announcement channel's row: its unread count and its newest message.
 */
public class ChatDetailViewModel extends ChatViewModel {
    public final LiveData<Integer> unreadCount;
    public final LiveData<MessageItem> conversationSummary;

    public ChatDetailViewModel(Application application) {
        super(application);
        LiveData<Dialog2> announcement = database().getDialogDao().observeAnnouncement();
        unreadCount = LiveDataMaps.map(announcement, dialog -> dialog == null ? 0 : dialog.unreadCount);
        LiveData<String> id = LiveDataMaps.map(announcement, dialog -> dialog == null ? null : dialog.dialogId);
        // Only a changed id is passed on, so an unread-count update does not start the
        // last-message query again.
        conversationSummary = LiveDataMaps.switchMap(new DistinctLiveData<>(id),
                dialogId -> dialogId == null ? null : database().getMessageDao().getLastMessage(dialogId));
    }
}
