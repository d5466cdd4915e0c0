/*
 * Shows the user's conversations in a DialogsList, or an empty-state layout with a logo and a
 * message whose link opens FleetsActivity. Lists from ConversationsViewModel are not applied at
 * once: each is scheduled 200 ms later on a main-thread Handler, replacing any update still
 * pending, and DiffUpdateRunnable then diffs it into the adapter. A separate hasConversations
 * stream chooses whether the list or the empty layout is visible, and both stay hidden until it
 * first reports. pendingUpdate is shared by the observer and onDestroy, which cancels it.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.FleetsActivity;
import com.stfalcon.chatkit.dialogs.DialogsList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import app.core.DateFormatter;

import compat.DrawableLoader;

import app.service.ThemeManager;
import app.service.ServiceFactory;

import app.ui2.BaseFragment;

import app.core.TypefaceCache;

import app.dialog.Dialog2;

import app.messages.dialog.DialogsAdapter;

import app.chat.viewmodel.ConversationsViewModel;

public class ConversationsListFragment extends BaseFragment implements DialogsAdapter.DialogCallbacks<Dialog2>, DialogsAdapter.DialogItemListener<Dialog2> {

    public DialogsList dialogsList;
    public DialogsAdapter<Dialog2> dialogsAdapter;
    public LinearLayout noConversationLayout;
    public ConversationsViewModel viewModel;
    /**
     * Holds the update posted but not yet run, so a newer list or onDestroy can cancel it.
     */
    public Runnable pendingUpdate = null;
    /**
     * Bound to the main looper so the delayed runnable touches the adapter on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversations_list;
    }

    @Override
    public void setupViews(ServiceFactory services, final View rootView) {
        //setup UI components.
        ThemeManager themeManager = (ThemeManager)services.getService(29);
        noConversationLayout = rootView.findViewById(R.id.linear_layout_no_conversation);
        ImageView noConversationImage = rootView.findViewById(R.id.image_view_no_conversation);
        noConversationImage.setImageDrawable(themeManager.logoDrawable);
        Typeface regularFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView noConversationText = rootView.findViewById(R.id.text_view_no_conversation);
        noConversationText.setTypeface(regularFont);
        noConversationText.setText(getResources().getString(R.string.no_conversations));
        TextView noTeamText = rootView.findViewById(R.id.text_view_no_team);
        noTeamText.setTypeface(regularFont);
        //make every match of the activation code text clickable.
        String statusText = getResources().getString(R.string.fleet_contact_your_captain);
        SpannableStringBuilder spanString = new SpannableStringBuilder(statusText);
        // The link text comes from a string resource and is compiled as a regular expression, so
        // regex metacharacters in a translation change what matches; CASE_INSENSITIVE ignores
        // letter case.
        String regex = getResources().getString(R.string.fleet_enter_activation_code);
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(statusText);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Does nothing when detached; otherwise opens FleetsActivity with the slide
                // animation used by the other screens here.
                Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                Intent fleetActivity = new Intent(activity, FleetsActivity.class);
                startActivity(fleetActivity);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Paints the link blue and underlined; without a context the paint is left
                // unchanged.
                Context context = getContext();
                if(context == null){
                    return;
                }
                textPaint.setColor(DrawableLoader.getColor(context, R.color.blue));
                textPaint.setUnderlineText(true);
            }
        };
        while (matcher.find()){
            spanString.setSpan(clickSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noTeamText.setText(spanString);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span is
        // only drawn.
        noTeamText.setMovementMethod(LinkMovementMethod.getInstance());
        dialogsList = rootView.findViewById(R.id.dialogsList);
        PicassoImageLoader imageLoader = new PicassoImageLoader();
        dialogsAdapter = new DialogsAdapter<>(imageLoader);
        dialogsAdapter.callbacks2 = this;
        // Same relative labels as the announcement row: the time for today, the yesterday string,
        // day and month for this year, and the year added otherwise.
        dialogsAdapter.formatter2 = new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {
                if (DateFormatter.isSameDay(date, Calendar.getInstance().getTime())) {
                    return DateFormatter.format(date, DateFormatter.Format.TIME);
                } else{
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -1);
                    if (DateFormatter.isSameDay(date, cal.getTime())) {
                        return ConversationsListFragment.this.getString(R.string.yesterday);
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
        dialogsList.setAdapter(dialogsAdapter);
        viewModel = new ViewModelProvider(this).get(ConversationsViewModel.class);
        viewModel.conversations.observe(this, new Observer<List<Dialog2>>() {
            @Override
            public void onChanged(List<Dialog2> value) {
                // Debounce: each non-null list cancels the pending one and is scheduled 200 ms
                // later. Example: three lists arriving 50 ms apart leave only the third, applied
                // 200 ms after it arrived; a null list is ignored.
                if(value != null) {
                    Log.d("ConvsListFragment", "Want update");
                    if( pendingUpdate != null){
                        handler.removeCallbacks(pendingUpdate);
                    }
                    pendingUpdate = new DiffUpdateRunnable(ConversationsListFragment.this, value);
                    handler.postDelayed(pendingUpdate, 200);
                }
            }
        });
        viewModel.hasConversations.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasConversations) {
                if (hasConversations) {
                    noConversationLayout.setVisibility(View.GONE);
                    dialogsList.setVisibility(View.VISIBLE);
                } else {
                    noConversationLayout.setVisibility(View.VISIBLE);
                    dialogsList.setVisibility(View.GONE);
                }
            }
        });
        // Both views start hidden so neither flashes before hasConversations first reports.
        noConversationLayout.setVisibility(View.GONE);
        dialogsList.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a queued diff from running after the fragment is destroyed.
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
