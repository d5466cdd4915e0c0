/*
 * Opens one message thread from the launcher on top of the conversation list. It then closes the
 * launcher and tells the application that the launch was handled.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

import androidx.core.app.TaskStackBuilder;

public final class OpenMessagesRunnable implements Runnable {
    public final LauncherActivity activity;
    public final String dialogId;

    @Override
    public void run() {
        LauncherActivity launcher = this.activity;
        String id = this.dialogId;
        int state = LauncherActivity.STATE_INIT;
        Context context = launcher.getApplicationContext();
        TaskStackBuilder taskBuilder = TaskStackBuilder.create(context);
        // DIALOG_ID tells MessagesListActivity which thread to show.
        Intent intent = (new Intent(context, MessagesListActivity.class)).putExtra("DIALOG_ID", id);
        taskBuilder.addNextIntent(new Intent(context, ConversationsListActivity.class));
        taskBuilder.addParentStack(ConversationsListActivity.class);
        taskBuilder.addNextIntent(intent);
        // startActivities launches the whole built stack at once, so Back from the thread leads
        // through the stacked screens, not back to the launcher.
        taskBuilder.startActivities();
        // The launcher finishes only after the stack has started, so it does not stay behind the
        // new screens.
        launcher.finish();
        ((BWApplication)launcher.getApplication()).onLaunchHandled();
    }
    public OpenMessagesRunnable(LauncherActivity launcher, String dialogId) {
        this.activity = launcher;
        this.dialogId = dialogId;
    }
}
