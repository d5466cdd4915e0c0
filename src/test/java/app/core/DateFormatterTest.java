package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day and year rules behind the chat rows' date labels (time today, date this year, with year before). */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void daysAreCalendarDaysNotSpansOfHours() {
        assertTrue(DateFormatter.isSameDay(at(2024, Calendar.MARCH, 5, 0, 1), at(2024, Calendar.MARCH, 5, 23, 59)));
        // Two minutes apart across midnight are two days.
        assertFalse(DateFormatter.isSameDay(at(2024, Calendar.MARCH, 5, 23, 59), at(2024, Calendar.MARCH, 6, 0, 1)));
        // The same day of another year is another day.
        assertFalse(DateFormatter.isSameDay(at(2023, Calendar.MARCH, 5, 12, 0), at(2024, Calendar.MARCH, 4, 12, 0)));
        assertFalse(DateFormatter.isSameDay(null, new Date()));
    }

    @Test
    public void onlyDatesOfThisYearCountAsCurrent() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertTrue(DateFormatter.isCurrentYear(new Date()));
        assertFalse(DateFormatter.isCurrentYear(lastYear.getTime()));
    }
}
