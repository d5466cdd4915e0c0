/*
 * Main messages screen. It fills the bottom with a divider and tabs right away and lets
 * ChatStatusViewModel decide the header and the middle content. Two separate LiveData fields drive
 * it: hasConversations for the header and hasConversation for the list. Each observer redraws on
 * every false value and stops listening after the first true. onDataReady opens
 * ConversationCreatorActivity, and each resume restarts the chat service.
 */
package com.talvolia.messaging.ui.activity;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.AnnouncementItemFragment;
import app.chat.ConversationsListFragment;
import app.core.Section;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.TabButtonsFragment;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.chat.viewmodel.ChatStatusViewModel;

import com.aware360.iDriveAware.R;

public class ConversationsListActivity extends BaseFragmentActivity {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public ChatService contentHelper;
    public boolean canAddConversation;

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {
        status = Section.MESSAGES;
        contentHelper = getMonitorService();
        // Read once here and reused by the list observer below.
        canAddConversation = getNotificationService().canAddConversation(getApplicationContext());
        final ChatStatusViewModel vm = new ViewModelProvider(this).get(ChatStatusViewModel.class);
        vm.hasConversations.observe(this, new Observer() {

            @Override
            public final void onChanged(Object value) {
                // Null values are ignored, leaving the previous header in place.
                if(value != null) {
                    boolean items = (boolean)value;
                    clearTopLayout();
                    String title = getResources().getString(R.string.messages);
                    // The add icon appears only once conversations exist; until then, the header
                    // is redrawn without it on each false value.
                    if(items) {
                        HeaderFragment frgHeader = HeaderFragment.newInstance(title, false, R.drawable.ic_add_black_24dp);
                        showHeaderFragment(frgHeader);
                    } else
                        showHeaderFragment(HeaderFragment.newInstance(title, false, 0));
                    if(items)
                        vm.hasConversations.removeObserver(this);
                }
            }
        });
        vm.hasConversation.observe(this, new Observer() {

            @Override
            public final void onChanged(Object value) {
                // Null values are ignored, leaving the previous middle content in place.
                if(value != null) {
                    boolean items = (boolean)value;
                    clearMiddleLayout();
                    // The announcement entry sits above the list only when conversations exist and
                    // adding is allowed; the list itself is always shown.
                    if(canAddConversation && items)
                        showInMiddle(new AnnouncementItemFragment());
                    showInMiddle(new ConversationsListFragment());
                    if(items)
                        vm.hasConversation.removeObserver(this);
                }
            }
        });
        clearBottomLayout();
        showInBottom(new DividerFactory());
        showInBottom(new TabButtonsFragment());
    }

    @Override
    public final void onLayoutReady() {
    }

    @Override
    public final void onDataReady() {
        // The creator slides in from the right, the reverse of the animation the creator plays
        // when going back.
        Intent intent = new Intent(ConversationsListActivity.this, ConversationCreatorActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // Restarts the chat service on every resume once contentHelper is set.
        if (contentHelper != null)
            contentHelper.start(getApplicationContext(), null);
    }
}
