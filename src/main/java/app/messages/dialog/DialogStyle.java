package app.messages.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Looks of the conversation rows (DialogsAdapter.DialogViewHolder): sizes in pixels, colours,
 * and the text styles of read and unread rows. The list gives each adapter the defaults below.
 */
public final class DialogStyle {
    public int itemBackgroundColor = Color.WHITE;
    public int unreadItemBackgroundColor = Color.WHITE;
    public int titleTextColor = Color.DKGRAY;
    public int unreadTitleTextColor = Color.BLACK;
    public int titleTextStyle = Typeface.NORMAL;
    public int unreadTitleTextStyle = Typeface.BOLD;
    public int dateTextColor = Color.GRAY;
    public int unreadDateTextColor = Color.DKGRAY;
    public int dateTextStyle = Typeface.NORMAL;
    public int unreadDateTextStyle = Typeface.BOLD;
    public int messageTextColor = Color.GRAY;
    public int unreadMessageTextColor = Color.DKGRAY;
    public int messageTextStyle = Typeface.NORMAL;
    public int unreadMessageTextStyle = Typeface.BOLD;
    public int dividerColor = Color.LTGRAY;
    public int unreadBubbleBackgroundColor = Color.RED;
    public int unreadBubbleTextColor = Color.WHITE;
    public int unreadBubbleTextStyle = Typeface.NORMAL;
    public boolean unreadBubbleEnabled = true;
    /** The bubble starts hidden; bind shows it while the row has unread messages. */
    public boolean unreadBubbleVisible = false;
    public boolean messageAvatarEnabled = false;
    public float titleTextSize;
    public float messageTextSize;
    public float dateTextSize;
    public float unreadBubbleTextSize;
    public int dividerPaddingLeft;
    public int dividerPaddingRight;
    public int avatarWidth;
    public int avatarHeight;
    public int messageAvatarWidth;
    public int messageAvatarHeight;

    /** The default sizes at the screen's density (text sizes follow the font scale). */
    public DialogStyle(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        titleTextSize = 18 * scaled;
        messageTextSize = 15 * scaled;
        dateTextSize = 14 * scaled;
        unreadBubbleTextSize = 13 * scaled;
        dividerPaddingLeft = Math.round(72 * density);
        dividerPaddingRight = 0;
        avatarWidth = avatarHeight = Math.round(48 * density);
        messageAvatarWidth = messageAvatarHeight = Math.round(20 * density);
    }
}
