/*
 * Stand-in for the maker's location library (not available), over Android's pressure sensor:
 * hands on the pressure (hPa) and the barometric altitude at most once per interval. The altitude
 * starts from the standard atmosphere; it is calibrated once against the network altitude when
 * that is available, otherwise (with a location task) against the GPS altitude.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import callbacks.SensorValuesListener;
import config.PressureSource;
import data.Measurement;
import listeners.GpsAltitudeListener;
import utils.SourceConfig;

public class BarometerManager implements SensorEventListener {
    public static class Interval {
        private final long millis;

        public Interval(long millis) {
            this.millis = millis;
        }
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Measurement measurement;
    private final SourceConfig sources;
    private final GpsAltitudeListener altitudeListener;
    private final SensorValuesListener valuesListener;
    private final boolean needLocationTask;
    private Interval pressureInterval = new Interval(0);
    private Interval altitudeInterval = new Interval(0);
    private long lastPressureTime;
    private long lastAltitudeTime;
    private boolean networkAltitudeAvailable;
    private float seaLevelPressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    private boolean calibrated;

    public BarometerManager(Context context, Measurement measurement, SourceConfig sources,
                            GpsAltitudeListener altitudeListener, SensorValuesListener valuesListener,
                            boolean needLocationTask) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) : null;
        this.measurement = measurement;
        this.sources = sources;
        this.altitudeListener = altitudeListener;
        this.valuesListener = valuesListener;
        this.needLocationTask = needLocationTask;
    }

    public void setPressureUpdateInterval(Interval interval) {
        pressureInterval = interval;
    }

    public void setAltitudeUpdateInterval(Interval interval) {
        altitudeInterval = interval;
    }

    public void setNetworkAltitudeAvailable(boolean available) {
        networkAltitudeAvailable = available;
    }

    public boolean isAvailable() {
        return sensor != null;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float pressure = event.values[0];
        long now = System.currentTimeMillis();
        if (now - lastPressureTime >= pressureInterval.millis) {
            lastPressureTime = now;
            altitudeListener.onPressureChanged(pressure, PressureSource.SENSOR);
        }
        if (now - lastAltitudeTime < altitudeInterval.millis) {
            return;
        }
        lastAltitudeTime = now;

        float reference = networkAltitudeAvailable ? measurement.getNetworkAltitude()
                : needLocationTask ? measurement.getGpsAltitude() : -9999;
        if (!calibrated && reference > -9999) {
            // the sea-level pressure at which this pressure gives the reference altitude
            seaLevelPressure = (float) (pressure / Math.pow(1 - reference / 44330.0, 5.255));
            calibrated = true;
        }
        float altitude = SensorManager.getAltitude(seaLevelPressure, pressure);
        valuesListener.onSensorValues(pressure, altitude);
        altitudeListener.onAltitudeResult(altitude, false);
        if (sources.isPressureEnabled()) {
            measurement.setBarometerAltitude(altitude);
            AltitudeSources.publish(measurement, sources, altitudeListener);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
