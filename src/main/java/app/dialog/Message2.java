package app.dialog;

import link.LinkEntity;

/**
 * A chat message as the messaging database keeps it (MessageEntity): ids, author (the user's chat
 * identity), date in ms, the chat service's message index, and what it carries (text, the title
 * and description of a card, media, a link, a location, files).
 */
public final class Message2 {
    public final String id;
    public final String dialogId;
    public final String userId;
    public final long date;
    public final long idx;
    public String text;
    public String title;
    public String description;
    public MediaAttachment media;
    public LinkEntity link;
    public LocationPayload location;
    public FilesPayload files;

    public Message2(String id, String dialogId, String userId, long date, long idx) {
        this.id = id;
        this.dialogId = dialogId;
        this.userId = userId;
        this.date = date;
        this.idx = idx;
    }

    public void setText(String text) {
        this.text = text;
    }
}
