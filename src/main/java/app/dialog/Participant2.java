package app.dialog;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat user as the messaging database keeps it (UserEntity): name holds the user's chat
 * identity (the id column), displayName the friendly name. Initials and the short name (the
 * first word) come from the friendly name; rows read back set them from their columns.
 */
public final class Participant2 implements IUser {
    public String name;
    public String displayName;
    public String pictureUrl;
    public String initial;
    public String shortName;
    /** Online now. */
    public boolean isActive;
    /** The signed-in user. */
    public boolean isOwner;
    /** A bot (such as "system"): shown with the app icon instead of a picture. */
    public boolean isMuted;

    public Participant2(String name, String displayName, boolean isActive, boolean isOwner, boolean isMuted) {
        this.name = name;
        this.displayName = displayName;
        this.isActive = isActive;
        this.isOwner = isOwner;
        this.isMuted = isMuted;
        // "Ann Lee" gives initials "AL" and short name "Ann"; no name gives neither.
        if (displayName != null && !displayName.trim().isEmpty()) {
            String[] words = displayName.trim().split("\\s+");
            StringBuilder initials = new StringBuilder();
            for (int i = 0; i < words.length && i < 2; i++) {
                initials.appendCodePoint(Character.toUpperCase(words[i].codePointAt(0)));
            }
            this.initial = initials.toString();
            this.shortName = words[0];
        }
    }

    /** The friendly name, or "" while the user has none. */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public String getId() {
        return name;
    }
}
