package app.history2;

/**
 * Altitude profile of a track, fed point by point in time order: addStep with the distance and
 * the absolute altitude change from the previous point, then setLastAltitude and trackAltitude
 * with the point's altitude. Altitudes and distances are in meters.
 */
public class ClimbStats {

    private float totalAscent;
    private float totalDescent;
    private float gradeSum;
    private float distance;
    private float ascentDistance;
    private float stepDistance;
    private float maxClimb;
    private double lastAltitude = Double.NaN;
    private double trackedAltitude = Double.NaN;
    private double climbStart;

    /** One step between two points: its distance and the absolute altitude change. */
    public void addStep(float distance, float altitudeChange) {
        this.distance += distance;
        stepDistance = distance;
        gradeSum += altitudeChange;
    }

    /** Ends the step at this altitude: it counts as ascent or descent against the last one. */
    public void setLastAltitude(double altitude) {
        if (!Double.isNaN(lastAltitude)) {
            if (altitude > lastAltitude) {
                totalAscent += altitude - lastAltitude;
                ascentDistance += stepDistance;
            } else {
                totalDescent += lastAltitude - altitude;
            }
        }
        lastAltitude = altitude;
        stepDistance = 0;
    }

    /** Follows the climb from the lowest altitude since the last descent. */
    public void trackAltitude(double altitude) {
        if (Double.isNaN(trackedAltitude) || altitude < trackedAltitude) {
            climbStart = altitude;
        }
        maxClimb = Math.max(maxClimb, (float) (altitude - climbStart));
        trackedAltitude = altitude;
    }

    public float getTotalAscent() {
        return totalAscent;
    }

    public float getTotalDescent() {
        return totalDescent;
    }

    /** Largest altitude gained in one climb. */
    public float getMaxClimb() {
        return maxClimb;
    }

    /** Part of the distance covered while climbing, 0 to 1. */
    public float getAscentRatio() {
        return distance > 0 ? ascentDistance / distance : 0;
    }

    /** Altitude gained per meter covered while climbing. */
    public float getClimbRate() {
        return ascentDistance > 0 ? totalAscent / ascentDistance : 0;
    }

    /** Sum of the absolute altitude changes of all steps. */
    public float getGradeSum() {
        return gradeSum;
    }
}
