/*
 * Runs on the main handler after a user fetch. It subscribes the chat client to each listed user
 * id and then prunes stored participants against that set.
 */
package app.service;

import app.dialog.PruneParticipantsTask;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioUserBEO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TwilioUserSubscriber implements Runnable {
    public final TwilioUserFetchCallback fetchCallback;
    public final TwilioUserBEO user;

    public TwilioUserSubscriber(TwilioUserFetchCallback fetchCallback, TwilioUserBEO user) {
        this.fetchCallback = fetchCallback;
        this.user = user;
    }

    @Override
    public final void run() {
        // With no client, nothing happens, and pruning is skipped too.
        if (this.fetchCallback.chatService.client != null) {
            List<String> fetchedIds = this.user.getUserIds();
            for (String userIdString : fetchedIds) {
                this.fetchCallback.chatService.client.getAndSubscribeUser(userIdString, null);
            }
            // The set removes duplicate ids before pruning.
            Set<String> ids = new HashSet(fetchedIds);
            // The set passed to pruning excludes our own identity.
            ids.remove(this.fetchCallback.chatService.identity);
            MessagingDB database = this.fetchCallback.chatService.database;
            database.executor.execute(new PruneParticipantsTask(database, ids));
        }
    }
}
