/*
 * Reads the messages of one dialog from MessageEntity, either as observable lists or as a single
 * item, and pairs each row with Participant2 entries loaded from UserEntity. Each query method
 * binds its arguments into a RoomSQLiteQuery and hands a Callable to the database's invalidation
 * tracker, which re-runs it after writes to UserEntity or MessageEntity. Each callable opens a
 * transaction and scans the cursor once to collect distinct user ids into a map. It then calls
 * fillUsers to fill that map's lists, rewinds, and maps each row into a MessageItem. fillUsers
 * splits more than 999 keys into batches and calls itself once per batch.
 */
package app.dialog;

import androidx.collection.ArrayMap;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import link.LinkEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements MessageDao with hand-written row mapping. The four query methods share the same
 * two-pass read and differ only in the WHERE clause, the bound arguments, and whether they return
 * a list or just the first row.
 */
public final class MessageDaoImpl2 implements MessageDao {
    /**
     * Used to acquire queries, run cursors, wrap each read in a transaction and reach the
     * invalidation tracker; fillUsers also queries through it.
     */
    public final RoomDatabase database;

    /**
     * Stores the given database; no query is prepared until a DAO method is called.
     */
    public MessageDaoImpl2(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Returns every message of the dialog as LiveData recomputed by the callable below. The query
     * is acquired and bound here once per call of getMessages, not once per recomputation.
     */
    @Override
    public final LiveData<List<MessageItem>> getMessages(String dialogId) {
        // The single placeholder is the dialog id. ORDER BY date DESC puts the newest message at
        // index 0 of the result, so stored dates 5, 9 and 7 come back as 9, 7, 5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC", 1);
        // A null dialogId binds SQL NULL. Since dialog_id = NULL is never true in SQL, no row
        // matches and the list is empty.
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }

        // Both tables are watched because an item mixes data from both, so a change to a user row
        // must refresh the participant lists just as a change to a message row does. The true
        // argument marks the computation as transactional, matching the beginTransaction inside
        // call().
        return database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new Callable<List<MessageItem>>() {
            @Override
            public List<MessageItem> call() {
                // Locals are declared before the try blocks and assigned inside them. nextMessage
                // holds the result, and userIdToParticipantsMap is the user-id lookup shared by
                // both cursor passes.
                Cursor cursor;
                int columnId;
                int columnDialogId;
                int columnUserId;
                int columnText;
                int columnDate;
                int columnIdx;
                int columnTitle;
                int columnDescription;
                int columnMedia1Id;
                int columnMedia1Type;
                int columnMedia1Name;
                int columnMedia1Size;
                int columnLinkUrl;
                int columnLinkReport;
                int columnLocationLat;
                int columnLocationLng;
                int columnFilesFiles;
                ArrayMap<String, ArrayList<Participant2>> userIdToParticipantsMap;
                ArrayList<MessageItem> nextMessage;
                // database.beginTransaction() is made before the try, so database.endTransaction() in the finally only runs
                // once it has returned. database.setTransactionSuccessful() is reached only after every row mapped
                // without an exception, and database.endTransaction() runs on both paths.
                database.beginTransaction();
                try {
                    // Runs the bound query. The cursor is read twice, first for user ids and then
                    // for full rows, so it must be repositioned between the passes.
                    cursor = DBUtil.query(database, query, true);
                    try {
                        // Column indexes are resolved by name once per run. getColumnIndexOrThrow
                        // throws if a column is absent, which skips setTransactionSuccessful, so
                        // the transaction ends without being marked successful.
                        columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        columnDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_id");
                        columnUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        columnText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        columnDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        columnIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        columnTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        columnDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        columnMedia1Id = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
                        columnMedia1Type = CursorUtil.getColumnIndexOrThrow(cursor, "media_mime_type");
                        columnMedia1Name = CursorUtil.getColumnIndexOrThrow(cursor, "media_filename");
                        columnMedia1Size = CursorUtil.getColumnIndexOrThrow(cursor, "media_size");
                        columnLinkUrl = CursorUtil.getColumnIndexOrThrow(cursor, "link_url");
                        columnLinkReport = CursorUtil.getColumnIndexOrThrow(cursor, "link_report");
                        columnLocationLat = CursorUtil.getColumnIndexOrThrow(cursor, "location_lat");
                        columnLocationLng = CursorUtil.getColumnIndexOrThrow(cursor, "location_lng");
                        columnFilesFiles = CursorUtil.getColumnIndexOrThrow(cursor, "files_files");
                        // Maps each distinct user id to the list that fillUsers fills. The same
                        // list object is later handed to every item written by that user.
                        userIdToParticipantsMap = new ArrayMap<>();
                        // First pass: collect distinct non-null user ids. For example, rows with
                        // user ids a, b, a and null give a map with keys a and b, each holding an
                        // empty list; the repeated a keeps its first list.
                        while (cursor.moveToNext()) {
                            if (!cursor.isNull(columnUserId)) {
                                String userId = cursor.getString(columnUserId);
                                ArrayList<Participant2> participantsList = userIdToParticipantsMap.getOrDefault(userId, null);
                                if (participantsList == null) {
                                    participantsList = new ArrayList<>();
                                    userIdToParticipantsMap.put(userId, participantsList);
                                }
                            }
                        }
                        // Rewinds to before the first row. Without it, the second loop's first
                        // moveToNext would return false and the result would be empty.
                        cursor.moveToPosition(-1);
                        // Loads all participants before any item is built, in one query or in
                        // batches of 999. The lists reached through the map are therefore already
                        // filled when items take them.
                        fillUsers(userIdToParticipantsMap);

                        // Sized to the row count. An empty cursor gives an empty list, never null.
                        nextMessage = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final Message2 tmpMessage;
                            // A row whose every mapped column is null yields a null message, yet
                            // an item is still appended for it.
                            if (cursor.isNull(columnId) && cursor.isNull(columnDialogId)
                                    && cursor.isNull(columnUserId) && cursor.isNull(columnText) && cursor.isNull(columnDate)
                                    && cursor.isNull(columnIdx) && cursor.isNull(columnTitle) && cursor.isNull(columnDescription)
                                    && cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type)
                                    && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size) && cursor.isNull(columnLinkUrl)
                                    && cursor.isNull(columnLinkReport) && cursor.isNull(columnLocationLat)
                                    && cursor.isNull(columnLocationLng) && cursor.isNull(columnFilesFiles)) {
                                tmpMessage = null;
                            } else {
                                final String messageId;
                                if (cursor.isNull(columnId)) {
                                    messageId = null;
                                } else {
                                    messageId = cursor.getString(columnId);
                                }
                                final String messageDialogId;
                                if (cursor.isNull(columnDialogId)) {
                                    messageDialogId = null;
                                } else {
                                    messageDialogId = cursor.getString(columnDialogId);
                                }
                                final String messageUserId;
                                if (cursor.isNull(columnUserId)) {
                                    messageUserId = null;
                                } else {
                                    messageUserId = cursor.getString(columnUserId);
                                }
                                // date and idx are read with getLong without the isNull check that
                                // the string columns get.
                                final long messageDate = cursor.getLong(columnDate);
                                final long messageIdx = cursor.getLong(columnIdx);
                                final MediaAttachment tmpNotification;
                                // The attachment is built when at least one of its four columns is
                                // non-null; only the all-null case leaves media null.
                                if (cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type)
                                        && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size)) {
                                    tmpNotification = null;
                                } else {
                                    final String mediaId;
                                    if (cursor.isNull(columnMedia1Id)) {
                                        mediaId = null;
                                    } else {
                                        mediaId = cursor.getString(columnMedia1Id);
                                    }
                                    final String mediaMimeType;
                                    if (cursor.isNull(columnMedia1Type)) {
                                        mediaMimeType = null;
                                    } else {
                                        mediaMimeType = cursor.getString(columnMedia1Type);
                                    }
                                    final String mediaFileName;
                                    if (cursor.isNull(columnMedia1Name)) {
                                        mediaFileName = null;
                                    } else {
                                        mediaFileName = cursor.getString(columnMedia1Name);
                                    }
                                    // media_size is read with getLong without its own null check,
                                    // even when only another media column is set.
                                    final long mediaSize = cursor.getLong(columnMedia1Size);
                                    tmpNotification = new MediaAttachment(mediaId, mediaMimeType, mediaFileName, mediaSize);
                                }
                                final LinkEntity tmpLink;
                                // The link exists when either url or report is set. The report
                                // integer becomes a boolean, so 0 gives false and any other value,
                                // such as 1 or 2, gives true.
                                if (cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport)) {
                                    tmpLink = null;
                                } else {
                                    final String linkUrl;
                                    if (cursor.isNull(columnLinkUrl)) {
                                        linkUrl = null;
                                    } else {
                                        linkUrl = cursor.getString(columnLinkUrl);
                                    }
                                    tmpLink = new LinkEntity(linkUrl);
                                    final int linkReport = cursor.getInt(columnLinkReport);
                                    tmpLink.report = (linkReport != 0);
                                }
                                final LocationPayload tmpLocation;
                                // Location is built when either coordinate is set; both
                                // coordinates are read with getDouble without separate null
                                // checks.
                                if (cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng)) {
                                    tmpLocation = null;
                                } else {
                                    final double lat = cursor.getDouble(columnLocationLat);
                                    final double lng = cursor.getDouble(columnLocationLng);
                                    tmpLocation = new LocationPayload(lat, lng);
                                }
                                final FilesPayload tmpBody;
                                // The files payload is created only when files_files holds a
                                // value; otherwise the message keeps files null.
                                if (!cursor.isNull(columnFilesFiles)) {
                                    final FilesPayload filesPayload = new FilesPayload();
                                    final String files;
                                    if (cursor.isNull(columnFilesFiles)) {
                                        files = null;
                                    } else {
                                        files = cursor.getString(columnFilesFiles);
                                    }
                                    filesPayload.files = files;
                                    tmpBody = filesPayload;
                                } else {
                                    tmpBody = null;
                                }
                                // Message2 is constructed with the key columns first; text, title,
                                // description and the optional payloads are set afterwards. A null
                                // column leaves that field null.
                                tmpMessage = new Message2(messageId, messageDialogId, messageUserId, messageDate, messageIdx);
                                final String text;
                                if (cursor.isNull(columnText)) {
                                    text = null;
                                } else {
                                    text = cursor.getString(columnText);
                                }
                                tmpMessage.setText(text);
                                final String title;
                                if (cursor.isNull(columnTitle)) {
                                    title = null;
                                } else {
                                    title = cursor.getString(columnTitle);
                                }
                                tmpMessage.title = title;
                                final String description;
                                if (cursor.isNull(columnDescription)) {
                                    description = null;
                                } else {
                                    description = cursor.getString(columnDescription);
                                }
                                tmpMessage.description = description;
                                // The optional parts built above are attached last; each stays
                                // null when all of its columns were null.
                                tmpMessage.media = tmpNotification;
                                tmpMessage.link = tmpLink;
                                tmpMessage.location = tmpLocation;
                                tmpMessage.files = tmpBody;
                            }
                            // Participants are looked up again by this row's user id, so rows by
                            // the same user share one list instance taken from the map.
                            ArrayList<Participant2> tmpList;
                            if (!cursor.isNull(columnUserId)) {
                                final String tmpKey = cursor.getString(columnUserId);
                                tmpList = userIdToParticipantsMap.getOrDefault(tmpKey, null);
                            } else {
                                tmpList = null;
                            }
                            // A null user id, or an id not found in the map, falls back to a new
                            // empty list, so item.participants is never null.
                            if (tmpList == null) {
                                tmpList = new ArrayList<>();
                            }
                            final MessageItem item = new MessageItem();
                            item.message = tmpMessage;
                            item.participants = tmpList;
                            nextMessage.add(item);
                        }
                        // Reached only when all rows were mapped. If an exception is thrown, the
                        // cursor close and database.endTransaction() still run.
                        database.setTransactionSuccessful();
                        // Returns from inside the try; the finally blocks still close the cursor
                        // and then end the transaction before the list reaches the caller.
                        return nextMessage;
                    } finally {
                        // This inner finally runs before the outer endTransaction, so the cursor
                        // never outlives the transaction.
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            // The query is built once outside call() and every run of call() uses it. query.release() is
            // left to finalize, so it is not made after each run.
            @Override
            public final void finalize() {
                query.release();
            }
        });
    }

    /**
     * Returns messages of the dialog whose date is strictly greater than the given date, newest
     * first. With date 100 and stored dates 90, 100, 150 and 200, the list holds the 200 row and
     * then the 150 row; the 100 row fails the strict comparison.
     */
    @Override
    public final LiveData<List<MessageItem>> getMessagesBefore(String dialogId, long date) {
        // Two placeholders: index 1 is the dialog id and index 2 is the date bound as a long. The
        // argument count 2 must match them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date > ? ORDER BY date DESC", 2);
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }
        // Bound once here, so every re-run of call() filters by this same date.
        query.bindLong(2, date);
        // Same watched tables and transactional flag as getMessages, so a change to either table
        // recomputes this filtered list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new Callable<List<MessageItem>>() {

            // Releases the query only when this callable is finalized, since call() reuses it on
            // every run.
            @Override
            public final void finalize() {
                query.release();
            }

            @Override
            public List<MessageItem> call() {
                // The transaction spans both cursor passes and fillUsers' query, so rows and users
                // are read together; it is marked successful only after the last row.
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, true);
                    try {
                        // A missing column throws here, which skips setTransactionSuccessful; the
                        // finally blocks still close the cursor and end the transaction.
                        int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int columnDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_id");
                        int columnUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        int columnText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        int columnDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int columnIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        int columnTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int columnDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int columnMedia1Id = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
                        int columnMedia1Type = CursorUtil.getColumnIndexOrThrow(cursor, "media_mime_type");
                        int columnMedia1Name = CursorUtil.getColumnIndexOrThrow(cursor, "media_filename");
                        int columnMedia1Size = CursorUtil.getColumnIndexOrThrow(cursor, "media_size");
                        int columnLinkUrl = CursorUtil.getColumnIndexOrThrow(cursor, "link_url");
                        int columnLinkReport = CursorUtil.getColumnIndexOrThrow(cursor, "link_report");
                        int columnLocationLat = CursorUtil.getColumnIndexOrThrow(cursor, "location_lat");
                        int columnLocationLng = CursorUtil.getColumnIndexOrThrow(cursor, "location_lng");
                        int columnFilesFiles = CursorUtil.getColumnIndexOrThrow(cursor, "files_files");
                        // Keys are distinct non-null user ids. The null check on getOrDefault
                        // keeps the first list for a repeated id instead of replacing it.
                        ArrayMap<String, ArrayList<Participant2>> participantsByUser = new ArrayMap<>();
                        while (cursor.moveToNext()) {
                            if (!cursor.isNull(columnUserId)) {
                                String userId = cursor.getString(columnUserId);
                                if (participantsByUser.getOrDefault(userId, null) == null) {
                                    participantsByUser.put(userId, new ArrayList<>());
                                }
                            }
                        }
                        // Rewinds before the mapping pass, as in getMessages.
                        cursor.moveToPosition(-1);
                        fillUsers(participantsByUser);
                        ArrayList<MessageItem> items = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Message2 message;
                            // An entirely null row maps to a null message but still produces an
                            // item in the list.
                            if (cursor.isNull(columnId) && cursor.isNull(columnDialogId) && cursor.isNull(columnUserId) && cursor.isNull(columnText) && cursor.isNull(columnDate) && cursor.isNull(columnIdx) && cursor.isNull(columnTitle) && cursor.isNull(columnDescription) && cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size) && cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport) && cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng) && cursor.isNull(columnFilesFiles)) {
                                message = null;
                            } else {
                                // Each nullable string column is checked with isNull before
                                // getString, so a null column stays null.
                                String messageId = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                                String messageDialogId = cursor.isNull(columnDialogId) ? null : cursor.getString(columnDialogId);
                                String messageUserId = cursor.isNull(columnUserId) ? null : cursor.getString(columnUserId);
                                long messageDate = cursor.getLong(columnDate);
                                long messageIdx = cursor.getLong(columnIdx);
                                MediaAttachment mediaAttachment;
                                if (cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size)) {
                                    mediaAttachment = null;
                                } else {
                                    // Arguments follow the constructor order: id, mime type, file
                                    // name, size. The size is read with getLong without its own
                                    // null check.
                                    mediaAttachment = new MediaAttachment(cursor.isNull(columnMedia1Id) ? null : cursor.getString(columnMedia1Id), cursor.isNull(columnMedia1Type) ? null : cursor.getString(columnMedia1Type), cursor.isNull(columnMedia1Name) ? null : cursor.getString(columnMedia1Name), cursor.getLong(columnMedia1Size));
                                }
                                LinkEntity linkEntity;
                                if (cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport)) {
                                    linkEntity = null;
                                } else {
                                    linkEntity = new LinkEntity(cursor.isNull(columnLinkUrl) ? null : cursor.getString(columnLinkUrl));
                                    // Any nonzero report integer becomes true.
                                    linkEntity.report = cursor.getInt(columnLinkReport) != 0;
                                }
                                LocationPayload locationPayload;
                                if (cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng)) {
                                    locationPayload = null;
                                } else {
                                    // Latitude is passed first, then longitude.
                                    locationPayload = new LocationPayload(cursor.getDouble(columnLocationLat), cursor.getDouble(columnLocationLng));
                                }
                                FilesPayload filesPayload;
                                if (!cursor.isNull(columnFilesFiles)) {
                                    filesPayload = new FilesPayload();
                                    filesPayload.files = cursor.isNull(columnFilesFiles) ? null : cursor.getString(columnFilesFiles);
                                } else {
                                    filesPayload = null;
                                }
                                // Key fields go to the constructor; text, title, description and
                                // the payloads are set after it.
                                message = new Message2(messageId, messageDialogId, messageUserId, messageDate, messageIdx);
                                message.setText(cursor.isNull(columnText) ? null : cursor.getString(columnText));
                                message.title = cursor.isNull(columnTitle) ? null : cursor.getString(columnTitle);
                                message.description = cursor.isNull(columnDescription) ? null : cursor.getString(columnDescription);
                                message.media = mediaAttachment;
                                message.link = linkEntity;
                                message.location = locationPayload;
                                message.files = filesPayload;
                            }
                            // Takes the shared list from participantsByUser for this user; a null
                            // id or a missing entry falls back to a fresh empty list.
                            ArrayList<Participant2> participants = null;
                            if (!cursor.isNull(columnUserId)) {
                                participants = participantsByUser.getOrDefault(cursor.getString(columnUserId), null);
                            }
                            if (participants == null) {
                                participants = new ArrayList<>();
                            }
                            MessageItem messageItem = new MessageItem();
                            messageItem.message = message;
                            messageItem.participants = participants;
                            items.add(messageItem);
                        }
                        // Marks the transaction successful only after every row has mapped without
                        // an exception.
                        database.setTransactionSuccessful();
                        return items;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Returns the newest message of the dialog as a single item, or null when the dialog has no
     * rows.
     */
    @Override
    public final LiveData<MessageItem> getLastMessage(String dialogId) {
        // LIMIT 1 after ORDER BY date DESC keeps only the row with the greatest date, so the
        // cursor holds zero or one row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC LIMIT 1", 1);
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }
        // Emits a single MessageItem instead of a list; it watches the same tables as the list
        // queries.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new Callable<MessageItem>() {

            @Override
            public final void finalize() {
                query.release();
            }

            @Override
            public MessageItem call() {
                // Declared outside the try so it can be returned after both finally blocks have
                // run.
                MessageItem messageItem;
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, true);
                    try {
                        int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int columnDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_id");
                        int columnUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        int columnText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        int columnDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int columnIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        int columnTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int columnDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int columnMedia1Id = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
                        int columnMedia1Type = CursorUtil.getColumnIndexOrThrow(cursor, "media_mime_type");
                        int columnMedia1Name = CursorUtil.getColumnIndexOrThrow(cursor, "media_filename");
                        int columnMedia1Size = CursorUtil.getColumnIndexOrThrow(cursor, "media_size");
                        int columnLinkUrl = CursorUtil.getColumnIndexOrThrow(cursor, "link_url");
                        int columnLinkReport = CursorUtil.getColumnIndexOrThrow(cursor, "link_report");
                        int columnLocationLat = CursorUtil.getColumnIndexOrThrow(cursor, "location_lat");
                        int columnLocationLng = CursorUtil.getColumnIndexOrThrow(cursor, "location_lng");
                        int columnFilesFiles = CursorUtil.getColumnIndexOrThrow(cursor, "files_files");
                        ArrayMap<String, ArrayList<Participant2>> participantsByUser = new ArrayMap<>();
                        // This pass sees at most one row, so the map has at most one key and
                        // fillUsers runs a single query.
                        while (cursor.moveToNext()) {
                            if (!cursor.isNull(columnUserId)) {
                                String userId = cursor.getString(columnUserId);
                                if (participantsByUser.getOrDefault(userId, null) == null) {
                                    participantsByUser.put(userId, new ArrayList<>());
                                }
                            }
                        }
                        // Resets the position after the first pass; moveToFirst below then selects
                        // the only row.
                        cursor.moveToPosition(-1);
                        fillUsers(participantsByUser);
                        // moveToFirst returns false on an empty cursor, which leaves messageItem
                        // null, so the LiveData carries null for a dialog with no messages.
                        if (cursor.moveToFirst()) {
                            Message2 messageEntity;
                            // As in the list methods, a row with every column null gives a null
                            // message inside a non-null item.
                            if (cursor.isNull(columnId) && cursor.isNull(columnDialogId) && cursor.isNull(columnUserId) && cursor.isNull(columnText) && cursor.isNull(columnDate) && cursor.isNull(columnIdx) && cursor.isNull(columnTitle) && cursor.isNull(columnDescription) && cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size) && cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport) && cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng) && cursor.isNull(columnFilesFiles)) {
                                messageEntity = null;
                            } else {
                                String messageId = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                                String messageDialogId = cursor.isNull(columnDialogId) ? null : cursor.getString(columnDialogId);
                                String messageUserId = cursor.isNull(columnUserId) ? null : cursor.getString(columnUserId);
                                long messageDate = cursor.getLong(columnDate);
                                long messageIdx = cursor.getLong(columnIdx);
                                MediaAttachment mediaAttachment;
                                if (cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size)) {
                                    mediaAttachment = null;
                                } else {
                                    mediaAttachment = new MediaAttachment(cursor.isNull(columnMedia1Id) ? null : cursor.getString(columnMedia1Id), cursor.isNull(columnMedia1Type) ? null : cursor.getString(columnMedia1Type), cursor.isNull(columnMedia1Name) ? null : cursor.getString(columnMedia1Name), cursor.getLong(columnMedia1Size));
                                }
                                LinkEntity linkEntity;
                                if (cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport)) {
                                    linkEntity = null;
                                } else {
                                    linkEntity = new LinkEntity(cursor.isNull(columnLinkUrl) ? null : cursor.getString(columnLinkUrl));
                                    linkEntity.report = cursor.getInt(columnLinkReport) != 0;
                                }
                                LocationPayload locationPayload;
                                if (cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng)) {
                                    locationPayload = null;
                                } else {
                                    locationPayload = new LocationPayload(cursor.getDouble(columnLocationLat), cursor.getDouble(columnLocationLng));
                                }
                                FilesPayload filesPayload;
                                if (!cursor.isNull(columnFilesFiles)) {
                                    filesPayload = new FilesPayload();
                                    filesPayload.files = cursor.isNull(columnFilesFiles) ? null : cursor.getString(columnFilesFiles);
                                } else {
                                    filesPayload = null;
                                }
                                messageEntity = new Message2(messageId, messageDialogId, messageUserId, messageDate, messageIdx);
                                messageEntity.setText(cursor.isNull(columnText) ? null : cursor.getString(columnText));
                                messageEntity.title = cursor.isNull(columnTitle) ? null : cursor.getString(columnTitle);
                                messageEntity.description = cursor.isNull(columnDescription) ? null : cursor.getString(columnDescription);
                                messageEntity.media = mediaAttachment;
                                messageEntity.link = linkEntity;
                                messageEntity.location = locationPayload;
                                messageEntity.files = filesPayload;
                            }
                            // Participants come from the single-entry map or from a new empty
                            // list, so a found row never yields a null participant list.
                            ArrayList<Participant2> participants = null;
                            if (!cursor.isNull(columnUserId)) {
                                participants = participantsByUser.getOrDefault(cursor.getString(columnUserId), null);
                            }
                            if (participants == null) {
                                participants = new ArrayList<>();
                            }
                            messageItem = new MessageItem();
                            messageItem.message = messageEntity;
                            messageItem.participants = participants;
                        } else {
                            messageItem = null;
                        }
                        // Reached on both the found and the empty path, so an empty dialog still
                        // marks the read transaction successful.
                        database.setTransactionSuccessful();
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
                // The return sits after both finally blocks, so messageItem is only returned after
                // the cursor is closed and database.endTransaction() has run.
                return messageItem;
            }
        });
    }

    /**
     * Returns messages of the dialog whose date is strictly less than the given date, newest
     * first. With date 100 and stored dates 40, 90, 100 and 150, the list holds the 90 row and
     * then the 40 row.
     */
    @Override
    public final LiveData<List<MessageItem>> getMessagesAfter(String dialogId, long date) {
        // Filters with date < ?, where getMessagesBefore uses date > ?; both order by date
        // descending.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date < ? ORDER BY date DESC", 2);
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }
        // Binds the date into placeholder 2 once; every recomputation filters by this same value.
        query.bindLong(2, date);
        // Recomputed after changes to UserEntity or MessageEntity, like the other queries.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"UserEntity", "MessageEntity"}, true, new Callable<List<MessageItem>>() {

            @Override
            public final void finalize() {
                query.release();
            }

            @Override
            public List<MessageItem> call() {
                // Same transaction pattern: begin before the try, mark successful after the last
                // row, end in the outer finally.
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, true);
                    try {
                        int columnId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int columnDialogId = CursorUtil.getColumnIndexOrThrow(cursor, "dialog_id");
                        int columnUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        int columnText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        int columnDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                        int columnIdx = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        int columnTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int columnDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int columnMedia1Id = CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
                        int columnMedia1Type = CursorUtil.getColumnIndexOrThrow(cursor, "media_mime_type");
                        int columnMedia1Name = CursorUtil.getColumnIndexOrThrow(cursor, "media_filename");
                        int columnMedia1Size = CursorUtil.getColumnIndexOrThrow(cursor, "media_size");
                        int columnLinkUrl = CursorUtil.getColumnIndexOrThrow(cursor, "link_url");
                        int columnLinkReport = CursorUtil.getColumnIndexOrThrow(cursor, "link_report");
                        int columnLocationLat = CursorUtil.getColumnIndexOrThrow(cursor, "location_lat");
                        int columnLocationLng = CursorUtil.getColumnIndexOrThrow(cursor, "location_lng");
                        int columnFilesFiles = CursorUtil.getColumnIndexOrThrow(cursor, "files_files");
                        // Collects distinct non-null user ids for fillUsers, keeping the first
                        // list for a repeated id.
                        ArrayMap<String, ArrayList<Participant2>> participantsByUser = new ArrayMap<>();
                        while (cursor.moveToNext()) {
                            if (!cursor.isNull(columnUserId)) {
                                String userId = cursor.getString(columnUserId);
                                if (participantsByUser.getOrDefault(userId, null) == null) {
                                    participantsByUser.put(userId, new ArrayList<>());
                                }
                            }
                        }
                        // Rewinds so the mapping loop starts again at the first row.
                        cursor.moveToPosition(-1);
                        fillUsers(participantsByUser);
                        // Capacity equals the row count, so a cursor with no rows returns an empty
                        // list.
                        ArrayList<MessageItem> items = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Message2 message;
                            // An all-null row gives a null message but still adds an item.
                            if (cursor.isNull(columnId) && cursor.isNull(columnDialogId) && cursor.isNull(columnUserId) && cursor.isNull(columnText) && cursor.isNull(columnDate) && cursor.isNull(columnIdx) && cursor.isNull(columnTitle) && cursor.isNull(columnDescription) && cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size) && cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport) && cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng) && cursor.isNull(columnFilesFiles)) {
                                message = null;
                            } else {
                                String messageId = cursor.isNull(columnId) ? null : cursor.getString(columnId);
                                String messageDialogId = cursor.isNull(columnDialogId) ? null : cursor.getString(columnDialogId);
                                String messageUserId = cursor.isNull(columnUserId) ? null : cursor.getString(columnUserId);
                                long messageDate = cursor.getLong(columnDate);
                                long messageIdx = cursor.getLong(columnIdx);
                                MediaAttachment mediaAttachment;
                                if (cursor.isNull(columnMedia1Id) && cursor.isNull(columnMedia1Type) && cursor.isNull(columnMedia1Name) && cursor.isNull(columnMedia1Size)) {
                                    mediaAttachment = null;
                                } else {
                                    // Media arguments are passed in constructor order, with the
                                    // size read via getLong.
                                    mediaAttachment = new MediaAttachment(cursor.isNull(columnMedia1Id) ? null : cursor.getString(columnMedia1Id), cursor.isNull(columnMedia1Type) ? null : cursor.getString(columnMedia1Type), cursor.isNull(columnMedia1Name) ? null : cursor.getString(columnMedia1Name), cursor.getLong(columnMedia1Size));
                                }
                                LinkEntity linkEntity;
                                if (cursor.isNull(columnLinkUrl) && cursor.isNull(columnLinkReport)) {
                                    linkEntity = null;
                                } else {
                                    linkEntity = new LinkEntity(cursor.isNull(columnLinkUrl) ? null : cursor.getString(columnLinkUrl));
                                    // Any nonzero report integer becomes true.
                                    linkEntity.report = cursor.getInt(columnLinkReport) != 0;
                                }
                                LocationPayload locationPayload;
                                if (cursor.isNull(columnLocationLat) && cursor.isNull(columnLocationLng)) {
                                    locationPayload = null;
                                } else {
                                    locationPayload = new LocationPayload(cursor.getDouble(columnLocationLat), cursor.getDouble(columnLocationLng));
                                }
                                FilesPayload filesPayload;
                                // The files payload is created only when files_files is non-null.
                                if (!cursor.isNull(columnFilesFiles)) {
                                    filesPayload = new FilesPayload();
                                    filesPayload.files = cursor.isNull(columnFilesFiles) ? null : cursor.getString(columnFilesFiles);
                                } else {
                                    filesPayload = null;
                                }
                                message = new Message2(messageId, messageDialogId, messageUserId, messageDate, messageIdx);
                                message.setText(cursor.isNull(columnText) ? null : cursor.getString(columnText));
                                message.title = cursor.isNull(columnTitle) ? null : cursor.getString(columnTitle);
                                message.description = cursor.isNull(columnDescription) ? null : cursor.getString(columnDescription);
                                message.media = mediaAttachment;
                                message.link = linkEntity;
                                message.location = locationPayload;
                                message.files = filesPayload;
                            }
                            // Uses the shared participant list for this user, or a fresh empty
                            // list for a null id.
                            ArrayList<Participant2> participants = null;
                            if (!cursor.isNull(columnUserId)) {
                                participants = participantsByUser.getOrDefault(cursor.getString(columnUserId), null);
                            }
                            if (participants == null) {
                                participants = new ArrayList<>();
                            }
                            MessageItem messageItem = new MessageItem();
                            messageItem.message = message;
                            messageItem.participants = participants;
                            items.add(messageItem);
                        }
                        // Reached only after all rows are mapped; an exception earlier leaves the
                        // transaction unmarked.
                        database.setTransactionSuccessful();
                        return items;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Adds one Participant2 to the map's list for each UserEntity row whose id is a key of the map.
     * Keys with no matching user keep their empty list. An empty key set returns at once, so no
     * query is built.
     */
    public final void fillUsers(ArrayMap<String, ArrayList<Participant2>> map) {
        // The key set is a view of the map, and its iteration order decides which placeholder each
        // id binds to.
        Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // Example: with map.size() = 2500 the loop passes batches of 999, 999 and then 502 entries to
        // fillUsers. The leftover batch is sent after the loop only when count is above zero.
        if (map.size() > 999) {
            // Too many keys for one query: load the users in batches of 999
            ArrayMap<String, ArrayList<Participant2>> batch = new ArrayMap<>(999);
            // total is the key count before batching; the loop reads map but never changes it.
            int total = map.size();
            int index = 0;
            int count = 0;
            while (index < total) {
                // Copies entries by position with keyAt and valueAt, so the batch holds the same
                // list objects as map and filling the batch fills map too.
                batch.put(map.keyAt(index), map.valueAt(index));
                index++;
                count++;
                // At 999 entries the batch is sent and replaced by a new map. The recursive call
                // therefore never sees more than 999 keys and takes the single-query path.
                if (count == 999) {
                    fillUsers(batch);
                    batch = new ArrayMap<>(999);
                    count = 0;
                }
            }
            if (count > 0) {
                fillUsers(batch);
            }
            // Returns so the full map is not also queried in one statement.
            return;
        }
        // The column order in this SELECT fixes the positions read below: id 0, name 1, avatar_url
        // 2, initials 3, is_online 4, is_me 5, is_bot 6, short_name 7. Reordering it would shift
        // every positional read.
        StringBuilder newStringBuilder = new StringBuilder("SELECT `id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name` FROM `UserEntity` WHERE `id` IN (");
        int size = keySet.size();
        // Appends one placeholder per key, separated by commas; with 3 keys the text ends in IN
        // (?,?,?).
        StringUtil.appendPlaceholders(newStringBuilder, size);
        String sql = newStringBuilder.append(")").toString();
        // The argument count equals the key count, matching the placeholders just appended.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, size + 0);
        Iterator<String> iterator = keySet.iterator();
        // SQL arguments are 1-based, so binding starts at 1 and advances once per key.
        int argIndex = 1;
        while (iterator.hasNext()) {
            String key = iterator.next();
            // A null key binds NULL. IN never matches a NULL value, so such a key keeps an empty
            // list.
            if (key == null) {
                query.bindNull(argIndex);
            } else {
                query.bindString(argIndex, key);
            }
            argIndex++;
        }
        // When called from a DAO callable, this query runs inside that callable's open
        // transaction.
        Cursor cursor = DBUtil.query(this.database, query, false);
        try {
            // getColumnIndex returns -1 when id is absent. The method then returns early with
            // every list left empty, and the finally still closes the cursor.
            int columnIndex = CursorUtil.getColumnIndex(cursor, "id");
            if (columnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Rows with a null id are skipped; other rows are matched back to the map, and an
                // id with no key is ignored.
                if (!cursor.isNull(columnIndex)) {
                    ArrayList<Participant2> participants = map.getOrDefault(cursor.getString(columnIndex), null);
                    if (participants != null) {
                        // The constructor takes id, name and the three flags, each flag true for
                        // any nonzero integer. Picture, initials and short name are set afterwards
                        // and stay null for null columns.
                        Participant2 participant = new Participant2(cursor.isNull(0) ? null : cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1), cursor.getInt(4) != 0, cursor.getInt(5) != 0, cursor.getInt(6) != 0);
                        participant.pictureUrl = cursor.isNull(2) ? null : cursor.getString(2);
                        participant.initial = cursor.isNull(3) ? null : cursor.getString(3);
                        participant.shortName = cursor.isNull(7) ? null : cursor.getString(7);
                        // Appends to the list shared with the caller's map, so the caller sees the
                        // participant through its own map value.
                        participants.add(participant);
                    }
                }
            }
        } finally {
            // Closes the cursor on every exit, including the early return when the id column is
            // missing.
            cursor.close();
        }
    }
}
