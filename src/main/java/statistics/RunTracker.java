/*
 * Times one run at a time. start() resets the per-run values and posts a one-second tick on the
 * main looper that reports the elapsed time. While the owner feeds samples, addSpeed and
 * addAltitudeChange add up speed, distance and vertical change. finish(sessionId) or cancel() then
 * removes the tick. finish appends a numbered record to results and updates the score and the best
 * speed, while cancel keeps nothing. The results list and bestValue outlive start() and clear(),
 * so they gather every finished run of this tracker.
 */
package statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.model.FastRideRecord;
import callbacks.AutoStartListener;
import callbacks.SegmentListener;
import callbacks.SegmentStateListener;
import callbacks.SpeedValueListener;
import callbacks.TimeListener;

/**
 * Times a fast ride (run): top and average speed (km/h), distance from the speeds, altitude lost
 * and gained, and its duration, ticking once a second. A finished run becomes a FastRideRecord
 * of the session and its top speed the score; -9999 means no score.
 */
public class RunTracker {
    /**
     * score holds this until finish() rounds a top speed, and gets it again from clear().
     */
    public static final int NO_SCORE = -9999;
    /** km/h below which a running run counts as idle. */
    private static final float IDLE_SPEED = 1f;

    private final AutoStartListener autoStartListener;
    private final TimeListener timeListener;
    private final SpeedValueListener speedValueListener;
    private final SegmentStateListener segmentStateListener;
    private final SegmentListener segmentListener;
    /**
     * Bound to the main looper, so tick always runs on the main thread; stopRun must remove
     * callbacks from this same handler to stop it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each record's number is its position plus one, so the first finished run is 1; nothing in
     * this class empties the list.
     */
    private final List<FastRideRecord> results = new ArrayList<>();

    private boolean running;
    private boolean ready;
    private long startTime;
    private long duration;
    /**
     * Starts at startTime, so the first speed sample covers the whole time since the run began.
     */
    private long lastSpeedTime;
    private float topSpeed;
    private float speed;
    private float speedSum;
    private int speedCount;
    private float distance;
    private float descent;
    private float ascent;
    /**
     * Highest top speed of all finished runs; neither start() nor clear() resets it.
     */
    private float bestValue;
    private int score = NO_SCORE;

    /**
     * Reposts itself every 1000 ms, so the first time report arrives one second after start() and
     * reports continue until stopRun removes the callback.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeListener.onTimeChanged(getDuration());
            handler.postDelayed(this, 1000);
        }
    };

    public RunTracker(Context context, AutoStartListener autoStartListener, TimeListener timeListener,
                      SpeedValueListener speedValueListener, SegmentStateListener segmentStateListener,
                      SegmentListener segmentListener) {
        this.autoStartListener = autoStartListener;
        this.timeListener = timeListener;
        this.speedValueListener = speedValueListener;
        this.segmentStateListener = segmentStateListener;
        this.segmentListener = segmentListener;
    }

    public void start() {
        // A second start while running would restart the clock and post tick twice, so it is
        // ignored.
        if (running) {
            return;
        }
        clear();
        running = true;
        // ready is dropped here without onAutoStartCancelled, unlike in cancel().
        ready = false;
        startTime = System.currentTimeMillis();
        lastSpeedTime = startTime;
        topSpeed = speedSum = distance = speed = 0;
        speedCount = 0;
        segmentStateListener.onSegmentStarted();
        handler.postDelayed(tick, 1000);
    }

    public void addSpeed(float kmh) {
        long now = System.currentTimeMillis();
        // km/h over 3.6 gives m/s, times the seconds since the previous sample; e.g. 36 km/h
        // arriving 2000 ms later adds 10 m/s × 2 s = 20 m. The new speed is applied to the whole
        // interval.
        distance += kmh / 3.6f * (now - lastSpeedTime) / 1000f;
        lastSpeedTime = now;
        speed = kmh;
        topSpeed = Math.max(topSpeed, kmh);
        speedSum += kmh;
        speedCount++;
        speedValueListener.onSpeedValue(kmh);
        // Fires on every sample under 1 km/h, not once per idle spell, and also when no run is
        // active.
        if (kmh < IDLE_SPEED) {
            autoStartListener.onRunIdle();
        }
    }

    public void addAltitudeChange(float diff) {
        if (diff < 0) {
            // Descent is kept positive: a diff of -3 adds 3. A zero diff goes to ascent and adds
            // nothing.
            descent -= diff;
        } else {
            ascent += diff;
        }
    }

    /** Ends the run and keeps it as a result of the given session. */
    public void finish(long sessionId) {
        if (!running) {
            return;
        }
        stopRun();
        // Plain mean of the samples, not weighted by time; with no samples it is 0 rather than a
        // float 0/0 NaN.
        float avg = speedCount > 0 ? speedSum / speedCount : 0;
        results.add(new FastRideRecord(sessionId, results.size() + 1, duration, distance, topSpeed, avg));
        // Rounded to the nearest km/h, e.g. a top of 47.6 gives a score of 48.
        score = Math.round(topSpeed);
        bestValue = Math.max(bestValue, topSpeed);
        segmentStateListener.onSegmentEnded();
    }

    /** Drops a running run without a result. */
    public void cancel() {
        // The two checks are independent: a pending auto-start is cancelled and reported even when
        // no run is active.
        if (running) {
            stopRun();
            segmentStateListener.onSegmentEnded();
        }
        if (ready) {
            ready = false;
            autoStartListener.onAutoStartCancelled();
        }
    }

    /** Clears the shown result of the last run. */
    public void clear() {
        score = NO_SCORE;
        duration = 0;
        descent = ascent = 0;
    }

    private void stopRun() {
        running = false;
        // Freezes the duration so getDuration stops following the clock.
        duration = System.currentTimeMillis() - startTime;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public List<FastRideRecord> getResults() {
        return results;
    }

    public int getScore() {
        return score;
    }

    /** {distance (m), current speed (km/h, 0 once the run ended)} of the run. */
    public float[] getValues() {
        return new float[]{distance, running ? speed : 0};
    }

    public float getBestValue() {
        // Includes the active run's top so far, e.g. best 40 and current top 45 give 45.
        return running ? Math.max(bestValue, topSpeed) : bestValue;
    }

    public long getDuration() {
        // Live while running, otherwise the frozen value, which clear() sets to 0.
        return running ? System.currentTimeMillis() - startTime : duration;
    }
}
