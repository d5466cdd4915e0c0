package androidx.appcompat.widget;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;

/**
 * The app's own launch step that the shrinker placed in this package (not appcompat code):
 * kind 3 opens the announcements (from a notification or an announcement link) in place of the
 * launcher, which then counts the launch as handled.
 */
public final class d1_2 implements Runnable {
    public final Object target;
    public final int kind;

    public d1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 3) {
            throw new IllegalArgumentException("Unknown step " + kind);
        }
        LauncherActivity launcher = (LauncherActivity) target;
        launcher.startActivity(new Intent(launcher, AnnouncementsListActivity.class));
        launcher.finish();
        ((BWApplication) launcher.getApplication()).onLaunchHandled();
    }
}
