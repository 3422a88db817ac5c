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
    public Session session;

    /** The session's route points */
    public ArrayList points;
    /** Invalid altitude positions */
    public ArrayList altitudeIssues;
    /** Invalid coordinate positions */
    public ArrayList coordinateIssues;

    // Constructors

    /** New empty route validation */
    public RouteValidation() {
    }

    /** New route validation object with given session and issue arrays */
    public RouteValidation(Session session, ArrayList points, ArrayList altitudeIssues, ArrayList coordinateIssues) {
        this.session = session;
        this.points = points;
        this.altitudeIssues = altitudeIssues;
        this.coordinateIssues = coordinateIssues;
    }
}
