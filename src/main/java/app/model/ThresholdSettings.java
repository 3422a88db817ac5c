/*
 * Holds threshold tuning for one sensor on top of SensorRecord's sensor type and enabled flag: a
 * threshold, bounds, window, step and sample-rate sizes, plus average, peak and max values. All of
 * them are plain fields with getters and setters.
 */
package app.model;

import app.types.ItemType;

/**
 * Threshold parameters for a sensor
 */
public class ThresholdSettings extends SensorRecord {

    // Variables
    private float threshold = -9999;
    /**
     * Defaults: threshold starts at -9999, both bounds at 0, and the three integer sizes at 1.
     */
    private float upperBound = 0;
    private float lowerBound = 0;
    private int windowSize = 1;
    private int stepSize = 1;
    private int sampleRate = 1;

    /**
     * These three have no initializer and start at 0.
     */
    private float averageValue;
    private float peakValue;
    private float maxValue;

    // Constructors

    /** New settings object with data */
    public ThresholdSettings(int action, ItemType sensor) {

        // The action argument is stored as SensorRecord's sensorType, so getSensorType returns it.
        super(action, sensor);
    }

    // Getters

    /** Threshold parameters */
    public float getThreshold() { return this.threshold; }
    public int getSampleRate() { return this.sampleRate; }
    public int getWindowSize() { return this.windowSize; }
    public int getStepSize() { return this.stepSize; }
    public float getUpperBound() { return this.upperBound; }
    public float getLowerBound() { return this.lowerBound; }
    public float getAverageValue() { return this.averageValue; }
    public float getPeakValue() { return this.peakValue; }
    public float getMaxValue() { return this.maxValue; }

    // Setters

    public void setThreshold(float threshold) { this.threshold = threshold;}
    /**
     * No setter validates its input; zero or negative sizes are stored as given.
     */
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public void setWindowSize(int windowSize) { this.windowSize = windowSize; }
    public void setStepSize(int stepSize) { this.stepSize = stepSize; }
    public void setUpperBound(float upperBound) { this.upperBound = upperBound; }
    public void setLowerBound(float lowerBound) { this.lowerBound = lowerBound; }
    public void setAverageValue(float averageValue) { this.averageValue = averageValue; }
    public void setPeakValue(float peakValue) { this.peakValue = peakValue; }
    public void setMaxValue(float maxValue) { this.maxValue = maxValue; }

}
