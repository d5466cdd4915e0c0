package app.dialog;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.talvolia.datamodel.BWAttachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stored message with its author, as the message list shows it. participants holds the author's
 * user row (empty when the author is not stored).
 */
public final class MessageItem implements IMessage {
    public Message2 message;
    public List<Participant2> participants = new ArrayList<>();

    @Override
    public String getId() {
        return message.id;
    }

    @Override
    public String getText() {
        return message.text;
    }

    @Override
    public Date getDate() {
        return new Date(message.date);
    }

    /** The date, under the name the message holders use. */
    public Date b() {
        return getDate();
    }

    /** The author; a placeholder with just the identity when the user is not stored yet. */
    @Override
    public Participant2 c() {
        if (participants != null && !participants.isEmpty()) {
            return participants.get(0);
        }
        return new Participant2(message.userId, null, false, false, false);
    }

    public List<BWAttachment> getAttachments() {
        return message.files == null ? new ArrayList<>() : message.files.getAttachments();
    }
}
