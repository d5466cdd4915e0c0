package app.chatlist;

import android.graphics.Typeface;
import android.view.View;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;

import java.util.Date;

import app.core.TypefaceCache;
import app.dialog.Dialog2;
import app.dialog.Participant2;
import app.messages.dialog.DialogsAdapter;

/**
 * The app's conversation row: the members' names with their initials, the newest message and its
 * date, in Lato, bold while the conversation has unread messages.
 */
public class CustomDialogViewHolder extends DialogsAdapter.DialogViewHolder<Dialog2> {
    public final AvatarView initialsView;
    public final Typeface regularFont;
    public final Typeface boldFont;

    public CustomDialogViewHolder(View itemView) {
        super(itemView);
        regularFont = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        boldFont = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
        initialsView = itemView.findViewById(R.id.dialogAvatarView);
        // The picture slot stays hidden: conversations have no picture, only initials.
        avatarView.setVisibility(View.GONE);
    }

    @Override
    public void bind(Dialog2 dialog) {
        super.bind(dialog);
        String name = dialog.getDialogName();
        nameView.setText(name);
        lastMessageView.setText(dialog.getLastMessage());
        dateView.setText(dialog.lastMessageDate > 0 && formatter != null
                ? formatter.format(new Date(dialog.lastMessageDate)) : null);
        Typeface font = dialog.getUnreadCount() > 0 ? boldFont : regularFont;
        nameView.setTypeface(font);
        lastMessageView.setTypeface(font);
        dateView.setTypeface(font);
        // One other member shows as that person (with their online dot); groups show initials.
        Participant2 single = null;
        for (Participant2 member : dialog.getParticipants()) {
            if (!member.isOwner) {
                single = single == null ? member : null;
                if (single == null) {
                    break;
                }
            }
        }
        String initials = single != null ? single.initial : new Participant2(null, name, false, false, false).initial;
        initialsView.setAvatar(initials, single != null ? single.pictureUrl : null, single != null && single.isActive);
    }
}
