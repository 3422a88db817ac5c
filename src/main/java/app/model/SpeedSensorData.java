package app.model;

import app.types.ItemType;

/**
 * Last values from the speed sensor
 */
public class SpeedSensorData extends SensorRecord {

    // Variables
    private float currentSpeed = 0;
    private float averageSpeed = 0;
    private float maxSpeed = 0;
    private long timestamp = 0;
    /**
     * paused and sampleCount have no accessors, so they keep their initial values.
     */
    private boolean paused = false;
    private boolean running;
    private int sampleCount = 0;

    // Constructors

    /** New settings object with with sensor enum and type */
    public SpeedSensorData(int sensorType, ItemType sensor) {

        super(sensorType, sensor);
    }

    // Getters

    /** Current speed */
    public float getCurrentSpeed() {
        return this.currentSpeed;
    }

    /** Average speed */
    public float getAverageSpeed() {
        return this.averageSpeed;
    }

    /** Maximum speed */
    public float getMaxSpeed() {
        return this.maxSpeed;
    }

    /** Timestamp of last reading */
    public long getTimestamp() {
        return this.timestamp;
    }

    /** Is running? */
    public boolean isRunning() {
        return this.running;
    }


    // Setters

    /** Current speed */
    public void setCurrentSpeed(float speed) {
        this.currentSpeed = speed;
    }

    /** Average speed */
    public void setAverageSpeed(float speed) {
        this.averageSpeed = speed;
    }

    /** Maximum speed */
    public void setMaxSpeed(float speed) {
        this.maxSpeed = speed;
    }

    /** Timestamp of reading */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Is running? */
    public void setRunning(boolean running) {
        this.running = running;
    }

}
