package app.dialog;

import java.util.List;

/**
 * Writes of messages and the plain reads the chat service needs off the main thread
 * (MessageDaoImpl).
 */
public interface MessageQueries {
    /** Stores the messages, replacing those with the same id. */
    void insertMessages(List<Message2> messages);

    /** The lowest chat service index stored for the dialog, or null when it has no message. */
    Long getFirstIndex(String dialogId);

    /** The text of the dialog's newest message, or null. */
    String getLastMessageText(String dialogId);
}
