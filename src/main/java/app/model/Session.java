package app.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import app.db.SessionBundle;
import app.db.TableRow;

/**
 * A recorded session: one row of SkiInfos (SkiInfosBackup in backup mode), keyed by SessionId,
 * which is the session's start time. In the history tree it is item type 2. The fast rides and
 * route points it carries are not part of its row.
 */
public class Session extends TreeItem implements SessionBundle {

    // Variables

    private long sessionId;
    private String name;
    private String description;
    private int sportType;
    private float maxSpeed;
    private float avgSpeed;
    private float skiDistance;
    private float ascentDistance;
    private float totalDistance;
    private long activityTime;
    private long skiTime;
    private long ascentTime;
    private long restTime;
    private float maxAltitude;
    private float minAltitude;
    private int numOfRuns;
    private int numOfLifts;
    private int slope;
    private float verticalUphill;
    private float verticalDownhill;
    private float verticalTotal;
    private int imported;
    private long importTime;

    private ArrayList<FastRideRecord> fastRides;
    private ArrayList<MapRoute> points;

    // Constructors

    /** Session with the values of one SkiInfos row, in column order */
    public Session(long sessionId, String name, String description, int sportType, float maxSpeed,
                   float avgSpeed, float skiDistance, float ascentDistance, float totalDistance,
                   long activityTime, long skiTime, long ascentTime, long restTime,
                   float maxAltitude, float minAltitude, int numOfRuns, int numOfLifts, int slope,
                   float verticalUphill, float verticalDownhill, float verticalTotal,
                   int imported, long importTime) {
        this.sessionId = sessionId;
        this.name = name;
        this.description = description;
        this.sportType = sportType;
        this.maxSpeed = maxSpeed;
        this.avgSpeed = avgSpeed;
        this.skiDistance = skiDistance;
        this.ascentDistance = ascentDistance;
        this.totalDistance = totalDistance;
        this.activityTime = activityTime;
        this.skiTime = skiTime;
        this.ascentTime = ascentTime;
        this.restTime = restTime;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.numOfRuns = numOfRuns;
        this.numOfLifts = numOfLifts;
        this.slope = slope;
        this.verticalUphill = verticalUphill;
        this.verticalDownhill = verticalDownhill;
        this.verticalTotal = verticalTotal;
        this.imported = imported;
        this.importTime = importTime;
    }

    /**
     * Session as the tracking service hands it over: the whole track distance with its ascent
     * part, the current altitude (not stored), the elapsed, pause, stopped and active times, the
     * fast rides, the run/lift/rest counters and the descent, ascent and maximum slope. Each value
     * goes to the column of the same meaning (SkiDistance + AscentDistance = TotalDistance).
     */
    public Session(long sessionId, String name, String description, int sportType, float maxSpeed,
                   float avgSpeed, float distance, float ascentDistance, float currentAltitude,
                   long elapsedTime, long pauseTime, long stoppedTime, long activeTime,
                   float maxAltitude, float minAltitude, List fastRides, int numOfRuns,
                   int numOfLifts, int numOfRests, float descent, float ascent, float maxSlope,
                   int imported, long importTime, ArrayList points) {
        this(sessionId, name, description, sportType, maxSpeed, avgSpeed,
                distance - ascentDistance, ascentDistance, distance, elapsedTime, activeTime, 0,
                stoppedTime, maxAltitude, minAltitude, numOfRuns, numOfLifts, (int) maxSlope, ascent,
                descent, ascent + descent, imported, importTime);
        this.fastRides = fastRides == null ? null : new ArrayList<FastRideRecord>(fastRides);
        this.points = points;
    }

    /** Copy of another session, sharing its fast-ride and point lists */
    public Session(Session other) {
        this(other.sessionId, other.name, other.description, other.sportType, other.maxSpeed,
                other.avgSpeed, other.skiDistance, other.ascentDistance, other.totalDistance,
                other.activityTime, other.skiTime, other.ascentTime, other.restTime,
                other.maxAltitude, other.minAltitude, other.numOfRuns, other.numOfLifts,
                other.slope, other.verticalUphill, other.verticalDownhill, other.verticalTotal,
                other.imported, other.importTime);
        this.fastRides = other.fastRides;
        this.points = other.points;
    }

