package app.model;

import app.types.ItemType;

/**
 * Last values from time tracking sensors
 */
public class TimingSensorData extends SensorRecord {

    // Variables
    private long duration = 0;
    private long firstTimestamp = 0;
    private long lastTimestamp = 0;
    private long pauseDuration = 0;
    /**
     * Sample and lap counts also default to 0.
     */
    private int sampleCount;
    private int lapCount;

    // Constructors

    /** New settings object with with sensor enum and type */
    public TimingSensorData(int sensorType, ItemType sensor) {

        super(sensorType, sensor);
    }

    // Getters

    /** Duration */
    public long getDuration() {
        return this.duration;
    }

    /** Number of samples collected */
    public int getSampleCount() {
        return this.sampleCount;
    }

    /** Pause duration */
    public long getPauseDuration() {
        return this.pauseDuration;
    }

    /** Lap count */
    public int getLapCount() {
        return this.lapCount;
    }

    /** Last timestamp */
    public long getLastTimestamp() {
        return this.lastTimestamp;
    }

    /** First timestamp */
    public long getFirstTimestamp() {
        return this.firstTimestamp;
    }


    // Setters

    /** Duration */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Number of samples collected */
    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /** Pause duration */
    public void setPauseDuration(long duration) {
        this.pauseDuration = duration;
    }

    /** Lap count */
    public void setLapCount(int count) {
        this.lapCount = count;
    }

    /** Last timestamp */
    public void setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
    }

    /** First timestamp */
    public void setFirstTimestamp(long timestamp) {
        this.firstTimestamp = timestamp;
    }
}
