/*
 * Carries one summary of tracked data: distance, average and max speed, a GeoCoordinate, start and
 * end times and a duration. All of it is fixed at construction and exposed through getters only.
 */
package app.model;

import app.core.GeoCoordinate;

/**
 * Class for returning data summary of tracking data.
 */
public class ActivityStats {

    // Variables

    private float distance;
    private float averageSpeed;
    private float maxSpeed;
    private GeoCoordinate sport;
    private long startTime;
    private long endTime;
    private long duration;

    // Constructors

    /** New activity stats with data */
    public ActivityStats(float distance, float averageSpeed, float maxSpeed, GeoCoordinate sport, long startTime, long endTime, long duration) {
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.sport = sport;
        this.startTime = startTime;
        this.endTime = endTime;
        // The duration is stored as passed and is not derived from endTime minus startTime, so
        // nothing here checks that the three values agree.
        this.duration = duration;
    }

    // Getters

    public float getDistance() {
        return distance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public GeoCoordinate getSport() {
        return sport;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() { return startTime; }

}
