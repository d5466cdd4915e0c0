package com.mivaren.context;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * ActivityManager provides usage of drive (trip) collection capabilities
 *
 * Supports the following capabilities:<br/>
 * - Enumerate the user's trip history<br/>
 * - Respond to telematics events generated<br/>
 * - Respond to trip start/stop events<br/>
 * - Create and manage manual trips<br/>
 * - Associate a label with the generated trips<br/>
 * @see Drive
 * @see ActivityListener
 * @see QueryHandler
 * @see TelematicsEvent
 */
public class ActivityManager {

    /**
     * Gets a list of manually started trips that are active<br/>
     * This does not return trips that are started automatically.<br/>
     * A manual trip will be active until the user calls {@link #StopManualTrip} <br/>
     * @return An ArrayList of active Drives started manually<br/>
     * @see #StartManualTrip
     * @ingroup Activity
     */
    static public ArrayList<Drive> ActiveManualDrives()
    {
        // The cast checks only that the result is an ArrayList. Element types go unchecked, so an
        // engine list of another type fails later, where the caller reads an element.
        return (ArrayList<Drive>) EngineManager.CkDoObject(new EngineManager.ObjectEngOp() {
            @Override
            public Object Do(ContextEngine engine)
            {
                return engine.QueryActiveManualTrips();
            }
        });
    }

