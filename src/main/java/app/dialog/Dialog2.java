package app.dialog;

import java.util.ArrayList;
import java.util.List;

import app.messages.model.ChatDialog;

/**
 * A dialog (conversation) as the messaging database keeps it (DialogEntity). messages holds the
 * dialog's members when the list screen loads them, and lastMessageText its newest message's
 * text; neither is stored in the row.
 */
public final class Dialog2 implements ChatDialog {

    public String dialogId;
    public String title;
    public boolean announcement;
    public int unreadCount;
    public boolean owner;
    public ArrayList messages;
    public long lastMessageDate;
    public String lastMessageText;

    public Dialog2(
            String dialogId,
            String title,
            boolean announcement,
            int unreadCount,
            boolean owner
    ) {
        this.dialogId = dialogId;
        this.title = title;
        this.announcement = announcement;
        this.unreadCount = unreadCount;
        this.owner = owner;
        // Every new dialog starts with an empty message list and a lastMessageDate of 0. Loaders
        // set the real date after construction.
        this.messages = new ArrayList<>();
        this.lastMessageDate = 0;
    }

    public List<Participant2> getParticipants() {
        return messages;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void clear() {
        // no-op
    }

    public void markAsRead() {
        // no-op
    }

    @Override
    public String getDialogId() {
        return dialogId;
    }

    /** The title, or the other members' names when the dialog has none. */
    @Override
    public String getDialogName() {
        return title != null && !title.isEmpty() ? title : formatOwners(getParticipants());
    }

    @Override
    public String getLastMessage() {
        return lastMessageText;
    }

    /** Dialogs have no picture; their row shows the name's initials. */
    @Override
    public String getDialogPhoto() {
        return null;
    }

    @Override
    public List<Participant2> getUsers() {
        return getParticipants();
    }

    /**
     * Joins the names of the given participants with ", ", skipping owners.
     * With more than two participants the short names are used.
     *
     * @param owners list of participants
     * @return formatted string with names joined by ", "
     */
    public static String formatOwners(List<Participant2> owners) {
        if (owners == null) {
            return "";
        }
        // Short names are used only for more than two entries, owners included. For example,
        // [owner, Ann, Bob] has size 3 and gives "Ann's short name, Bob's short name", while
        // [owner, Ann] gives Ann's display name.
        boolean showShortNames = owners.size() > 2;
        String result = "";
        for (Participant2 owner : owners) {
            String name = "";
            if (!owner.isOwner) {
                name = showShortNames ? owner.shortName : owner.getDisplayName();
            }
            // Names stay empty for owners, and empty names add no separator. A null or empty list
            // gives "".
            if (!result.isEmpty()) {
                if (!name.isEmpty()) {
                    result = result + ", " + name;
                }
            } else {
                result = name;
            }
        }
        return result;
    }
}
