package com.mivaren.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.mivaren.context.Diag;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Feeds one default sensor's samples to the native object at nativeHandle, with a watchdog on
 * watchdogHndlr that re-registers when samples stop. Once stopped it never restarts.
 */
class NativeSensorListener implements SensorEventListener
{
    private static final String LOG_AREA = "NativeSensorListener";
    private final Sensor sensor;
    private final long nativeHandle;
    private final SensorManager snsrMgr;
    private final int samplingPeriodUs;
    private volatile long lastSampleTs;
    private volatile long sampleCounter;
    private final Handler watchdogHndlr;
    private volatile int delayThreshold;
    // Watchdog thresholds in ms: the first sample is awaited with a high threshold
    // after a successful registration and a low one after a failed registration;
    // once the first sample arrives the threshold becomes MAX_DELAY_BETWEEN_SAMPLES
    private static final int HIGH_DELAY_FOR_FIRST_SAMPLE = 2000;
    private static final int LOW_DELAY_FOR_FIRST_SAMPLE = 250;
    /**
     * The three thresholds must stay distinct: onSensorChanged detects the first sample by the
     * threshold still equalling a first-sample value.
     */
    private static final int MAX_DELAY_BETWEEN_SAMPLES = 150;
    private volatile boolean done = false;
    private ReentrantLock lock = new ReentrantLock();
    private boolean mute = false;
    private long timeReference;

    public NativeSensorListener(int elementaryType, int ordinal, long nativeHandle,
                                Handler watchdogHndlr, SensorManager snsrMgr) {
        this.nativeHandle = nativeHandle;
        this.watchdogHndlr = watchdogHndlr;
        this.snsrMgr = snsrMgr;
        this.samplingPeriodUs = 50 * 100; // 5 ms sampling period
        // Initialize the counter of samples
        sampleCounter = 0;
        // Get the default sensor for the sensor type
        sensor = snsrMgr.getDefaultSensor(elementaryType);
        Diag.d(LOG_AREA, "Start Listening for " + nativeHandle);
        // With no default sensor nothing is registered and no watchdog is posted; done stays
        // false.
        if (sensor == null) {
            Diag.e(LOG_AREA, "Error: The default sensor for " + nativeHandle +
                    " of type " + elementaryType + " doesn't exist");
            return;
        }
        // Wall-clock minus time since boot, used to turn event timestamps into epoch ms.
        timeReference = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // We register the listener for the sensor
        Register();
        // Then we schedule the watchdog, which re-registers the listener
        // when samples stop arriving in time
        watchdogHndlr.postDelayed(onWatchdogExpiration, MAX_DELAY_BETWEEN_SAMPLES);
    }

    /**
     * Modifies event.values in place and returns the same array.
     */
    private float[] CorrectReferenceFrame(float[] values, int elementaryType) {
        // Negate the accelerometer axes
        if (elementaryType == Sensor.TYPE_ACCELEROMETER)
        {
            values[0] = -values[0];
            values[1] = -values[1];
            values[2] = -values[2];
        }
        return values;
    }

    /**
     * The watchdog calls this while already holding the lock; ReentrantLock lets it lock again.
     */
    private void Register() {
        // Take the lock to avoid race conditions between register and unregister
        lock.lock();
        // Reference a new expiration
        lastSampleTs = System.currentTimeMillis();
        // Unregistering the listener first to avoid multiple registrations at the
        // same time
        snsrMgr.unregisterListener(this);
        // And now register the listener to the callback with the expected sampling
        // period
        if (snsrMgr.registerListener(this, sensor, samplingPeriodUs)) {
            Diag.d(LOG_AREA, "Registered native listener " + nativeHandle);
            delayThreshold = HIGH_DELAY_FOR_FIRST_SAMPLE;
        } else {
            Diag.e(LOG_AREA, "Registration of sensor " + nativeHandle + " listener failed");
            // The sensor cannot be registered so retry the registration sooner
            delayThreshold = LOW_DELAY_FOR_FIRST_SAMPLE;
        }
        lock.unlock();
    }

