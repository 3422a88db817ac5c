package models;

import statistics.SegmentStats;

/**
 * One speed reading in km/h, its time and the kind of segment it was taken in.
 */
public class SpeedEvent {
    private final float speed;
    private final long time;
    private final SegmentStats.SegmentType segmentType;

    public SpeedEvent(float speed, long time, SegmentStats.SegmentType segmentType) {
        this.speed = speed;
        this.time = time;
        this.segmentType = segmentType;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public SegmentStats.SegmentType getSegmentType() {
        return segmentType;
    }
}
