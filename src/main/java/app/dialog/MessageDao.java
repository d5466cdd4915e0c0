package app.dialog;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Reads of the stored messages of a dialog, newest first, each with its author (MessageDaoImpl2).
 */
public interface MessageDao {
    LiveData<List<MessageItem>> getMessages(String dialogId);

    /** Messages newer than date. */
    LiveData<List<MessageItem>> getMessagesBefore(String dialogId, long date);

    LiveData<MessageItem> getLastMessage(String dialogId);

    /** Messages older than date. */
    LiveData<List<MessageItem>> getMessagesAfter(String dialogId, long date);
}
