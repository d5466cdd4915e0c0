/*
 * Receives the push token from the FirebaseMessaging getToken task and hands it to
 * Engine.SetPushToken with a listener that ignores the outcome.
 */
package app.startup2;

import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PushTokenListener implements OnCompleteListener<String> {
    @Override
    public final void onComplete(Task<String> task) {
        // A failed task or a null token is logged with its exception and nothing is sent.
        if (!task.isSuccessful() || task.getResult() == null) {
            Diag.d("BWApplication", "getInstanceId failed", task.getException());
            return;
        }
        String token = task.getResult();
        Engine.SetPushToken(token, new NoOpCompletionListener());
    }
}
