package app.model;

import java.util.ArrayList;

/**
 * Non-database entity for analyzing locations rows for potential issues.
 */
public class RouteValidation {

    // Constants

    public enum ValidationIssue {
        INVALID_TIME,
        INVALID_ALTITUDE,
        INVALID_LATITUDE,
        INVALID_LONGITUDE
    }

    // Variables

    /** Session the issues belong to */
    public Session point;

    /** Invalid time positions */
    public ArrayList timeIssues;
    /** Invalid altitude positions */
    public ArrayList altitudeIssues;
    /** Invalid coordinate positions */
    public ArrayList coordinateIssues;

    // Constructors

    /** New empty route validation */
    public RouteValidation() {
    }

    /** New route validation object with given session and issue arrays */
    public RouteValidation(Session fromPoint, ArrayList timeIssues, ArrayList altitudeIssues, ArrayList coordinateIssues) {
        this.point = fromPoint;
        this.timeIssues = timeIssues;
        this.altitudeIssues = altitudeIssues;
        this.coordinateIssues = coordinateIssues;
    }
}
