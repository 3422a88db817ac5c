package app.model;

import app.types.ItemType;

/**
 * Last known 3D vector values from sensors
 */
public class VectorSensorData extends SensorRecord {

    // Variables
    private float x = 0;
    private float y = 0;
    private float z = 0;

    // Constructors

    /** New settings object with with sensor enum and type */
    public VectorSensorData(int sensorType, ItemType sensor) {

        super(sensorType, sensor);
    }

    // Getters

    /** X axis */
    public float getX() {
        return this.x;
    }

    /** Y axis */
    public float getY() {
        return this.y;
    }

    /** Z axis */
    public float getZ() {
        return this.z;
    }


    // Setters

    /** X axis */
    public void setX(float x) {
        this.x = x;
    }

    /** Y axis */
    public void setY(float y) {
        this.y = y;
    }

    /** Z axis */
    public void setZ(float z) {
        this.z = z;
    }

}
