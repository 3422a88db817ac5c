package app.model;

import app.types.ItemType;

/**
 * Last known orientation values from sensors
 */
public class OrientationSensorData extends SensorRecord {

    // Variables
    private float pitch = 0;
    /**
     * All three angles start at 0.
     */
    private float roll =0;
    private float yaw = 0;

    // Constructors

    /** New settings object with with sensor enum and type */
    public OrientationSensorData(int sensorType, ItemType sensor) {

        super(sensorType, sensor);
    }

    // Getters

    /** Roll */
    public float getRoll() {
        return this.roll;
    }

    /** Yaw */
    public float getYaw() {
        return this.yaw;
    }

    /** Pitch */
    public float getPitch() {
        return this.pitch;
    }


    // Setters

    /** Roll */
    public void setRoll(float degrees) {
        this.roll = degrees;
    }

    /** Yaw */
    public void setYaw(float degrees) {
        this.yaw = degrees;
    }

    /** Pitch */
    public void setPitch(float degrees) {
        this.pitch = degrees;
    }
}
