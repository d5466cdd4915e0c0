/*
 * Checks that TimeFormatter reads 12-hour and 24-hour labels into "HH:mm", and accepts a
 * work-hours range only when its start is strictly earlier than its end.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The work-hours rules: labels in either clock form are read back and stored as "HH:mm". */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {
    @Test
    public void shownTimesAreStoredInTwentyFourHourForm() {
        assertEquals("14:05", TimeFormatter.normalizeTime("2:05 PM"));
        // 12 AM is hour 0, so 12:30 am becomes 00:30.
        assertEquals("00:30", TimeFormatter.normalizeTime("12:30 am"));
        assertEquals("07:00", TimeFormatter.normalizeTime("7:00"));
        assertNull(TimeFormatter.normalizeTime("25:00"));
        // A narrow no-break space before PM still parses, giving hour 14.
        assertEquals(Integer.valueOf(14), TimeFormatter.parse("2:05\u202fPM").get("hour"));
    }

    @Test
    public void workHoursMustStartBeforeTheyEnd() {
        assertTrue(TimeFormatter.isValidRange("9:00 AM", "17:30"));
        assertFalse(TimeFormatter.isValidRange("17:30", "09:00"));
        // Equal times fail because the start must be strictly before the end.
        assertFalse(TimeFormatter.isValidRange("09:00", "09:00"));
        assertFalse(TimeFormatter.isValidRange("", "09:00"));
    }
}
