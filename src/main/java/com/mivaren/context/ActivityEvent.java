/*
 * Pairs an Activity with an int code saying what happened to it: started, stopped, updated,
 * removed or finalized. Equality and hashing combine the code with the activity's own equals and
 * hashCode, and toString prints the code by name.
 */
package com.mivaren.context;

public class ActivityEvent
{
    /**
     * Event codes; any other value passed to the constructor is stored unchanged and prints as an
     * empty string from TypeStr.
     */
    public static final int ACTIVITY_STARTED = 0;
    public static final int ACTIVITY_STOPPED = 1;
    public static final int ACTIVITY_UPDATED = 2;
    public static final int ACTIVITY_REMOVED = 3;
    public static final int ACTIVITY_FINALIZED = 4;

    private Activity        activity;
    private int             type;

    //=============== Interface Implementation =============

    public boolean          equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityEvent)) return false;

        ActivityEvent that = (ActivityEvent) o;

        if (type != that.type) return false;
        // Delegates to Activity.equals, so two events match only when every activity field, points
        // included, also matches.
        return activity.equals(that.activity);
    }

    public int              hashCode() {
        int result = type;
        // Uses the same multiply-by-31 scheme as Activity.hashCode, so equal events get equal
        // hashes.
        result = 31 * result + activity.hashCode();
        return result;
    }

    public String           toString() {
        return "ActivityEvent{" +
                "activity=" + activity.toString() +
                ", type=" + TypeStr() +
                '}';
    }

    //=============== Constructor & Destructor =============

    public              ActivityEvent(int type, Activity activity)
    {
        this.type = type;
        this.activity = activity;
    }

    //============== General Purpose Methods ===============

    public Activity         Activity()
    {
        return activity;
    }

    public int              Type()
    {
        return type;
    }

    public String           TypeStr()
    {
        switch (type) {
            case ACTIVITY_STARTED:
                return "ACTIVITY_STARTED";
            case ACTIVITY_STOPPED:
                return "ACTIVITY_STOPPED";
            case ACTIVITY_UPDATED:
                return "ACTIVITY_UPDATED";
            case ACTIVITY_REMOVED:
                return "ACTIVITY_REMOVED";
            case ACTIVITY_FINALIZED:
                return "ACTIVITY_FINALIZED";
        }
        return "";
    }
}
