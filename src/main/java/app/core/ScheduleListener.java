/*
 * Callback that receives a BWSchedule once it has been obtained.
 */
package app.core;

import com.talvolia.datamodel.BWSchedule;

public interface ScheduleListener {
    void onScheduleReceived(BWSchedule schedule);
}
