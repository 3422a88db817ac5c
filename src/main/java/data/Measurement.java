/*
 * Holds mutable values through plain getters and setters. No value is derived from another here:
 * the chosen, minimum and maximum altitudes are whatever a setter last stored. reset() returns the
 * per-session values to their starting state. The session id, position, recording and paused
 * flags, and satellite info carry over across it.
 */
package data;

import java.util.ArrayList;
import java.util.List;

import gps.SatelliteInfo;
import models.SpeedEvent;

/**
 * The live values of the tracking service: position, the altitude of each source and the altitude
 * chosen from them, its extremes, speeds and times. -9999 marks an altitude with no value.
 */
public class Measurement {
    /**
     * Starts at the no-value marker. A reader tests for -9999 before showing this value or
     * comparing it with a source altitude.
     */
    private float altitude = -9999;
    private float minAltitude = -9999;
    private float maxAltitude = -9999;
    /**
     * Each source starts at -9999 on its own, so one source can have a value while another is
     * still unset.
     */
    private float gpsAltitude = -9999;
    private float barometerAltitude = -9999;
    private float networkAltitude = -9999;
    /**
     * Pressure has no marker value: it is 0 at creation and again after reset.
     */
    private double pressure;
    /**
     * Neither latitude nor longitude is touched by reset, so the last known position carries into
     * the next session.
     */
    private double latitude;
    private double longitude;
    /**
     * The three times are 0 at creation and after reset.
     */
    private long elapsedTime;
    private long startTime;
    private long endTime;
    /**
     * Null until set, and reset leaves it unchanged.
     */
    private String sessionId;
    /**
     * Reset leaves both flags as they were, so they must be set on their own when a session starts
     * or stops.
     */
    private boolean recording;
    private boolean paused;
    /**
     * Null until set, and kept across reset.
     */
    private SatelliteInfo satelliteInfo;
    /**
     * Final, so the same list object lives as long as this measurement. reset empties it in place
     * rather than replacing it.
     */
    private final List<SpeedEvent> speedEvents = new ArrayList<>();

    /** Clears the values of a session; the session id, position and recording flags stay. */
    public void reset() {
        altitude = -9999;
        minAltitude = -9999;
        maxAltitude = -9999;
        gpsAltitude = -9999;
        barometerAltitude = -9999;
        networkAltitude = -9999;
        pressure = 0;
        elapsedTime = 0;
        startTime = 0;
        endTime = 0;
        // Clearing in place means an Iterable taken earlier from getSpeedEvents now yields
        // nothing.
        speedEvents.clear();
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getGpsAltitude() {
        return gpsAltitude;
    }

    public void setGpsAltitude(float gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public float getBarometerAltitude() {
        return barometerAltitude;
    }

    public void setBarometerAltitude(float barometerAltitude) {
        this.barometerAltitude = barometerAltitude;
    }

    public float getNetworkAltitude() {
        return networkAltitude;
    }

    public void setNetworkAltitude(float networkAltitude) {
        this.networkAltitude = networkAltitude;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public SatelliteInfo getSatelliteInfo() {
        return satelliteInfo;
    }

    public void setSatelliteInfo(SatelliteInfo satelliteInfo) {
        this.satelliteInfo = satelliteInfo;
    }

    /**
     * Appends in call order. Duplicates and null are kept as given.
     */
    public void addSpeedEvent(SpeedEvent event) {
        speedEvents.add(event);
    }

    /**
     * Returns the live list rather than a copy. Callers see events added later and the emptying
     * done by reset.
     */
    public Iterable<SpeedEvent> getSpeedEvents() {
        return speedEvents;
    }
}
