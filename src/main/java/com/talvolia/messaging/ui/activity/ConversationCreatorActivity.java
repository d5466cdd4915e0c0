/*
 * Screen for starting a new conversation. onContainerReady puts a header titled new_conversation
 * above a ConversationCreatorFragment and leaves the bottom area empty. Back slides the screen out
 * to the right, and onLayoutReady triggers that same back handling.
 */
package com.talvolia.messaging.ui.activity;

import app.chat.ConversationCreatorFragment;
import app.ui2.HeaderFragment;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

import com.aware360.iDriveAware.R;

public class ConversationCreatorActivity extends BaseFragmentActivity {
    public ChatService contentHelper;

    @Override
    public final void onContainerReady(ServiceFactory serviceFactory) {
        contentHelper = getMonitorService();
        clearTopLayout();
        HeaderFragment frgHeader = HeaderFragment.newInstance(getResources().getString(R.string.new_conversation), true, 0);
        showHeaderFragment(frgHeader);
        clearMiddleLayout();
        showInMiddle(new ConversationCreatorFragment());
        clearBottomLayout();
    }

    @Override
    public final void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDataReady() {

    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        // Restarts the chat service on every resume once onContainerReady has set contentHelper.
        if (contentHelper != null)
            contentHelper.start(getApplicationContext(), null);
    }

    @Override
    public final void onLayoutReady() {
        onBackPressed();
    }

}
