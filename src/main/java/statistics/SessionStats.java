package statistics;

import android.content.Context;

import models.AltitudePoint;

/**
 * Distances and times of a session. Time without a new track point is a stop: a stop of
 * STOP_MIN_MS or more counts as stopped time (as in SessionCalculator), and one of AUTO_PAUSE_MS
 * or more as pause time. The time between two points is uphill time when the second is higher,
 * otherwise downhill time; such a stop or a pause between them counts as neither.
 */
public class SessionStats {
    private static final long STOP_MIN_MS = 15000L;
    private static final long AUTO_PAUSE_MS = 5 * 60 * 1000L;

    private AltitudePoint lastPoint;
    private long lastPointTime;
    private long ascentTime;
    private long descentTime;
    private double distance;
    private double ascentDistance;
    private long elapsedTime;
    private long idleOffset;
    private long idleStreak;
    private long stoppedTime;
    private long pauseTime;

    public SessionStats(Context context) {
    }

    /**
     * Adds a track point taken at the given time; distance uphill from the previous point counts
     * as ascent distance.
     */
    public void addPoint(AltitudePoint point, long time) {
        long stepTime = time - lastPointTime - (idleStreak >= STOP_MIN_MS ? idleStreak : 0);
        if (lastPoint != null && point.getAltitude() > lastPoint.getAltitude()) {
            ascentDistance += point.getDistance() - lastPoint.getDistance();
            ascentTime += stepTime;
        } else if (lastPoint != null) {
            descentTime += stepTime;
        }
        distance = point.getDistance();
        lastPoint = point;
        lastPointTime = time;
        endStop();
    }

    /** A pause that the user ended: the time to the next point leaves it out. */
    public void addPause(long pauseTime) {
        lastPointTime += pauseTime;
    }

    public void addIdleTime(long idleTime) {
        idleStreak += idleTime;
    }

    private void endStop() {
        if (idleStreak >= AUTO_PAUSE_MS) {
            pauseTime += idleStreak;
        } else if (idleStreak >= STOP_MIN_MS) {
            stoppedTime += idleStreak;
        }
        idleStreak = 0;
    }

    public double getDistance() {
        return distance;
    }

    public double getAscentDistance() {
        return ascentDistance;
    }

    public long getAscentTime() {
        return ascentTime;
    }

    public long getDescentTime() {
        return descentTime;
    }

    public long getPauseTime() {
        return pauseTime + (idleStreak >= AUTO_PAUSE_MS ? idleStreak : 0);
    }

    public long getStoppedTime() {
        return stoppedTime + (idleStreak >= STOP_MIN_MS && idleStreak < AUTO_PAUSE_MS ? idleStreak : 0);
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getIdleOffset() {
        return idleOffset;
    }

    public void setIdleOffset(long idleOffset) {
        this.idleOffset = idleOffset;
    }
}
