/*
 * Reports whether the device has a default pressure sensor; false also when no sensor service is
 * available.
 */
package utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * What sensors the device has.
 */
public class DeviceSensors {
    public static boolean hasPressureSensor(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
    }
}
