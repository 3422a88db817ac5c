package app.model;

import java.text.DateFormat;

/**
 * One month in the list tree, with item type 0.
 */
public class MonthSummary extends TreeItem {

    // Variables

    private static DateFormat dateFormat;

    private long monthStart;
    private long monthEnd;
    private long totalDuration;
    private float totalDistance;
    private float maxSpeed;
    private float totalAscent;


    // Constructors

    /** New month summary with given overview data */
    public MonthSummary(long monthStart, long monthEnd, long totalDuration, float totalDistance, float totalAscent, float maxSpeed) {

        this.monthStart = monthStart;
        this.monthEnd = monthEnd;
        this.totalDuration = totalDuration;
        this.totalDistance = totalDistance;
        this.maxSpeed = maxSpeed;
        this.totalAscent = totalAscent;

        if (dateFormat == null) {
            // Long format, so the month text carries the full date of monthStart.
            dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        }
    }


    // Getters

    /** From TreeItem */
    @Override
    public int getItemType() {
        return 0;
    }

    /** Checks equality based on month start */
    @Override
    public boolean equals(Object other) {

        if (other == null) return false;
        if (!MonthSummary.class.isAssignableFrom(other.getClass())) return false;
        MonthSummary monthItem = (MonthSummary) other;

        // Equality uses only monthStart.
        return monthItem.getMonthStart() == getMonthStart();
    }

    /** Hash based on month start, consistent with equals */
    @Override
    public int hashCode() {
        return (int) (monthStart ^ (monthStart >>> 32));
    }

    /** Month end timestamp */
    public long getMonthEnd() {
        return monthEnd;
    }

    /** Top speed */
    public float getMaxSpeed() {
        return maxSpeed;
    }

    /** Total ascent of the month */
    public float getTotalAscent() {
        return totalAscent;
    }


    /** Timestamp of month start */
    public long getMonthStart() {
        return monthStart;
    }

    /** Distance traveled during activities */
    public float getTotalDistance() {
        return totalDistance;
    }

    /** Total duration of activities */
    public long getTotalDuration() {
        return totalDuration;
    }

    // Setters

    /** Top speed */
    public void setMaxSpeed(float speed) {
        this.maxSpeed = speed;
    }

    /** Adds onto distance */
    public void addDistance(float distance) {
        // Totals grow as children are added; nothing lowers them.
        this.totalDistance += distance;
    }

    /** Adds onto total duration */
    public void addDuration(long time) {
        this.totalDuration += time;
    }

    /** Adds onto total ascent */
    public void addAscent(float ascent) {
        this.totalAscent += ascent;
    }

    /** Month name. */
    @Override
    public String toString() {
        // Shows the date of monthStart, not just the month name.
        return "Month: " + dateFormat.format(monthStart);
    }
}
