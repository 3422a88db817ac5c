package app.model;

import java.text.DateFormat;
import java.util.LinkedList;

/**
 * One day in the list tree, with two child lists chosen by the view mode.
 */
public class DaySummary extends TreeItem {

    // Variables

    private static DateFormat dateFormat;

    private long dayStart;
    private long totalDuration;
    private float totalDistance;
    private float maxSpeed;
    private float totalAscent;
    private long endTime;

    /** View mode: 0 uses the tree's own children, others use modeChildren */
    private int viewMode;
    private LinkedList modeChildren;
    private boolean selected;

    // Constructors

    /** New day summary with given overview data */
    public DaySummary(long dayStart, long endTime, long totalDuration, float totalDistance, float totalAscent, float maxSpeed) {

        this.dayStart = dayStart;
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        this.totalDistance = totalDistance;
        this.maxSpeed = maxSpeed;
        this.totalAscent = totalAscent;

        // Short date format in the default locale, created only once.
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
    }

    // Getters

    /** List of child items depending on view mode. */
    @Override
    public LinkedList getChildren() {
        return getChildrenFor(viewMode);
    }

    /** Gets all descendants of current view mode */
    @Override
    public LinkedList getAllDescendants() {
        // In modes other than 0, only the direct list is returned, not a recursive walk.
        return getAllDescendantsFor(viewMode);
    }

    /** From TreeItem */
    @Override
    public int getItemType() {
        return 1;
    }

    /** Sets children depending on view mode. */
    @Override
    public void setChildren(LinkedList children) {
        // The list is stored in the slot for the current mode, so set the mode before the
        // children.
        if (viewMode == 0) super.setChildren(children);
        else modeChildren = children;
    }

    /** Checks equality based on day start */
    @Override
    public boolean equals(Object other) {

        if (other == null) return false;
        if (!DaySummary.class.isAssignableFrom(other.getClass())) return false;
        DaySummary monthItem = (DaySummary) other;

        // Only dayStart counts, so two days with the same start are equal.
        return monthItem.getDayStart() == getDayStart();
    }

    /** Hash based on day start, consistent with equals */
    @Override
    public int hashCode() {
        return (int) (dayStart ^ (dayStart >>> 32));
    }

    /** Child items for given view mode */
    public LinkedList getChildrenFor(int mode) {

        if (mode == 0) {
            return super.getChildren();
        }
        return modeChildren;
    }

    /** Recursively list all descendants for given mode */
    public LinkedList getAllDescendantsFor(int mode) {

        if (mode == 0) {
            return super.getAllDescendants();
        }
        // Returns modeChildren as it is, which may be null.
        return modeChildren;
    }

    /** End timestamp of the day */
    public long getEndTime() {
        return endTime;
    }

    /** View mode if selected, otherwise 0 */
    public int getActiveViewMode() {
        // An unselected day always reports mode 0, whatever viewMode is stored.
        return isSelected() ?  viewMode : 0;
    }

    /** Maximum speed of the day */
    public float getMaxSpeed() {
        return maxSpeed;
    }

    /** Total ascent of the day */
    public float getTotalAscent() {
        return totalAscent;
    }

    /** Timestamp of the day start */
    public long getDayStart() {
        return dayStart;
    }

    /** Duration of activities during day */
    public long getTotalDuration() {
        return totalDuration;
    }

    /** Total distance during day */
    public float getTotalDistance() {
        return totalDistance;
    }

    /** Whether the day is selected */
    public boolean isSelected() {
        return selected;
    }


    // Setters

    /** Adds onto distance */
    public void addDistance(float distance) {
        // These add to the totals; nothing is reset.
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

    /** Sets view mode */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /** Top speed */
    public void setMaxSpeed(float speed) {
        this.maxSpeed = speed;
    }

    /** Whether the day is selected */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Toggles view mode between 0 and 1 */
    public void toggleViewMode() {
        // Any nonzero mode toggles to 0, and 0 toggles to 1.
        viewMode = viewMode == 0 ?
                1 :
                0;
    }

    /** Text representation of day start */
    @Override
    public String toString() {
        // Formats the day start in milliseconds with the shared short format.
        return "Day: " + dateFormat.format(dayStart);
    }
}
