package app.core;

import com.talvolia.datamodel.BWSchedule;

/**
 * Callback listener for schedule event,
 */
public interface ScheduleListener2 {
    /**
     * called with a schedule,
     *
     * @param schedule the schedule object,
     */
    void onSchedule(BWSchedule schedule);
}
