/*
 * Builds one fixed row that stands for news and alerts. setupViews styles the views under the
 * given root, hides the two avatar images this row does not use and sets the title from a string
 * resource. Two LiveData streams from a fragment-scoped ChatDetailViewModel then drive the row:
 * the unread count switches the bubble and the fonts between a regular and a bold look, and the
 * conversation summary supplies the last message text and a relative date label. Tapping the row
 * opens AnnouncementsListActivity with a slide animation.
 */
package app.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.view.AvatarView;

import java.util.Calendar;
import java.util.Date;

import app.service.ServiceFactory;

import app.ui2.BaseFragment;

import app.core.TypefaceCache;

import app.core.DateFormatter;

import app.dialog.MessageItem;

import compat.DrawableLoader;

import app.chat.viewmodel.ChatDetailViewModel;

public class AnnouncementItemFragment extends BaseFragment {

    /**
     * Views and fonts are kept in fields because the observers registered in setupViews update
     * them long after that method returns.
     */
    public TextView nameView;
    public TextView dateView;
    public TextView lastMessageView;
    public TextView unreadBubble;
    public Typeface boldFont;
    public Typeface regularFont;

    @Override
    public int getLayoutId() {
        return R.layout.item_custom_dialog;
    }

    @Override
    public void setupViews(ServiceFactory services, final View rootView) {
        regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        boldFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        AvatarView avatarView = rootView.findViewById(R.id.dialogAvatarView);
        // The main avatar gets the UNDEFINED state and the round launcher icon instead of a user
        // picture.
        avatarView.state = AvatarView.AvatarState.UNDEFINED;
        avatarView.setImageDrawable(DrawableLoader.getDrawable(avatarView.getContext(), R.drawable.ic_launcher_round));
        AvatarView lastMessageAvatar = rootView.findViewById(R.id.dialogLastMessageUserAvatarView);
        lastMessageAvatar.setVisibility(View.GONE);
        ImageView groupInfo = rootView.findViewById(R.id.dialogAvatar);
        groupInfo.setVisibility(View.GONE);
        nameView = rootView.findViewById(R.id.dialogName);
        dateView = rootView.findViewById(R.id.dialogDate);
        lastMessageView = rootView.findViewById(R.id.dialogLastMessage);
        unreadBubble = rootView.findViewById(R.id.dialogUnreadBubble);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        nameView.setTextColor(DrawableLoader.getColor(requireContext(), R.color.dark_gray));
        nameView.setTypeface(regularFont);
        nameView.setText(getText(R.string.NewsAndAlerts));
        lastMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        lastMessageView.setTextColor(DrawableLoader.getColor(requireContext(), R.color.warm_grey));
        lastMessageView.setTypeface(regularFont);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        dateView.setTextColor(DrawableLoader.getColor(requireContext(), R.color.warm_grey_two));
        dateView.setTypeface(regularFont);
        // The cast needs the bubble's background to be a GradientDrawable; any other background
        // type throws ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable)unreadBubble.getBackground();
        gradientDrawable.setColor(DrawableLoader.getColor(requireContext(), R.color.red));
        unreadBubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        unreadBubble.setTextColor(DrawableLoader.getColor(requireContext(), R.color.white));
        unreadBubble.setTypeface(regularFont);
        // INVISIBLE rather than GONE keeps the bubble's space in the layout, so the row does not
        // shift when a count arrives.
        unreadBubble.setVisibility(View.INVISIBLE);
        // Picks a label relative to now: today shows only the time, yesterday shows the localized
        // yesterday string, earlier this year shows day and month, and a prior year adds the year.
        // For example, a message from three days ago in the current year reaches the
        // STRING_DAY_MONTH branch.
        final DateFormatter.Formatter dateFormatter = new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {
                if (DateFormatter.isSameDay(date, Calendar.getInstance().getTime())) {
                    return DateFormatter.format(date, DateFormatter.Format.TIME);
                } else{
                    Calendar cal = Calendar.getInstance();
                    // Calendar rolls months and years over, so on the first of a month this points
                    // into the last day of the previous month.
                    cal.add(Calendar.DATE, -1);
                    if (DateFormatter.isSameDay(date, cal.getTime())) {
                        return AnnouncementItemFragment.this.getString(R.string.yesterday);
                    } else{
                        if (DateFormatter.isCurrentYear(date)){
                            return DateFormatter.format(date, DateFormatter.Format.STRING_DAY_MONTH);
                        } else{
                            return DateFormatter.format(date, DateFormatter.Format.STRING_DAY_MONTH_YEAR);
                        }
                    }
                }
            }
        };
        // ViewModelProvider(this) scopes the model to this fragment, so it survives the fragment's
        // configuration changes and is not the instance another fragment gets.
        ChatDetailViewModel viewModel = new ViewModelProvider(this).get(ChatDetailViewModel.class);
        viewModel.unreadCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // A null count is treated as zero, which gives the regular look and a hidden
                // bubble.
                int actualCount = 0;
                if (count != null) {
                    actualCount = count;
                }
                unreadBubble.setText(String.valueOf(actualCount));
                // Example: a count of 3 sets the bubble text to "3", shows it and bolds name,
                // message and date; a later 0 restores the regular fonts and hides the bubble
                // again.
                if(actualCount == 0) {
                    nameView.setTypeface(regularFont);
                    lastMessageView.setTypeface(regularFont);
                    dateView.setTypeface(regularFont);
                    unreadBubble.setVisibility(View.INVISIBLE);
                } else{
                    nameView.setTypeface(boldFont);
                    lastMessageView.setTypeface(boldFont);
                    dateView.setTypeface(boldFont);
                    unreadBubble.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.conversationSummary.observe(this, new Observer<MessageItem>() {
            @Override
            public void onChanged(MessageItem messageItem) {
                // A null summary leaves the text and date shown before.
                if(messageItem != null) {
                    lastMessageView.setText(messageItem.message.text);
                    dateView.setText(dateFormatter.format(messageItem.getDate()));
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // A tap after the fragment is detached finds no activity and is ignored.
                if(activity == null){
                    return;
                }
                Intent intent = new Intent(activity, AnnouncementsListActivity.class)
                        .putExtra("SHOW_TABS", false);
                activity.startActivity(intent);
                // The transition override follows startActivity so the slide animations apply to
                // this launch.
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }
}