    /**
     * Gets the current {@link com.mivaren.context.ActivityRate} used in detecting trips<br/>
     * @return The ActivityRate of the tracking<br/>
     * @see #SetActivityRate
     * @see ActivityRate
     * @ingroup Activity
     */
    static public ActivityRate GetActivityRate()
    {
        int rt = EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override
            public int Do(ContextEngine engine)
            {
                return engine.GetActivityRate();
            }
        });
        // This mapping must mirror SetActivityRate, which sends rate.ordinal(). A set/get round
        // trip only holds while ActivityRate declares LOW, MEDIUM, HIGH as ordinals 0, 1, 2.
        switch (rt) {
            // The default shares the LOW branch, so any engine value other than 1 or 2 reads as
            // LOW. That includes negative or larger values.
            default:
            case 0:
                return com.mivaren.context.ActivityRate.LOW;

            case 1:
                return com.mivaren.context.ActivityRate.MEDIUM;

            case 2:
                return com.mivaren.context.ActivityRate.HIGH;
        }
    }

    // Drives
    /**
     * Queries for the drives (trips) taken in a date range<br/>
     * @param start The start of the drive window<br/>
     * @param end The end of the drive window<br/>
     * @param hndlr This object will receive a list of {@link Drive} when the query is complete<br/>
     * @see QueryHandler
     * @see Drive
     * @ingroup Activity
     */
    static public void GetDrives(Date start, Date end, QueryHandler<ArrayList<Drive>> hndlr)
    {
        // Integer.MAX_VALUE is the largest value the int limit can take, so this overload asks for
        // every drive in the window.
        GetDrives(start, end, Integer.MAX_VALUE, hndlr);
    }

    /**
     * Sets a custom delay for uploading trips
     *
     * @param delay Value in seconds<br/>
     *
     * @see #InitialTripUploadDelay
     */
    static public void InitialTripUploadDelay(final int delay)
    {
        // The delay is in seconds and is passed on as given. This method does not range-check it,
        // so zero or negative values reach the engine unchanged.
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                engine.InitialTripUploadDelay(delay);
            }
        });
    }

    /**
     * Registers the {@link ActivityListener} class as the active trip listener<br/>
     * To unregister the listener call {@link #UnregisterDriveListener}
     * @param listener The ActivityListener for the active trip<br/>
     * @see #UnregisterDriveListener
     * @see ActivityListener
     * @ingroup Activity
     */
    static public void RegisterDriveListener(ActivityListener listener)
    {
        // A null listener is rejected here with IllegalArgumentException and never reaches
        // EngineManager. Every register and unregister method below follows the same rule.
        if (listener != null)
        {
            EngineManager.RegisterActivityListener(34, listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * RegisterTelematicsAlarmListener registers the {@link TelematicsAlarmListener} class as the active event listener<br/>
     * To unregister the listener call {@link #UnregisterTelematicsAlarmListener}
     * @param listener The TelematicsAlarmListener for the current alarm<br/>
     * @see #UnregisterTelematicsAlarmListener
     * @see TelematicsAlarmListener
     */
    static public void RegisterTelematicsAlarmListener(TelematicsAlarmListener listener)
    {
        if (listener != null)
        {
            EngineManager.RegisterTelematicsAlarmListener(listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * RegisterTelematicsEventListener registers the {@link TelematicsEventListener} class as the active event listener<br/>
     * To unregister the listener call {@link #UnregisterTelematicsEventListener}
     * @param listener The TelematicListener for the current drive<br/>
     * @see #UnregisterTelematicsEventListener
     * @see TelematicsEventListener
     * @ingroup Activity
     */
    static public void RegisterTelematicsEventListener(TelematicsEventListener listener)
    {
        if (listener != null)
        {
            EngineManager.RegisterTelematicsEventListener(listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * Activates a new manually started trip<br/>
     * The trip will continue to be tracked until {@link #StopManualTrip} is called<br/>
     *
     * @return UUID of started trip or {@code null} if no trip was started
     *
     * @see #StopManualTrip
     *
     * @ingroup Activity
     */
    static public UUID StartManualTrip()
    {
        // The engine reports "no trip started" as a null id, which is returned as null rather than
        // parsed.
        String tripId = EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override
            public String Do(ContextEngine engine) {
                return engine.StartManualTrip();
            }
        });
        if (tripId == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID, so the
        // engine id must be in UUID form.
        return UUID.fromString(tripId);
    }

    /**
     * Activates a new manual trip in single manual trip mode
     *
     * See also {@link #StartManualTrip}, but for single manual trip only mode.
     *
     * @return UUID of started trip or {@code null} if no trip was started
     */
    static public UUID StartSingleManualTrip() {

        // This stays null unless the engine returns an id. The null and parse behaviour matches
        // StartManualTrip.
        UUID id = null;

        String tripId = EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override
            public String Do(ContextEngine engine) {
                return engine.StartSingleManualTrip();
            }
        });

        if (tripId != null) {
            id = UUID.fromString(tripId);
        }

        return id;
    }

    /**
     * Sets a custom delay for uploading trip updates after the trip is started<br/>
     *
     * @param delay Value in seconds<br/>
     *
     * @see #TripUpdateUploadDelay
     *
     * @ingroup Activity
     */
    static public void TripUpdateUploadDelay(final int delay)
    {
        // The delay is in seconds and is passed on without a range check.
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.TripUpdateUploadDelay(delay);
            }
        });
    }

    /**
     * UnregisterDriveListener unregisters the {@link ActivityListener} class as the active trip listener<br/>
     *
     * @param listener The ActivityListener for the active trip<br/>
     *
     * @see #RegisterDriveListener
     * @see ActivityListener
     *
     * @ingroup Activity
     */
    static public void UnregisterDriveListener(ActivityListener listener)
    {
        if (listener != null)
        {
            EngineManager.UnregisterActivityListener(listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * UnregisterTelematicsAlarmListener unregisters the {@link TelematicsAlarmListener} class as the active event listener<br/>
     *
     * @param listener The TelematicAlarmListener for the current alarm<br/>
     *
     * @see #RegisterTelematicsAlarmListener
     * @see TelematicsAlarmListener
     */
    static public void UnregisterTelematicsAlarmListener(TelematicsAlarmListener listener)
    {
        if (listener != null)
        {
            EngineManager.UnregisterTelematicsAlarmListener(listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * UnregisterTelematicEventListener unregisters the {@link TelematicsEventListener} class as the active event listener<br/>
     *
     * @param listener The TelematicEventListener for the current drive<br/>
     *
     * @see #RegisterTelematicsEventListener
     * @see TelematicsEventListener
     *
     * @ingroup Activity
     */
    static public void UnregisterTelematicsEventListener(TelematicsEventListener listener)
    {
        if (listener != null)
        {
            EngineManager.UnregisterTelematicsEventListener(listener);
        }
        else {
            throw new IllegalArgumentException("Listener is null");
        }
    }

    /**
     * Queries at most limit drives between start and end. Both dates are read with getTime() only
     * when the engine op runs, so a null date throws NullPointerException there rather than here.
     */
    static public void GetDrives(final Date start, final Date end, final int limit, final QueryHandler<ArrayList<Drive>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // Dates go to the engine as epoch milliseconds. For example, one second after
                // 1970-01-01T00:00:00Z is 1000.
                engine.QueryTrips(start.getTime(), end.getTime(), limit, hndlr);
            }
        });
    }

    /**
     * Gets the current initial trip upload delay
     *
     * @see #InitialTripUploadDelay(int)
     */
    static public int InitialTripUploadDelay()
    {
        // This getter differs from the setter InitialTripUploadDelay(int) only by its parameter
        // list.
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override
            public int Do(ContextEngine engine)
            {
                return engine.InitialTripUploadDelay();
            }
        });
    }

    /**
     * Gets the current trip update upload delay
     *
     * @return Delay as specified in #TripUpdateUploadDelay or default value if not explicitly specified
     *
     * @see #TripUpdateUploadDelay
     *
     * @ingroup Activity
     */
    static public int TripUpdateUploadDelay()
    {
        return EngineManager.CkDoInt(new EngineManager.IntEngOp() {
            @Override
            public int Do(ContextEngine engine)
            {
                return engine.TripUpdateUploadDelay();
            }
        });
    }

    /**
     * Gets the label attached to trips<br/>
     * @return The activity label<br/>
     * @see #SetActivityLabel
     * @ingroup Activity
     */
    static public String GetActivityLabel()
    {
        return EngineManager.CkDoString(new EngineManager.StringEngOp() {
            @Override
            public String Do(ContextEngine engine)
            {
                return engine.GetActivityLabel();
            }
        });
    }

    // Drive
    /**
     * Retrieves the {@link Drive} identified<br/> If the drive referenced by {@code id} does not
     * exist then a callback to {@link QueryHandler#OnFail} is made with the value 0 and an error
     * string
     *
     * @param id The UUID of the drive
     * @param hndlr This object will receive an instance of {@link Drive} when the query is complete
     *
     * @see QueryHandler
     * @see Drive
     *
     * @ingroup Activity
     */
    static public void GetDrive(final UUID id, final QueryHandler<Drive> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // The engine answers with a list. This wrapper adapts it to the single-Drive
                // handler. id must be non-null because toString() is called on it when the op
                // runs.
                engine.QueryTrip(id.toString(), new QueryHandler<ArrayList<Drive>>() {
                    @Override
                    public void Result(ArrayList<Drive> result)
                    {
                        // An empty list becomes OnFail with code 0 and "no trip found". Otherwise
                        // only the first element is delivered and any others are dropped. A null
                        // list would throw NullPointerException here.
                        if (result.isEmpty()) {
                            hndlr.OnFail(0, "no trip found");
                        }
                        else {
                            hndlr.Result(result.get(0));
                        }
                    }

                    @Override
                    public void OnFail(int error, String what)
                    {
                        // Engine failures are forwarded with their own code and text, unchanged.
                        hndlr.OnFail(error, what);
                    }
                });
            }
        });
    }

    /**
     * GetTelematicsEvent reads a specific telematics event based on a valid event ID.<br/>
     * If no event is found a callback to {@link QueryHandler#OnFail} is made with the value 0<br/>
     * @param id The id of the telematics event<br/>
     * @param hndlr This object will receive an instance of {@link TelematicsEvent} when the query is complete<br/>
     * @see QueryHandler
     * @see TelematicsEvent
     */
    static public void GetTelematicsEvent(final long id, final QueryHandler<TelematicsEvent> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // Same list-to-single adaptation as GetDrive, keyed by the numeric event id.
                engine.GetTelematicsEvent(id, new QueryHandler<ArrayList<TelematicsEvent>>() {
                    @Override
                    public void Result(ArrayList<TelematicsEvent> result)
                    {
                        // An empty result becomes OnFail(0, "no event found"). With several
                        // results, only the first is delivered.
                        if (result.isEmpty()) {
                            hndlr.OnFail(0, "no event found");
                        }
                        else {
                            hndlr.Result(result.get(0));
                        }
                    }

                    @Override
                    public void OnFail(int error, String what)
                    {
                        hndlr.OnFail(error, what);
                    }
                });
            }
        });
    }

    /**
     * Retrieves the {@link DriveScore}s for the specified
     * {@link com.mivaren.context.Drive}<br/>
     *
     * @param id The UUID of the trip whose score is being
     * requested
     * @param hndlr This object will receive a list of {@link DriveScore} when the query
     * is complete.
     *
     * @ingroup Activity
     */
    static public void GetTripScore(final UUID id, final QueryHandler<ArrayList<DriveScore>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // The UUID is sent as its string form. id must be non-null when the op runs.
                engine.GetTripScore(id.toString(), hndlr);
            }
        });
    }

    /**
     * gets a collection of daily aggregates for trips per day
     * for the specified time window.
     *
     * @param start The start of the trip window<br/>
     * @param end The end of the trip window<br/>
     * @param hndlr This object will receive an instance of an array of {@link TripStateAggregate}<br/>
     * @ingroup Activity
     */
    static public void GetTripStateAggregate(final Date start, final Date end, final QueryHandler<ArrayList<TripStateAggregate>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // The window bounds are sent as epoch milliseconds. Both dates must be non-null
                // when the op runs.
                engine.GetTripStateAggregate(start.getTime(), end.getTime(), hndlr);
            }
        });
    }

    /**
     * Reads all telematics events for the specified trip<br/>
     *
     * @param hndlr On successful query returns a list of {@link TelematicsEvent}s
     * associated with the specified trip<br/>
     * @see QueryHandler
     * @see TelematicsEvent
     *
     * @ingroup Activity
     */
    static public void GetTripTelematicsEvents(final String tripId, final QueryHandler<ArrayList<TelematicsEvent>> hndlr)
    {
        EngineManager.CkQry(hndlr, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // Unlike the UUID-based methods, tripId is passed through as a raw string with no
                // format check here.
                engine.GetTripTelematicsEvents(tripId, hndlr);
            }
        });
    }

    /**
     * getTripTotalDistance returns a cumulative total of all trip distances.<br/>
     *
     * @param handler This object will receive an instance of {@link Double} into QueryHandler.Result<br/>
     *
     * @ingroup Activity
     */
    static public void GetTripTotalDistance(final QueryHandler<Double> handler) {
        // The handler goes straight to the engine, which delivers the Double total to it.
        EngineManager.CkQry(handler, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTripTotalDistance(handler);
            }
        });
    }

    /**
     * getTripWeeklyDistance returns a cumulative total of trip distances for the current week.<br/>
     *
     * @param handler This object will receive an instance of {@link Double} into QueryHandler.Result<br/>
     *
     * @ingroup Activity
     */
    static public void GetTripWeeklyDistance(final QueryHandler<Double> handler) {
        EngineManager.CkQry(handler, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.GetTripWeeklyDistance(handler);
            }
        });
    }

    /**
     * Sets the label for trips<br/>
     * @param label The label to attach to trips<br/>
     * @see #GetActivityLabel
     * @ingroup Activity
     */
    static public void SetActivityLabel(final String label)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                engine.SetActivityLabel(label);
            }
        });
    }

    /**
     * Sets the new ActivityRate to use for tracking<br/>
     * @param rate The new rate to use in tracking<br/>
     * @see #GetActivityRate
     * @see com.mivaren.context.ActivityRate
     * @ingroup Activity
     */
    static public void SetActivityRate(final com.mivaren.context.ActivityRate rate)
    {
        EngineManager.CkDo(new EngineManager.EngOp()
        {
            @Override
            public void Do(ContextEngine engine)
            {
                // The ordinal is the wire value that GetActivityRate maps back. Reordering the
                // ActivityRate constants changes what the engine receives.
                engine.SetActivityRate(rate.ordinal());
            }
        });
    }

    /**
     * Stops all trips that have been started manually<br/>
     * @see #StartManualTrip
     * @ingroup Activity
     */
    static public void StopAllManualTrips()
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                engine.StopAllManualTrips();
            }
        });
    }

    /**
     * Stops a trip that was started manually<br/>
     *
     * @param id The UUID of the trip<br/>
     *
     * @see #StartManualTrip
     *
     * @ingroup Activity
     */
    static public void StopManualTrip(final UUID id)
    {
        EngineManager.CkDo(new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine) {
                // The trip is identified by the UUID string form. id must be non-null when the op
                // runs.
                engine.StopManualTrip(id.toString());
            }
        });
    }

    /**
     * Tags a drive with the provided string<br/>
     *
     * @param id The UUID of the drive<br/>
     * @param context Context string to tag the drive<br/>
     * @param l The {@link CompletionListener} class to be notified upon completion of the operation
     * <br/>
     *
     * @ingroup Activity
     */
    static public void TagDrive(final UUID id, final String context, final com.mivaren.context.CompletionListener l)
    {
        // l is given to CkDispatch and also to the engine. The engine's TagTrip call is what
        // passes l on for completion.
        EngineManager.CkDispatch(l, new EngineManager.EngOp() {
            @Override
            public void Do(ContextEngine engine)
            {
                // The UUID is converted to its string form when the op runs, so id must be
                // non-null.
                engine.TagTrip(id.toString(), context, l);
            }
        });
    }
}
