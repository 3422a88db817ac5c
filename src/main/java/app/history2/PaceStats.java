package app.history2;

import java.util.ArrayList;

import app.model.ActivityStats;

/**
 * Speed profile of a track, fed point by point in time order: addTime with the time elapsed since
 * the first point (ms), then addActivity with the point's stats, whose max speed is the point's
 * speed and whose start time is its timestamp.
 */
public class PaceStats {

    private final ArrayList<ActivityStats> activities;
    private long elapsed;
    private long stepTime;
    private double weightedSpeed;
    private float maxSpeed;
    private long maxSpeedTime;

    /** Collects into the given list, or into a new one when it is null. */
    public PaceStats(ArrayList<ActivityStats> activities) {
        this.activities = activities != null ? activities : new ArrayList<ActivityStats>();
    }

    public void addTime(long elapsed) {
        stepTime = elapsed - this.elapsed;
        this.elapsed = elapsed;
    }

    public void addActivity(ActivityStats activity) {
        activities.add(activity);
        weightedSpeed += (double) activity.getMaxSpeed() * stepTime;
        if (activity.getMaxSpeed() > maxSpeed) {
            maxSpeed = activity.getMaxSpeed();
            maxSpeedTime = activity.getStartTime();
        }
    }

    /** Speed averaged over the elapsed time. */
    public double getAveragePace() {
        return elapsed > 0 ? weightedSpeed / elapsed : 0;
    }

    public int getSpeedSamples() {
        return activities.size();
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    /** Timestamp of the fastest point. */
    public long getMaxSpeedTime() {
        return maxSpeedTime;
    }
}
