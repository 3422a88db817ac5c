package app.model;

import app.types.ItemType;

/**
 * Abstract class for sensor values
 */
public abstract class SensorRecord {

    // Variables

    /** Type of sensor unit */
    protected int sensorType;
    /** Sensor collected from */
    protected ItemType sensor;
    /** Is enabled? */
    protected boolean enabled;


    // Constructors

    /** New settings object with with sensor enum and type */
    public SensorRecord(int sensorType, ItemType sensor) {
        this.sensorType = sensorType;
        this.sensor = sensor;
    }

    // Getters

    /** Type of sensor unit */
    public int getSensorType() {
        return this.sensorType;
    }

    /** Sensor type from {@link ItemType} */
    public ItemType getSensor() { return this.sensor; }

    /** Is enabled? */
    public boolean isEnabled() {
        return this.enabled;
    }

    // Setters

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