    /**
     * Guarded by done, so repeated calls do nothing; no path sets done back to false.
     */
    public void StopListening() {
        lock.lock();
        if (!done) {
            Diag.d(LOG_AREA, "Stop listening for " + nativeHandle +
                            "(" + sampleCounter + " samples collected)");
            done = true;
            sampleCounter = 0;
            // Unregistering the listener from the manager
            snsrMgr.unregisterListener(this);
            // Stop the watchdog
            watchdogHndlr.removeCallbacks(onWatchdogExpiration);
        }
        lock.unlock();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int elementaryType = event.sensor.getType();
        int accuracy = event.accuracy;
        // Nanoseconds to ms plus the boot offset, e.g. 5,000,000,000 ns gives 5000 +
        // timeReference, comparable with System.currentTimeMillis in the watchdog.
        long timestamp = timeReference + event.timestamp / 1000000L;
        long tag = nativeHandle;
        // Correct the reference frame
        float values[] = CorrectReferenceFrame(event.values, elementaryType);

        // Now take the lock
        lock.lock();
        // Dropped samples leave lastSampleTs and sampleCounter unchanged.
        if (done || mute)
        {
            // Release the lock
            lock.unlock();
            // The listener is done or muted
            return;
        }
        // The listener is not done and not mute
        // Save the timestamp for the expiration
        lastSampleTs = timestamp;

        // check if this is the first sample
        if (delayThreshold == HIGH_DELAY_FOR_FIRST_SAMPLE ||
                delayThreshold == LOW_DELAY_FOR_FIRST_SAMPLE) {
            Diag.d(LOG_AREA, "Received first sample for " + nativeHandle);
            delayThreshold = MAX_DELAY_BETWEEN_SAMPLES;
        }
        boolean snsrDone;
        // Forward the sample to the native side, padding missing values with zeros
        switch (values.length) {
            case 1:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp, values[0],
                        0.0, 0.0,
                        0.0, 0.0,
                        0.0);
                break;
            case 2:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp,values[0],
                        values[1], 0.0,
                        0.0, 0.0,
                        0.0);
                break;
            case 3:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp,values[0],
                        values[1], values[2],
                        0.0, 0.0,
                        0.0);
                break;
            case 4:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp,values[0],
                        values[1], values[2],
                        values[3], 0.0,
                        0.0);
                break;
            case 5:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp,values[0],
                        values[1], values[2],
                        values[3], values[4],
                        0.0);
                break;
            case 6:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp,values[0],
                        values[1], values[2],
                        values[3], values[4],
                        values[5]);
                break;
            // An array with none or more than six values forwards six zeros.
            default:
                snsrDone = OnSample(tag, elementaryType, accuracy,
                        timestamp, event.timestamp, 0.0,
                        0.0, 0.0,
                        0.0, 0.0,
                        0.0);
                break;
        }

        // StopListening locks again on this thread; ReentrantLock allows it while the lock is held
        // here.
        if (!snsrDone) {
            // The listener is done. We stop listening for samples
            this.StopListening();
        }
        // Increment the counter of samples
        sampleCounter++;

        // Now release the lock
        lock.unlock();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Ticks every 150 ms until done. Delay is measured from the last sample or registration: with
     * the 2000 ms threshold a silent sensor is re-registered at the 2100 ms tick, with 250 ms at
     * the 300 ms tick.
     */
    private final Runnable onWatchdogExpiration = new Runnable()
    {
        // Re-posts before checking the delay, so ticking continues whether or not it re-registers.
        @Override
        public void run() {
            // lock the sensor
            lock.lock();
            // check if it's done
            if (done) {
                // release the lock
                lock.unlock();
                // We keep the listener removed
                return;
            }
            // Re-Post the watch dog to check later
            watchdogHndlr.postDelayed(onWatchdogExpiration, MAX_DELAY_BETWEEN_SAMPLES);
            // Get the current time
            long  reactivTs = System.currentTimeMillis();
            // and get the delay since the last sample
            long  delay = reactivTs - lastSampleTs;
            // check if the delay has been exceeded
            if (delay > delayThreshold) {
                // Diag log the event
                Diag.w(LOG_AREA, "Delay " + delay + " detected in snsr lstnr " +
                        nativeHandle + " ...Restarting");
                // The delay is exceeded so reregister again
                Register();
            }
            // release the lock
            lock.unlock();
        }
    };

    /**
     * Returning false means the native side wants no more samples, which stops this listener.
     */
    private native boolean OnSample(long tag, int elementaryType, int accuracy,
                                    long timestamp, long eventTimeStamp, double val1, double val2, double val3,
                                    double val4, double val5, double val6);
    public native boolean SameListener(long target);
    private native void FreeNative();

    public boolean Done() {
        return this.done;
    }

    /**
     * The native object is released only here, separately from StopListening.
     */
    public void Free() {
        FreeNative();
    }

    /**
     * Muted samples are dropped while the sensor stays registered.
     */
    public void Mute(boolean mute) {
        this.mute = mute;
    }
}
