package app.messages.model;

import java.util.List;

/**
 * A row of the conversation list (DialogsAdapter): its name, picture, members, newest message
 * and unread count.
 */
public interface ChatDialog {
    String getDialogId();

    String getDialogName();

    /** URL of the dialog's picture, or null. */
    String getDialogPhoto();

    List<?> getUsers();

    /** Text of the newest message, or null. */
    String getLastMessage();

    int getUnreadCount();
}
