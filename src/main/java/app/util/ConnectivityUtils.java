package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.Dialogs;
import app.db.ScheduleEntryColumns;

import com.talvolia.datamodel.BWScheduleEntry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Network checks before a call to the backend, the digest that turns a device or deep-link
 * identity into its password, the time-zone form of the trip columns, and (as the instance that
 * DatabaseService keeps) the rows of the scheduleEntry table: one row per schedule (orgId,
 * suggested) and day.
 */
public final class ConnectivityUtils {

    /**
     * True when the device has a connected network. When it has none and showError is set, the
     * network error dialog tells the user.
     */
    public static boolean isNetworkAvailable(Context context, boolean showError) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showError) {
            Dialogs.showNetworkError(context);
        }
        return connected;
    }

    /** The SHA-256 of the UTF-8 text, as 64 lower-case hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A time zone as its id (e.g. "Europe/Paris") for a TEXT column; null stays null. */
    public static String timeZoneToString(TimeZone timeZone) {
        return timeZone == null ? null : timeZone.getID();
    }

    /** The time zone of a stored id; null for a null column. */
    public static TimeZone parseTimeZone(String id) {
        return id == null ? null : TimeZone.getTimeZone(id);
    }

    /**
     * Writes one day of a schedule: updates the row of (orgId, suggested, day) or inserts it.
     * A null entry (a day the schedule does not hold) counts as saved.
     */
    public boolean saveEntry(SQLiteDatabase database, int orgId, boolean suggested, BWScheduleEntry entry) {
        if (entry == null) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("scheduleOrgId", orgId);
        values.put("scheduleSuggested", suggested ? 1 : 0);
        values.put("dayOfWeekId", entry.getDayOfWeekId());
        // A rejected time range leaves start and end null; the columns are NOT NULL.
        values.put("start", entry.getStart() == null ? "" : entry.getStart());
        values.put("end", entry.getEnd() == null ? "" : entry.getEnd());
        values.put("isActive", entry.isActive() ? 1 : 0);
        String where = "scheduleOrgId = ? AND scheduleSuggested = ? AND dayOfWeekId = ?";
        String[] args = {String.valueOf(orgId), String.valueOf(suggested ? 1 : 0), entry.getDayOfWeekId()};
        if (database.update("scheduleEntry", values, where, args) > 0) {
            return true;
        }
        return database.insert("scheduleEntry", null, values) != -1L;
    }

    /** The stored days of one schedule, in the order they were written; empty when none. */
    public ArrayList<BWScheduleEntry> getScheduleEntries(SQLiteDatabase database, int orgId, boolean suggested) {
        ArrayList<BWScheduleEntry> entries = new ArrayList<>();
        Cursor cursor = database.query("scheduleEntry", ScheduleEntryColumns.scheduleEntryColumns,
                "scheduleOrgId = ? AND scheduleSuggested = ?",
                new String[]{String.valueOf(orgId), String.valueOf(suggested ? 1 : 0)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                entries.add(new BWScheduleEntry(cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6) == 1));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    public ArrayList<BWScheduleEntry> getEntries(SQLiteDatabase database, int orgId, boolean suggested) {
        return getScheduleEntries(database, orgId, suggested);
    }
}
