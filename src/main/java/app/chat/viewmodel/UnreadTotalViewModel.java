/*
 * Adds up the unreadCount of every stored dialog into one LiveData. The total is recomputed each
 * time the observed dialog list emits, so it tracks inserts, deletes and count changes.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.dialog.Dialog2;

/**
 * The unread messages of all dialogs together, for the Messages tab's badge.
 */
public class UnreadTotalViewModel extends ChatViewModel {
    public final LiveData<Integer> unreadTotal;

    public UnreadTotalViewModel(Application application) {
        super(application);
        LiveData<List<Dialog2>> dialogs = database().getDialogDao().observeAll();
        unreadTotal = LiveDataMaps.map(dialogs, list -> {
            int total = 0;
            // A null list gives 0. Otherwise, for example, dialogs with 2, 0 and 5 unread give 7.
            if (list != null) {
                for (Dialog2 dialog : list) {
                    total += dialog.unreadCount;
                }
            }
            return total;
        });
    }
}
