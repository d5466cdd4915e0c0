/*
 * Screen showing one conversation's messages under a NewsAndAlerts header. onContainerReady builds
 * the layout: the header, a divider and tab buttons at the bottom unless the SHOW_TABS extra is
 * false, and a MessagesFragment in the middle once SelectedConversationViewModel reports a
 * conversation id. Each resume restarts the chat service, and onLayoutReady acts like a back
 * press.
 */
package com.talvolia.messaging.ui.activity;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.MessagesFragment;
import app.core.Section;
import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.TabButtonsFragment;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.ui.MapBaseActivity;
import app.chat.viewmodel.SelectedConversationViewModel;

import com.aware360.iDriveAware.R;

public class AnnouncementsListActivity extends MapBaseActivity {
    public ChatService contentHelper;

    @Override
    public final void onContainerReady(ServiceFactory services) {
        contentHelper = getMonitorService();
        Intent intent = getIntent();
        // Tabs are on when the extra is absent, and only then is the Messages section marked as
        // current.
        boolean hasTabs = intent.getBooleanExtra("SHOW_TABS", true);
        if(hasTabs)
            status = Section.MESSAGES;
        clearTopLayout();
        HeaderFragment frgHeader = HeaderFragment.newInstance(getResources().getString(R.string.NewsAndAlerts), !hasTabs, 0);
        showHeaderFragment(frgHeader);

        clearBottomLayout();
        if(hasTabs) {
            showInBottom(new DividerFactory());
            showInBottom(new TabButtonsFragment());
        }

        final SelectedConversationViewModel vm = new ViewModelProvider(this).get(SelectedConversationViewModel.class);
        // Shows the first selected conversation once, then stops listening
        vm.conversationId.observe(this, new Observer() {

            @Override
            public final void onChanged(Object id) {
                clearMiddleLayout();
                // The id is cast to String, so a value of any other type would throw here.
                showInMiddle(MessagesFragment.newInstance((String) id, true));
                vm.conversationId.removeObserver(this);
            }
        });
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
        // Runs on every resume, not just the first, and does nothing until onContainerReady has
        // set contentHelper.
        if (contentHelper != null)
            contentHelper.start(getApplicationContext(), null);
    }

    @Override
    public final void onLayoutReady() {
        onBackPressed();
    }

}