    // Getters

    /** Item type of a session in the history tree */
    @Override
    public int getItemType() {
        return 2;
    }

    public long getSessionId() {
        return sessionId;
    }

    /** Same as getSessionId() */
    public long getId() {
        return sessionId;
    }

    /** Session ids are the start times in ms */
    public long getStartTime() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** SportType value (SkiType column) */
    public int getSportType() {
        return sportType;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public float getSkiDistance() {
        return skiDistance;
    }

    public float getAscentDistance() {
        return ascentDistance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public long getActivityTime() {
        return activityTime;
    }

    public long getSkiTime() {
        return skiTime;
    }

    public long getAscentTime() {
        return ascentTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public int getNumOfRuns() {
        return numOfRuns;
    }

    public int getNumOfLifts() {
        return numOfLifts;
    }

    public int getSlope() {
        return slope;
    }

    public float getVerticalUphill() {
        return verticalUphill;
    }

    public float getVerticalDownhill() {
        return verticalDownhill;
    }

    public float getVerticalTotal() {
        return verticalTotal;
    }

    public int getImported() {
        return imported;
    }

    public long getImportTime() {
        return importTime;
    }

    public ArrayList<FastRideRecord> getFastRides() {
        return fastRides;
    }

    public ArrayList<MapRoute> getPoints() {
        return points;
    }

    // Setters

    public void setId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void setVerticalUphill(float verticalUphill) {
        this.verticalUphill = verticalUphill;
    }

    public void setVerticalDownhill(float verticalDownhill) {
        this.verticalDownhill = verticalDownhill;
    }

    public void setVerticalTotal(float verticalTotal) {
        this.verticalTotal = verticalTotal;
    }

    public void setFastRides(ArrayList<FastRideRecord> fastRides) {
        this.fastRides = fastRides;
    }

    public void setPoints(ArrayList<MapRoute> points) {
        this.points = points;
    }

    // Values recalculated from the route points (SessionCalculator). Ascent, descent and the
    // grade sum are the vertical columns; the climb and pace figures are kept in memory only.

    private float maxClimb;
    private float ascentRatio;
    private float climbRate;
    private float averagePace;
    private int speedSamples;
    private long maxSpeedTime;

    public float getAscent() {
        return verticalUphill;
    }

    public float getDescent() {
        return verticalDownhill;
    }

    public void setTotalAscent(float totalAscent) {
        this.verticalUphill = totalAscent;
    }

    public void setTotalDescent(float totalDescent) {
        this.verticalDownhill = totalDescent;
    }

    public void setGradeSum(float gradeSum) {
        this.verticalTotal = gradeSum;
    }

    public void setTopSpeed(float topSpeed) {
        this.maxSpeed = topSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.avgSpeed = averageSpeed;
    }

    public void setDistance(float distance) {
        this.totalDistance = distance;
    }

    public void setDuration(long duration) {
        this.activityTime = duration;
    }

    public void setStoppedTime(long stoppedTime) {
        this.restTime = stoppedTime;
    }

    public void setMaxClimb(float maxClimb) {
        this.maxClimb = maxClimb;
    }

    public void setAscentRatio(float ascentRatio) {
        this.ascentRatio = ascentRatio;
    }

    public void setClimbRate(float climbRate) {
        this.climbRate = climbRate;
    }

    public void setAveragePace(float averagePace) {
        this.averagePace = averagePace;
    }

    public void setSpeedSamples(int speedSamples) {
        this.speedSamples = speedSamples;
    }

    public void setMaxSpeedTime(long maxSpeedTime) {
        this.maxSpeedTime = maxSpeedTime;
    }

    // The history tree (HistoryCache, HistoryFragment, SessionRowHolder). HistoryCache copies in
    // the fast-ride, route and issue facts of the store; they are not part of the row.

    private boolean hasFastRides;
    private boolean hasMapRoutes;
    private ArrayList<Integer> issues = new ArrayList<>();
    private boolean highlighted;
    private boolean running;

    public long getDuration() {
        return activityTime;
    }

    public float getDistance() {
        return totalDistance;
    }

    public float getVertical() {
        return verticalTotal;
    }

    /** Vertical metres per metre of distance, 0 without distance */
    public float getRatio() {
        return totalDistance > 0 ? verticalTotal / totalDistance : 0;
    }

    /** The altitude span of the session */
    public float getAltitude() {
        return maxAltitude - minAltitude;
    }

    public int getRunsCount() {
        return numOfRuns;
    }

    public int getLiftsCount() {
        return numOfLifts;
    }

    /** Vertical metres per second of activity, 0 without activity time */
    public float getVerticalSpeed() {
        return activityTime > 0 ? verticalTotal / (activityTime / 1000f) : 0;
    }

    /** No g-forces are recorded, so a session shows none */
    public float getMinGForce() {
        return 0;
    }

    public float getTakeoffGForce() {
        return 0;
    }

    public float getLandingGForce() {
        return 0;
    }

    /** No jumps are recorded, so a session has none */
    public int getJumps() {
        return 0;
    }

    /** No air time is recorded, so a session has none */
    public long getAirTime() {
        return 0;
    }

    /** The name shown beside the session's fast rides */
    public String getLabel() {
        return name;
    }

    public void setHasFastRides(boolean hasFastRides) {
        this.hasFastRides = hasFastRides;
    }

    public void setHasMapRoutes(boolean hasMapRoutes) {
        this.hasMapRoutes = hasMapRoutes;
    }

    /** Issue codes of the route points (location problems while recording) */
    public ArrayList<Integer> getIssues() {
        return issues;
    }

    public void setIssues(ArrayList<Integer> issues) {
        this.issues = issues;
    }

    /** The row's warnings are the route issues */
    public ArrayList<Integer> getWarnings() {
        return issues;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** The session still being recorded (the history adapter marks it at each bind) */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Editing (recalculation) works on the route points, so a session needs some, all recorded */
    public boolean isEditable() {
        return hasMapRoutes && !running;
    }

    /** Cutting divides the route points, so a session needs some, all recorded */
    public boolean isCuttable() {
        return hasMapRoutes && !running;
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows() {
        return getRows(false);
    }

    /** Converts object to TableRow instance for database use; backupMode picks SkiInfosBackup */
    @Override
    public TableRow[] getRows(boolean backupMode) {
        ContentValues values = new ContentValues();
        values.put("SessionId", Long.valueOf(sessionId));
        values.put("SessionName", name);
        values.put("SessionDescription", description);
        values.put("SkiType", Integer.valueOf(sportType));
        values.put("MaxSpeed", Float.valueOf(maxSpeed));
        values.put("AvgSpeed", Float.valueOf(avgSpeed));
        values.put("SkiDistance", Float.valueOf(skiDistance));
        values.put("AscentDistance", Float.valueOf(ascentDistance));
        values.put("TotalDistance", Float.valueOf(totalDistance));
        values.put("ActivityTime", Long.valueOf(activityTime));
        values.put("SkiTime", Long.valueOf(skiTime));
        values.put("AscentTime", Long.valueOf(ascentTime));
        values.put("RestTime", Long.valueOf(restTime));
        values.put("MaxAltitude", Float.valueOf(maxAltitude));
        values.put("MinAltitude", Float.valueOf(minAltitude));
        values.put("NumOfRuns", Integer.valueOf(numOfRuns));
        values.put("NumOfLifts", Integer.valueOf(numOfLifts));
        values.put("Slope", Integer.valueOf(slope));
        values.put("VerticalUphill", Float.valueOf(verticalUphill));
        values.put("VerticalDownhill", Float.valueOf(verticalDownhill));
        values.put("VerticalTotal", Float.valueOf(verticalTotal));
        values.put("Imported", Integer.valueOf(imported));
        values.put("ImportTime", Long.valueOf(importTime));
        TableRow row = new TableRow(backupMode ? "SkiInfosBackup" : "SkiInfos", values);
        return new TableRow[] { row };
    }
}
