/*
 * Shows chat conversations as RecyclerView rows. Row holders are built by reflection from
 * viewHolderClass over the layoutRes layout, and a DialogViewHolder gets the adapter's style
 * applied once, when it is created. On each bind the adapter copies its image loader, callbacks
 * and formatter into the holder, clears the holder's listeners, and hands over the dialog at that
 * position. The holder then colors the row by unread state, fills the name, avatar, last message
 * and unread badge, and opens the messages screen for that dialog on tap. DiffCallback compares an
 * old and a new dialog list so that only changed rows are redrawn.
 */
package app.messages.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

import app.chat.ConversationsListFragment;
import app.chatlist.CustomDialogViewHolder;
import app.dialog.Dialog2;
import app.messages.common.BindableViewHolder;
import app.image.ImageUrlLoader;
import app.core.DateFormatter;
import app.messages.model.ChatDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DialogsAdapter<DIALOG extends ChatDialog>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item count and binding read this list directly, so after changing it the adapter must be
     * notified before RecyclerView shows the change.
     */
    public List<DIALOG> dialogs = new ArrayList<>();
    /**
     * The layout must contain the view IDs that the holder class looks up, and viewHolderClass
     * must declare a constructor taking a single View.
     */
    public int layoutRes = R.layout.item_custom_dialog;
    public Class<? extends BaseDialogViewHolder> viewHolderClass = CustomDialogViewHolder.class;

    public ImageUrlLoader imageLoader2;
    public DialogCallbacks<DIALOG> callbacks2;

    public DateFormatter.Formatter formatter2;
    /**
     * The style is applied only when a holder is created, so changing it later affects only
     * holders made after the change.
     */
    public DialogStyle style;
    /** Compares the shown dialogs with a new list, so only changed rows are redrawn. */
    public final DiffCallback diffCallback = new DiffCallback();

    /** Rows are the same dialog by id, and look the same when name, message and count agree. */
    public static final class DiffCallback extends DiffUtil.Callback {
        /**
         * Both lists must be set before a diff is calculated, and their elements must be
         * ChatDialog, because the callbacks below cast every element.
         */
        public List oldList;
        public List newList;

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            // Rows count as the same item when their dialog IDs are equal.
            return ((ChatDialog) oldList.get(oldPosition)).getDialogId().equals(((ChatDialog) newList.get(newPosition)).getDialogId());
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            ChatDialog before = (ChatDialog) oldList.get(oldPosition);
            ChatDialog after = (ChatDialog) newList.get(newPosition);
            // Unread counts are compared with ==, while name and last message use Objects.equals,
            // so two nulls count as equal. Photo and users are not compared, so a change in only
            // those is not treated as changed content.
            return before.getUnreadCount() == after.getUnreadCount()
                    && java.util.Objects.equals(before.getDialogName(), after.getDialogName())
                    && java.util.Objects.equals(before.getLastMessage(), after.getLastMessage());
        }
    }

    public interface OnDialogClickListener<DIALOG extends ChatDialog> {
        /**
         * Fires when user presses the dialog item.
         */
        void onClick2();
    }

    public interface OnDialogLongClickListener<DIALOG extends ChatDialog> {
        /**
         * Fires when user long presses the dialog item.
         */
        void onLongClick2();
    }

    public interface DialogCallbacks<DIALOG extends ChatDialog> {
    }

    public interface DialogItemListener<DIALOG extends ChatDialog> {
    }

    public DialogsAdapter(ImageUrlLoader imageLoader) {
        this.imageLoader2 = imageLoader;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder comes from onCreateViewHolder, which is why this cast holds.
        BaseDialogViewHolder holder = ((BaseDialogViewHolder) viewHolder);
        holder.imageLoader = this.imageLoader2;
        holder.callbacks = this.callbacks2;
        // Holders are recycled, so the listeners are reset on every bind; no listener left over
        // from an earlier row can fire.
        holder.clickListener = null;
        holder.itemListener = null;
        holder.longClickListener = null;
        holder.formatter = this.formatter2;
        holder.bind(dialogs.get(position));
    }

    @Override
    public final BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        BaseDialogViewHolder viewHolder = null;
        try {
            // Looking up the declared constructor and making it accessible lets a holder class
            // with a non-public constructor be used too.
            Constructor<? extends BaseDialogViewHolder> constructor =
                    viewHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            viewHolder = constructor.newInstance(view);

            if (viewHolder instanceof DialogViewHolder) {
                ((DialogViewHolder) viewHolder).applyStyle(style);
            }
        } catch (Exception e) {
            // Any reflection or styling failure is printed, and null is returned as the holder.
            e.printStackTrace();
            viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        return dialogs.size();
    }

    public abstract static class BaseDialogViewHolder<DIALOG extends ChatDialog>
            extends BindableViewHolder<DIALOG> {

        /**
         * The adapter fills these fields on every bind, before bind is called.
         */
        public ImageUrlLoader imageLoader;
        public DialogCallbacks<DIALOG> callbacks;
        public OnDialogLongClickListener<DIALOG> longClickListener;
        public OnDialogClickListener<DIALOG> clickListener;
        public DialogItemListener<DIALOG> itemListener;
        public DateFormatter.Formatter formatter;

        public BaseDialogViewHolder(View view) {
            super(view);
        }
    }

    public static class DialogViewHolder<DIALOG extends ChatDialog> extends BaseDialogViewHolder<DIALOG> {

        public ViewGroup rootLayout;
        public ViewGroup containerLayout;
        public ImageView avatarView;
        public ImageView lastMessageAvatarView;
        public TextView nameView;
        public TextView lastMessageView;
        public TextView unreadBadgeView;
        public TextView dateView;
        public ViewGroup dividerContainer;
        public View divider;

        public DialogStyle style;

        /**
         * findViewById gives null for an ID the layout lacks. The style code checks for that, but
         * bind uses nameView, dateView, lastMessageView, containerLayout, unreadBadgeView and
         * lastMessageAvatarView without checks, so those IDs must exist.
         */
        public DialogViewHolder(View itemView) {
            super(itemView);
            rootLayout = (ViewGroup) itemView.findViewById(R.id.dialogRootLayout);
            containerLayout = (ViewGroup) itemView.findViewById(R.id.dialogContainer);
            nameView = (TextView) itemView.findViewById(R.id.dialogName);
            dateView = (TextView) itemView.findViewById(R.id.dialogDate);
            lastMessageView = (TextView) itemView.findViewById(R.id.dialogLastMessage);
            unreadBadgeView = (TextView) itemView.findViewById(R.id.dialogUnreadBubble);
            lastMessageAvatarView = (ImageView) itemView.findViewById(R.id.dialogLastMessageUserAvatar);
            avatarView = (ImageView) itemView.findViewById(R.id.dialogAvatar);
            dividerContainer = (ViewGroup) itemView.findViewById(R.id.dialogDividerContainer);
            divider = itemView.findViewById(R.id.dialogDivider);
        }

        @Override
        public void bind(final DIALOG dialog) {
            // A count above 0 picks the unread colors and text styles, and otherwise the normal
            // ones. Both branches set the same four views, so a reused holder loses the previous
            // row's look. With no style, colors and typefaces are left unchanged.
            if (dialog.getUnreadCount() > 0) {
                if (this.style != null) {
                    if (this.rootLayout != null) {
                        this.rootLayout.setBackgroundColor(this.style.unreadItemBackgroundColor);
                    }

                    if (this.nameView != null) {
                        this.nameView.setTextColor(this.style.unreadTitleTextColor);
                        this.nameView.setTypeface(Typeface.DEFAULT, this.style.unreadTitleTextStyle);
                    }

                    if (this.dateView != null) {
                        this.dateView.setTextColor(this.style.unreadDateTextColor);
                        this.dateView.setTypeface(Typeface.DEFAULT, this.style.unreadDateTextStyle);
                    }

                    if (this.lastMessageView != null) {
                        this.lastMessageView.setTextColor(this.style.unreadMessageTextColor);
                        this.lastMessageView.setTypeface(Typeface.DEFAULT, this.style.unreadMessageTextStyle);
                    }
                }

            } else {
                if (this.style != null) {
                    if (this.rootLayout != null) {
                        this.rootLayout.setBackgroundColor(this.style.itemBackgroundColor);
                    }

                    if (this.nameView != null) {
                        this.nameView.setTextColor(this.style.titleTextColor);
                        this.nameView.setTypeface(Typeface.DEFAULT, this.style.titleTextStyle);
                    }

                    if (this.dateView != null) {
                        this.dateView.setTextColor(this.style.dateTextColor);
                        this.dateView.setTypeface(Typeface.DEFAULT, this.style.dateTextStyle);
                    }

                    if (this.lastMessageView != null) {
                        this.lastMessageView.setTextColor(this.style.messageTextColor);
                        this.lastMessageView.setTypeface(Typeface.DEFAULT, this.style.messageTextStyle);
                    }
                }
            }

            this.nameView.setText(dialog.getDialogName());

            dialog.getLastMessage();
            // The date text is cleared on every bind, so no date is shown.
            this.dateView.setText(null);

            ImageUrlLoader imageLoader = this.imageLoader;
            if (imageLoader != null) {
                ImageView avatarView = this.avatarView;
                // The dialog photo is loaded into the avatar only when a loader was handed over by
                // the adapter.
                imageLoader.loadImage(avatarView, dialog.getDialogPhoto());
            }

            if (this.imageLoader != null) {
                dialog.getLastMessage();
            }

            if (this.style != null && this.style.messageAvatarEnabled && dialog.getUsers().size() > 1) {
                dialog.getLastMessage();
            }
            // The last-message avatar is hidden on every bind.
            lastMessageAvatarView.setVisibility(View.GONE);

            this.lastMessageView.setText(dialog.getLastMessage());

            // The count text is always set, but the badge is shown only when a style exists, the
            // bubble is enabled, and the count is above 0. This overrides the visibility that
            // applyStyle set.
            unreadBadgeView.setText(String.valueOf(dialog.getUnreadCount()));
            unreadBadgeView.setVisibility(
                    this.style != null && this.style.unreadBubbleEnabled && dialog.getUnreadCount() > 0
                            ? View.VISIBLE
                            : View.GONE);

            // A new listener is set on each bind, so it captures the current dialog. When
            // callbacks are set, they must be a ConversationsListFragment and the dialog must be a
            // Dialog2. The tap then starts MessagesListActivity with the dialog ID under
            // "DIALOG_ID" and a slide animation. It is skipped when the fragment has no activity.
            this.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogCallbacks<DIALOG> callbacks = DialogViewHolder.this.callbacks;
                    if (callbacks != null) {
                        Fragment fragment = (ConversationsListFragment) callbacks;
                        Dialog2 selectedDialog = (Dialog2) dialog;
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, MessagesListActivity.class);
                            intent.putExtra("DIALOG_ID", selectedDialog.dialogId);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    }

                    OnDialogClickListener<DIALOG> clickListener = DialogViewHolder.this.clickListener;
                    if (clickListener != null) {
                        clickListener.onClick2();
                    }
                }
            });

            this.containerLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        Dialog2 selectedDialog = (Dialog2) dialog;
                    }

                    OnDialogLongClickListener<DIALOG> longClickListener = DialogViewHolder.this.longClickListener;
                    if (longClickListener != null) {
                        longClickListener.onLongClick2();
                    }

                    // The long press counts as handled only when an item listener or a long-click
                    // listener is present; otherwise it is passed on.
                    return itemListener != null || DialogViewHolder.this.longClickListener != null;
                }
            });
        }


        /**
         * Called once from onCreateViewHolder. It sets text sizes in pixels, the divider color and
         * padding, and the avatar sizes, skipping views the layout lacks. A null style leaves
         * everything unchanged.
         */
        public final void applyStyle(DialogStyle style) {
            this.style = style;

            if (this.style != null) {
                if (this.nameView != null) {
                    this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.style.titleTextSize);
                }

                if (this.lastMessageView != null) {
                    this.lastMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.style.messageTextSize);
                }

                if (this.dateView != null) {
                    this.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.style.dateTextSize);
                }

                if (this.divider != null) {
                    this.divider.setBackgroundColor(this.style.dividerColor);
                }

                if (this.dividerContainer != null) {
                    this.dividerContainer.setPadding(
                            this.style.dividerPaddingLeft,
                            0,
                            this.style.dividerPaddingRight,
                            0);
                }

                if (this.avatarView != null) {
                    // The sizes are written into the avatar's existing layout params, which
                    // therefore must be non-null.
                    this.avatarView.getLayoutParams().width = this.style.avatarWidth;
                    this.avatarView.getLayoutParams().height = this.style.avatarHeight;
                }

                if (this.lastMessageAvatarView != null) {
                    this.lastMessageAvatarView.getLayoutParams().width = this.style.messageAvatarWidth;
                    this.lastMessageAvatarView.getLayoutParams().height = this.style.messageAvatarHeight;
                }

                // Unread bubble
                if (this.unreadBadgeView != null) {
                    // The badge background must be a GradientDrawable, because the cast below
                    // depends on it.
                    Drawable background = this.unreadBadgeView.getBackground();
                    ((GradientDrawable) background).setColor(this.style.unreadBubbleBackgroundColor);
                    // This sets only the starting visibility; bind sets it again from the unread
                    // count and unreadBubbleEnabled.
                    this.unreadBadgeView.setVisibility(this.style.unreadBubbleVisible ? View.VISIBLE : View.GONE);
                    this.unreadBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.style.unreadBubbleTextSize);
                    this.unreadBadgeView.setTextColor(this.style.unreadBubbleTextColor);
                    this.unreadBadgeView.setTypeface(this.unreadBadgeView.getTypeface(), this.style.unreadBubbleTextStyle);
                }
            }
        }
    }
}
