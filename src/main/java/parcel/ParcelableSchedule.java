/*
 * Carries a BWSchedule in OrgParcelWrapper's class-name-plus-JSON format and exposes it typed as
 * schedule.
 */
package parcel;

import android.os.Parcel;

import com.talvolia.datamodel.BWSchedule;

/** A work-hours schedule as an argument or extra; schedule and value are the same object. */
public final class ParcelableSchedule extends OrgParcelWrapper {
    public final BWSchedule schedule;

    public ParcelableSchedule(BWSchedule schedule) {
        super(schedule);
        this.schedule = schedule;
    }

    private ParcelableSchedule(Parcel in) {
        super(in);
        // The superclass has just rebuilt value from JSON, so schedule is that new copy, not the
        // sender's object, and null when nothing was written.
        this.schedule = (BWSchedule) value;
    }

    public static final Creator<ParcelableSchedule> CREATOR = new Creator<ParcelableSchedule>() {
        @Override
        public ParcelableSchedule createFromParcel(Parcel in) {
            return new ParcelableSchedule(in);
        }

        @Override
        public ParcelableSchedule[] newArray(int size) {
            return new ParcelableSchedule[size];
        }
    };
}
