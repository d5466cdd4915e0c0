/*
 * Exercises the messaging database by running the app's dialog tasks on the database's executor
 * and then reading rows back through its DAOs, either directly on that executor or through the
 * LiveData the screens observe. setUp builds the database and tearDown closes it, so each test
 * starts from its own builder. storeDialog goes first in every test because the contact rows must
 * exist before the dialog's member rows and messages can refer to them. The tests cover message
 * order and unread counts, member rows kept when a user is saved again, and the removal of a
 * dialog's rows when it is deleted.
 */
package com.talvolia.messaging.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import app.dialog.DeleteDialogTask;
import app.dialog.Dialog2;
import app.dialog.DialogUserEntity;
import app.dialog.EnsureContactTask;
import app.dialog.IncrementUnreadCountTask;
import app.dialog.Message2;
import app.dialog.MessageItem;
import app.dialog.Participant2;
import app.dialog.ResetUnreadCountTask;
import app.dialog.SaveMessagesTask;
import app.dialog.SaveUserTask;
import app.dialog.UpsertDialogTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The messaging database as the chat service fills it: its tasks on the database's executor, read
 * back through the DAOs the screens observe.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingDBTest {
    /**
     * Tasks and direct DAO reads in these tests are all submitted to this database's executor, so
     * they run in the order the test submits them.
     */
    private MessagingDB db;

    /**
     * The destructive fallback means a schema mismatch rebuilds the database instead of failing
     * for a missing migration.
     */
    @Before
    public void setUp() {
        // As ServiceFactory builds it.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MessagingDB.class, "Messaging.db")
                .fallbackToDestructiveMigration().build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private void run(Runnable task) throws Exception {
        // get() blocks until the task ends and rethrows its exception wrapped in an
        // ExecutionException, so each step sees the previous writes and a failing task fails the
        // test.
        db.executor.submit(task).get();
    }

    /** The first value the LiveData gives (its queries run on Room's own threads). */
    private static <T> T first(LiveData<T> data) throws InterruptedException {
        final Object[] box = new Object[1];
        Observer<T> observer = value -> box[0] = value;
        data.observeForever(observer);
        // LiveData delivers on the main looper once Room's query finishes on its own thread, so
        // the loop idles that looper and sleeps, up to 500 times at 10 ms each (about 5 s). A null
        // value looks the same as no value, so in that case the loop runs to its limit and returns
        // null.
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Removing the observer stops further deliveries once the first value has been taken.
        data.removeObserver(observer);
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    /** A dialog of "7" (the user) and "8", as a synchronized conversation is stored. */
    private void storeDialog(String sid) throws Exception {
        run(new EnsureContactTask(db, new Participant2("7", "", false, true, false)));
        run(new EnsureContactTask(db, new Participant2("8", "", false, false, false)));
        // The dialog and its two member rows go in together, after both contacts exist.
        run(new UpsertDialogTask(db, new Dialog2(sid, null, false, 0, true),
                Arrays.asList(new DialogUserEntity(sid, "7"), new DialogUserEntity(sid, "8"))));
    }

    @Test
    public void storedMessagesComeBackNewestFirstWithTheirAuthorAndCount() throws Exception {
        storeDialog("CH1");
        // Saving "8" again with a name is what gives the messages' author a display name to assert
        // below.
        run(new SaveUserTask(db, new Participant2("8", "Bea Moss", true, false, false)));
        Message2 older = new Message2("IM1", "CH1", "8", 1000L, 0);
        older.setText("Hello");
        Message2 newer = new Message2("IM2", "CH1", "7", 2000L, 1);
        newer.setText("Hi Bea");
        run(new SaveMessagesTask(db, Arrays.asList(older, newer)));
        run(new IncrementUnreadCountTask(db, "CH1"));
        // Two increments, so unreadCount is expected to be 2 below.
        run(new IncrementUnreadCountTask(db, "CH1"));

        // Newest first: IM2 (2000) is item 0 and IM1 (1000) is item 1, whose author is "8".
        List<MessageItem> items = first(db.getMessageDao().getMessages("CH1"));
        assertEquals(2, items.size());
        assertEquals("Hi Bea", items.get(0).getText());
        assertEquals("Bea Moss", items.get(1).c().getDisplayName());
        assertEquals("BM", items.get(1).c().initial);
        Dialog2 dialog = db.executor.submit(() -> db.getDialogDao().findById("CH1")).get();
        // lastMessageDate follows the newest saved message, 2000, rather than the older one's
        // 1000.
        assertEquals(2000L, dialog.lastMessageDate);
        assertEquals(2, dialog.unreadCount);

        run(new ResetUnreadCountTask(db, "CH1"));
        assertEquals(0, db.executor.submit(() -> db.getDialogDao().findById("CH1")).get().unreadCount);
    }

    @Test
    public void savingAUserKeepsItsMemberships() throws Exception {
        storeDialog("CH1");
        // Replacing the user's row would take its member rows with it (ON DELETE CASCADE).
        run(new SaveUserTask(db, new Participant2("8", "Bea Moss", true, false, false)));
        // Both member rows are still there after "8" is saved with a name.
        List<Participant2> members = db.executor.submit(() -> db.getDialogUserDao().getDialogUsers("CH1")).get();
        assertEquals(2, members.size());
        assertEquals("Bea Moss Bea", db.executor.submit(() -> {
            Participant2 bea = db.getDialogSummaryDao().getUserById("8");
            return bea.getDisplayName() + " " + bea.shortName;
        }).get());
    }

    @Test
    public void leavingADialogRemovesItsMessagesAndMembersButNotTheUsers() throws Exception {
        storeDialog("CH1");
        run(new SaveMessagesTask(db, Arrays.asList(new Message2("IM1", "CH1", "8", 1000L, 0))));
        // A message of a dialog that is not stored has nothing to belong to and is dropped.
        run(new SaveMessagesTask(db, Arrays.asList(new Message2("IM9", "CH9", "8", 1000L, 0))));
        // The message for CH9 was never stored, so its lookup is null, while CH1's one message
        // gives 0.
        assertNull(db.executor.submit(() -> db.getUserDao().getFirstIndex("CH9")).get());
        assertEquals(Long.valueOf(0), db.executor.submit(() -> db.getUserDao().getFirstIndex("CH1")).get());

        run(new DeleteDialogTask(db, "CH1"));

        assertNull(db.executor.submit(() -> db.getDialogDao().findById("CH1")).get());
        assertNull(db.executor.submit(() -> db.getUserDao().getFirstIndex("CH1")).get());
        assertTrue(db.executor.submit(() -> db.getDialogUserDao().getDialogUsers("CH1")).get().isEmpty());
        // Deleting CH1 removed its dialog row, its messages and its members, but the user row of
        // "8" is still present.
        assertNotNull(db.executor.submit(() -> db.getDialogSummaryDao().getUserById("8")).get());
    }
}
