package statistics;

import android.location.Location;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.core.GeoCoordinate;
import gps.NmeaLocation;
import models.AltitudePoint;
import models.SpeedEvent;
import models.TrackPoint;

/**
 * Records a session's route: a point for each fix that moved at least the minimum distance, with the
 * altitude and the distance travelled so far, and the speeds (km/h) heard since the previous point.
 * With the recording fix on, fixes that jump faster than MAX_JUMP_SPEED from the last point are
 * removed and counted.
 */
public class TrackRecorder {
    /** m/s; a fix implying a faster move from the last point is a GPS jump. */
    private static final float MAX_JUMP_SPEED = 50f;

    private final LinkedList<AltitudePoint> altitudePoints = new LinkedList<>();
    private final List<TrackPoint> recordedPoints = new ArrayList<>();
    private final LinkedList<GeoCoordinate> trackPoints = new LinkedList<>();
    private final List<SpeedEvent> pendingSpeeds = new ArrayList<>();
    private TrackPoint lastPoint;
    private float distance;
    private int removedPointsCount;
    private long startTime;
    private long pauseTime;
    private boolean fixEnabled;
    private long pendingTime;
    private long idleTime;
    private long lastFixTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setFixEnabled(boolean fixEnabled) {
        this.fixEnabled = fixEnabled;
    }

    /** With the recording fix on, points carry the GPS fix time. */
    public boolean usesFixTime() {
        return fixEnabled;
    }

    public void addPauseTime(long pauseTime) {
        this.pauseTime += pauseTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void addSpeedEvent(SpeedEvent event) {
        pendingSpeeds.add(event);
    }

    /**
     * Adds a point when the fix is at least minDistance metres from the last point (the first fix
     * always adds one). Returns whether a point was added; otherwise getIdleTime() is the time since
     * the previous fix and getPendingTime() when the stop began.
     */
    public boolean addLocation(NmeaLocation location, long timestamp, float altitude, float accuracy, float minDistance) {
        float step = 0;
        if (lastPoint != null) {
            float[] result = new float[1];
            Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(),
                    location.getLatitude(), location.getLongitude(), result);
            step = result[0];
            long dt = timestamp - lastPoint.getTime();
            if (fixEnabled && dt > 0 && step / (dt / 1000f) > MAX_JUMP_SPEED) {
                removedPointsCount++;
                return false;
            }
            if (step < minDistance) {
                idleTime = lastFixTime > 0 ? timestamp - lastFixTime : 0;
                lastFixTime = timestamp;
                if (pendingTime == 0) {
                    pendingTime = timestamp;
                }
                return false;
            }
        }

        float avg = 0;
        float max = 0;
        long maxTime = timestamp;
        for (SpeedEvent event : pendingSpeeds) {
            avg += event.getSpeed() / pendingSpeeds.size();
            if (event.getSpeed() > max) {
                max = event.getSpeed();
                maxTime = event.getTime();
            }
        }
        pendingSpeeds.clear();

        distance += step;
        // the recorder's start time is the session id (SkiService.startRecording)
        lastPoint = new TrackPoint(startTime, location.getLatitude(), location.getLongitude(), timestamp, altitude, avg, max, maxTime);
        lastFixTime = timestamp;
        idleTime = 0;
        altitudePoints.add(new AltitudePoint(altitude, distance));
        recordedPoints.add(lastPoint);
        trackPoints.add(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
        return true;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public long getPendingTime() {
        return pendingTime;
    }

    public void setPendingTime(long pendingTime) {
        this.pendingTime = pendingTime;
    }

    public int getRemovedPointsCount() {
        return removedPointsCount;
    }

    public LinkedList<AltitudePoint> getAltitudePoints() {
        return altitudePoints;
    }

    public List<TrackPoint> getRecordedPoints() {
        return recordedPoints;
    }

    public LinkedList<GeoCoordinate> getTrackPoints() {
        return trackPoints;
    }

    public void clear() {
        altitudePoints.clear();
        recordedPoints.clear();
        trackPoints.clear();
        pendingSpeeds.clear();
        lastPoint = null;
        distance = 0;
        removedPointsCount = 0;
        pauseTime = 0;
        pendingTime = 0;
        idleTime = 0;
        lastFixTime = 0;
    }
}
