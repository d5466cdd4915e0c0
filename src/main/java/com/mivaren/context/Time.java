/*
 * Holds an hour and minute pair, given directly or parsed from colon-separated text, and formats
 * it back as zero-padded HH:MM. equals and hashCode both use the two fields.
 */
package com.mivaren.context;

import java.util.Locale;

public class Time {
    private static final String TAG = "Time";

    private int hour;
    private int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public Time(String time) {
        // Starts at 00:00, so rejected input leaves midnight. Only text of length 4 or 5 is split
        // on ':'. For example, "7:05" gives 7 and 5, and "12:3" gives 12 and 3. Non-digit parts
        // make parseInt throw NumberFormatException. Values are not range-checked, so "99:99" is
        // accepted.
        hour = minute = 0;

        if (time.length() == 4 || time.length() == 5) {
            String[] parts = time.split(":");
            if (parts.length == 2) {
                hour = Integer.parseInt(parts[0]);
                minute = Integer.parseInt(parts[1]);
            } else {
                Diag.w(TAG, "Failed to split defaulting to 00:00");
            }
        } else {
            String warning = "Unexpected length of " + time.length() + " defaulting to 00:00";
            Diag.w(TAG, warning);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean bool;
        if (this == o) {
            bool = true;
        }
        else if (o == null || getClass() != o.getClass()) {
            bool = false;
        }
        else {
            Time time = (Time)o;
            bool = hour == time.hour && minute == time.minute;
        }
        return bool;
    }

    @Override
    public int hashCode() {
        // Example: 7:05 hashes to 7 * 31 + 5 = 222.
        return hour * 31 + minute;
    }

    public int Hour() {
        return hour;
    }

    public int Minute() {
        return minute;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII; hour 7 and minute 5 format as "07:05".
        return String.format(Locale.US, "%1$02d:%2$02d", hour, minute);
    }
}
