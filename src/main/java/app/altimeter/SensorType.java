package app.altimeter;

/**
 * One value that a share card can show. The id is what AppSettings stores for a slot; the index
 * is the position in the type picker (ItemPickerClickListener lists the first 17).
 */
public enum SensorType {
    SENSOR_NONE, SENSOR_MAX_SPEED, SENSOR_AVG_SPEED, SENSOR_SKI_DISTANCE, SENSOR_ASCENT_DISTANCE,
    SENSOR_TOTAL_DISTANCE, SENSOR_ACTIVITY_TIME, SENSOR_SKI_TIME, SENSOR_ASCENT_TIME, SENSOR_MAX_ALTITUDE,
    SENSOR_MIN_ALTITUDE, SENSOR_NUM_OF_RUNS, SENSOR_NUM_OF_LIFTS, SENSOR_SLOPE, SENSOR_VERTICAL_UPHILL,
    SENSOR_VERTICAL_DOWNHILL, SENSOR_VERTICAL_TOTAL, SENSOR_REST_TIME;

    public int getId() {
        return ordinal();
    }

    public int getIndex() {
        return ordinal();
    }

    /** Unknown ids give SENSOR_NONE. */
    public static SensorType fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SENSOR_NONE;
    }

    public static SensorType fromIndex(int index) {
        return fromId(index);
    }
}
