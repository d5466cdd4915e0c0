package app.ui;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SignUpOrLoginActivity;
import com.talvolia.common.BWApplication;

import app.ui2.AccountUpdateForwarder;

/**
 * The kind selects the action and decides how target is cast. (A third kind of the recovered
 * build ran a transport library's work initializer; the app never used it, and it is left to the
 * library.)
 */
public final class LauncherRunnable implements Runnable {
    public final Object target;
    public final int kind;

    @Override
    public void run() {
        switch(this.kind){
            case 0:
                LauncherActivity launcher = (LauncherActivity)target;
                int state = LauncherActivity.STATE_INIT;
                ((BWApplication)launcher.getApplication()).isNewLogin = true;
                Intent intent = new Intent(launcher, SignUpOrLoginActivity.class);
                // Clears the task so Back cannot return to the launcher. No transition animation
                // is played.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launcher.startActivity(intent);
                launcher.overridePendingTransition(0, 0);
                launcher.finish();
                return;
            case 1:
                AccountUpdateForwarder forwarder =  (AccountUpdateForwarder) target;
                // Closes the fragment's dialog before the host activity continues its layout.
                forwarder.fragment.dismissDialog();
                ((BaseFragmentActivity)forwarder.fragment.getActivity()).onLayoutReady();
                return;
            }
        }

    public LauncherRunnable( Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
