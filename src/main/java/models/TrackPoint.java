package models;

import app.model.MapRoute;

/**
 * One recorded point of a session's route (a MapRoutes row), with the average and top speed
 * (km/h) since the previous point.
 */
public class TrackPoint extends MapRoute {

    public TrackPoint(long sessionId, double latitude, double longitude, long time, float altitude,
                      float averageSpeed, float maxSpeed, long maxSpeedTime) {
        super(sessionId, latitude, longitude, time, altitude, averageSpeed, maxSpeed, maxSpeedTime, 0);
    }

    public long getTime() {
        return getTimestamp();
    }
}
