/*
 * Recomputes a ski session's summary figures from its stored map points, and edits sessions by
 * cutting out a range of points or dividing them into two new sessions. Every edit first writes
 * the session, points, fast rides and pauses to backup records through saveAllItems, then writes
 * the changed data through the shared SkiDatabase instance. buildSession and
 * calculateSegmentedStats sort points by time and accumulate distance, time, stops, speed and
 * climb figures into a copy of the session, returned inside a RouteValidation. recalculateSession
 * reruns buildSession with run detection on a background thread and reports the result through
 * RecalcCallback.
 */
package app.altimeter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db.SkiDatabase;
import app.core.GeoCoordinate;
import app.history2.ClimbStats;
import app.history2.PaceStats;
import app.history2.RunDetector;
import app.model.ActivityStats;
import app.model.FastRideRecord;
import app.model.MapRoute;
import app.model.PausePoint;
import app.model.RouteValidation;
import app.model.Session;
import app.model.SessionEvent;
import app.model.TrackingValuesBackup;
import app.tracking.ActivityDescriptor;

/**
 * Holds only static members, and nothing shown here creates an instance.
 */
public abstract class SessionCalculator {

    /**
     * On success onComplete receives true and a null message; on failure it receives false and a
     * reason. onUnchanged is used when the session is the one being measured right now.
     */
    public interface RecalcCallback {
        void onComplete(boolean wasRecalculated, String message);

        void onUnchanged();
    }

    public enum SplitMode {
        CUT, DIVIDE
    }

    /**
     * Writes the session and each point, fast ride and pause as backup records, so the edits that
     * follow can be undone from the backup.
     */
    private static void saveAllItems(Context context, Session session, ArrayList<MapRoute> points, ArrayList<FastRideRecord> records, ArrayList<PausePoint> pauses) {
        SkiDatabase database = SkiDatabase.getInstance(context);
        database.insertBackupRecord(session);
        for (MapRoute point : points) {
            database.insertBackupRecord(point);
        }
        for (FastRideRecord record : records) {
            database.insertBackupRecord(record);
        }
        for (PausePoint pausePoint : pauses) {
            database.insertBackupRecord(pausePoint);
        }
    }

    /**
     * startPointId and endPointId are inclusive list indexes, not record ids. With 10 points,
     * start 2 and end 5 keep indexes 2 to 5 (four points) and mark the other six for deletion.
     */
    public static void cutSession(Context context, Session session, ArrayList<MapRoute> points, String endTitle, long startPointId, long endPointId, boolean clearToStart) {
        ArrayList<MapRoute> keptForCut = new ArrayList<>();
        ArrayList<Long> discardIds = new ArrayList<>();
        ArrayList<FastRideRecord> records = SkiDatabase.getInstance(context).getFastRides(session.getId());
        ArrayList<PausePoint> pauses = SkiDatabase.getInstance(context).getPausePointsForSession(session.getId());
        // result stays the caller's own session object unless points are discarded, so renaming
        // below changes the passed session.
        Session result = session;
        // The new id is probed from the id after the session's, before anything is written.
        long nextId = findFreeId(context, 1L + session.getId());
        // The backup is written before any point is dropped or any id changes, so it holds the
        // untouched data.
        saveAllItems(context, session, points, records, pauses);
        // When the range covers the whole list, keptForCut becomes the caller's list itself and
        // the session is not rebuilt.
        if (startPointId == 0 && endPointId == (points.size() - 1)) {
            keptForCut = points;
        } else {
            for (int i = 0; i < points.size(); i++) {
                if (i < startPointId || i > endPointId) {
                    discardIds.add(points.get(i).getRecordId());
                } else {
                    keptForCut.add(points.get(i));
                }
            }
            // Stats are recomputed only from the kept points; buildSession also sorts keptForCut
            // by time.
            if (discardIds.size() > 0) {
                result = buildSession(context, session, keptForCut).session;
            }
        }
        if (endTitle != null) {
            result.setName(endTitle);
        }
        // clearToStart writes the trimmed data under a fresh id and leaves the original rows in
        // place; otherwise the discarded points are deleted by record id and the session row is
        // updated in place. Pause points are only backed up in both paths.
        if (clearToStart) {
            result.setId(nextId);
            SkiDatabase.getInstance(context).saveSession(result);
            for (MapRoute point : keptForCut) {
                point.setSessionId(nextId);
                SkiDatabase.getInstance(context).insertMapRoute(point);
            }
            // Each fast ride object is changed to the new session id before insertion, so the
            // caller's list now carries that id.
            for (FastRideRecord record : records) {
                record.setSessionId(nextId);
                SkiDatabase.getInstance(context).insertRecord(record);
            }
        } else {
            for (Long id : discardIds) {
                SkiDatabase.getInstance(context).deleteMapRoute(id);
            }
            SkiDatabase.getInstance(context).updateSession(result);
        }
    }

    /**
     * firstEndIndex is the last index of the first part, inclusive. With 10 points and
     * firstEndIndex 3, indexes 0 to 3 go to the first session and 4 to 9 to the second.
     */
    public static void divideSession(Context context, Session parentSession, ArrayList<MapRoute> points, String endOne, String endTwo, long firstEndIndex, boolean divideToNew) {
        Session sessionOne = new Session(parentSession);
        Session sessionTwo = new Session(parentSession);
        ArrayList<MapRoute> pointsOne = new ArrayList<>();
        ArrayList<MapRoute> pointsTwo = new ArrayList<>();
        ArrayList<FastRideRecord> rideList = SkiDatabase.getInstance(context).getFastRides(parentSession.getId());
        ArrayList<PausePoint> pauses = SkiDatabase.getInstance(context).getPausePointsForSession(parentSession.getId());
        // idTwo is probed from idOne + 1, so the two new ids differ even when idOne was free only
        // a moment earlier.
        long idOne = findFreeId(context, 1L + parentSession.getId());
        long idTwo = findFreeId(context, 1L + idOne);
        saveAllItems(context, parentSession, points, rideList, pauses);
        // The point objects themselves get the new session ids, so the caller's list now carries
        // those ids too.
        for (int i = 0; i < points.size(); i++) {
            if (i > firstEndIndex) {
                pointsTwo.add(points.get(i));
                pointsTwo.get(pointsTwo.size() - 1).setSessionId(idTwo);
            } else {
                pointsOne.add(points.get(i));
                pointsOne.get(pointsOne.size() - 1).setSessionId(idOne);
            }
        }
        // The ids are set before the build because buildSession returns a new session made from
        // the one passed in.
        sessionOne.setId(idOne);
        sessionTwo.setId(idTwo);
        sessionOne = buildSession(context, sessionOne, pointsOne).session;
        sessionTwo = buildSession(context, sessionTwo, pointsTwo).session;
        // Old point rows are deleted by record id before the same objects are inserted again under
        // the new ids below.
        if (divideToNew) {
            for (MapRoute point : points) {
                SkiDatabase.getInstance(context).deleteMapRoute(point.getRecordId());
            }
        }
        if (endOne != null) {
            sessionOne.setName(endOne);
        }
        if (endTwo != null) {
            sessionTwo.setName(endTwo);
        }
        if (divideToNew) {
            SkiDatabase.getInstance(context).deleteSession(parentSession);
        }
        SkiDatabase.getInstance(context).saveSession(sessionOne);
        SkiDatabase.getInstance(context).saveSession(sessionTwo);
        for (MapRoute point : pointsOne) {
            SkiDatabase.getInstance(context).insertMapRoute(point);
        }
        for (MapRoute point : pointsTwo) {
            SkiDatabase.getInstance(context).insertMapRoute(point);
        }
        // Each fast ride is inserted twice, once under each new id. The same object is reused, so
        // it ends up holding idTwo.
        for (FastRideRecord record : rideList) {
            record.setSessionId(idOne);
            SkiDatabase.getInstance(context).insertRecord(record);
            record.setSessionId(idTwo);
            SkiDatabase.getInstance(context).insertRecord(record);
        }
        if (divideToNew) {
            for (FastRideRecord record : rideList) {
                SkiDatabase.getInstance(context).deleteFastRide(record);
            }
        }
    }

    /**
     * Returns {min, max} altitude, using -9999 as the "not yet set" mark. An empty list returns
     * -9999 for both.
     */
    private static double[] findValueRange(ArrayList<MapRoute> points) {
        double[] minmax = new double[2];
        minmax[0] = -9999;
        minmax[1] = -9999;
        for (MapRoute point : points) {
            if (point.getAltitude() > minmax[1]) {
                minmax[1] = point.getAltitude();
            }
            // The minimum cannot start from -9999 the way the maximum does, or no real altitude
            // would ever be lower; the first point sets it instead.
            if (minmax[0] == -9999) {
                minmax[0] = point.getAltitude();
            } else {
                if (point.getAltitude() < minmax[0]) {
                    minmax[0] = point.getAltitude();
                }
            }
        }
        return minmax;
    }

    /**
     * Steps upward one id at a time until the database has no session with that id. From 6, with
     * sessions 6 and 7 present, it returns 8.
     */
    public static long findFreeId(Context context, long startId) {
        long result = startId;
        while (SkiDatabase.getInstance(context).hasSession(result)) {
            result++;
        }
        return result;
    }

    private static void recalculateSession(Context context, long sessionId, RecalcCallback callback, boolean calculateIssues) {
        try {
            SkiDatabase database = SkiDatabase.getInstance(context);
            TrackingValuesBackup backupRecord = database.getTrackingState();
            // A session that tracking is currently writing to is left alone, and the caller hears
            // onUnchanged.
            if (backupRecord.isMeasuring() && backupRecord.getSessionId() == sessionId) {
                callback.onUnchanged();
            } else {
                ArrayList<MapRoute> points = database.getMapRoutesAscending(sessionId);
                ArrayList<FastRideRecord> rideList = SkiDatabase.getInstance(context).getFastRides(sessionId);
                ArrayList<PausePoint> pauses = SkiDatabase.getInstance(context).getPausePointsForSession(sessionId);
                Session model = database.getSession(sessionId);
                //add session and points to backup...
                saveAllItems(context, model, points, rideList, pauses);
                // The fast rides are attached to the model because buildSession copies them onto
                // its result only when it checks validity.
                model.setFastRides(rideList);
                // The count is taken before buildSession, which removes rejected points from this
                // same list. With 120 points and 112 kept, the event reads "Removed points: 8 of
                // 120".
                int numTimePoints = points.size();
                RouteValidation routeValidation = buildSession(context, model, points, calculateIssues);
                int numInvalidPoints = routeValidation.session.getPoints().size();
                Session result = routeValidation.session;
                if (result != null) {
                    database.updateSession(result);
                    database.insertRecord(new SessionEvent(-1L, model.getId(), System.currentTimeMillis(), "RecalculationHonorFix", "Removed points: " + (numTimePoints - numInvalidPoints) + " of " + numTimePoints));
                    callback.onComplete(true, null);
                } else {
                    callback.onComplete(false, "Session model was null for id: " + sessionId);
                }
            }

        } catch (Exception e) {
            // The null check appears only here; the other paths call the callback directly.
            if (callback != null) {
                callback.onComplete(false, e.getMessage());
            }
        }
    }

    //run in the background
    public static void recalculateSessionAsync(final Context context, final long sessionId, final RecalcCallback callback, final boolean calculateIssues) {
        // A non-positive id is reported at once on the caller's thread, without starting any
        // thread.
        if (sessionId > 0) {
            // A new single-thread executor is created per call and shut down once its task is
            // queued; the callback runs on that background thread, not on the caller's thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> recalculateSession(context, sessionId, callback, calculateIssues));
            executor.shutdown();
        } else {
            callback.onComplete(false, "Incorrect session id: " + sessionId);
        }
    }

    public static RouteValidation buildNamedSession(Context context, String title, Session session, ArrayList<MapRoute> points) {
        session.setName(title);
        return buildSession(context, session, points);
    }

    public static RouteValidation buildSession(Context context, Session session, ArrayList<MapRoute> points) {
        return buildSession(context, session, points, false);
    }

    /**
     * points is sorted in place, and with checkValidity it also loses rejected points, so the
     * caller's list changes. The returned session is a copy; sessionWithName is not modified.
     */
    public static RouteValidation buildSession(Context context, Session sessionWithName, ArrayList<MapRoute> points, boolean checkValidity) {
        Session result = new Session(sessionWithName);
        ClimbStats climbStats = new ClimbStats();
        MapRoute lastMapPoint = null;
        float lastDistance = 0;
        float totalDistance = 0;
        float maximumSpeed = 0;
        long totalTime = 0;
        long stoppedTime = 0;
        double avgSpeedSum = 0;
        long numSpeedPoints = 0;
        PaceStats traceStats = new PaceStats(null);
        sortPointsByTime(points);
        RunDetector runDetector = null;
        ArrayList<MapRoute> eliminatedPoints = null;
        // The run detector and its list of removed points exist only when validity is checked.
        // Both stay null otherwise, so every later use is behind the same flag.
        if (checkValidity) {
            runDetector = new RunDetector();
            runDetector.setEnabled(true);
            eliminatedPoints = new ArrayList<>();
        }
        for (int i = 0; i < points.size(); i++) {
            MapRoute point = points.get(i);
            if (checkValidity) {
                ActivityDescriptor descriptor = new ActivityDescriptor("Ski", point.getLatitude(), point.getLongitude(), 1.0, 30, (float) point.getAltitude());
                descriptor.setTimestamp(point.getTimestamp());
                // A rejected point is skipped before lastMapPoint moves on, so the next kept point
                // measures distance and time from the last kept point.
                if (!runDetector.isOnRun(descriptor, point.getTimestamp(), point.getAltitude(), 5.0, point.getIssue())) {
                    eliminatedPoints.add(point);
                    continue;
                }
            }
            long timeDiff = 0;
            if (lastMapPoint != null) {
                float distance = GeoMath.distance(lastMapPoint.getLatitude(), lastMapPoint.getLongitude(), point.getLatitude(), point.getLongitude());
                totalDistance += distance;
                timeDiff = point.getTimestamp() - lastMapPoint.getTimestamp();
                // Every gap adds to the total time. A gap of 15000 ms or more also counts fully as
                // stopped time. Gaps of 5 s, 20 s and 3 s give totalTime 28000 and stoppedTime
                // 20000.
                totalTime += Math.abs(timeDiff);
                // timeDiff is cleared so ActivityStats below receives a gap only when that gap
                // counted as a stop, and 0 otherwise.
                timeDiff = 0;
                if (Math.abs(point.getTimestamp() - lastMapPoint.getTimestamp()) >= 15000L) {
                    timeDiff = Math.abs(point.getTimestamp() - lastMapPoint.getTimestamp());
                    stoppedTime += timeDiff;
                }

                // The difference equals the step just added to totalDistance, so each climb step
                // pairs the horizontal distance with the absolute altitude change.
                distance = totalDistance - lastDistance;
                climbStats.addStep(distance, Math.abs((float) point.getAltitude() - (float) lastMapPoint.getAltitude()));
                lastDistance = totalDistance;
            }
            // Top speed takes the largest recorded maxSpeed. An average speed can raise it only
            // for a point whose maxSpeed is 0. With a current top of 10, a point with max 0 and
            // average 12 sets 12, but max 8 and average 12 leave 10.
            if (point.getMaxSpeed() > maximumSpeed) {
                maximumSpeed = point.getMaxSpeed();
            } else {
                if (point.getAverageSpeed() > maximumSpeed) {
                    if (point.getMaxSpeed() == 0 && point.getAverageSpeed() > 0) {
                        maximumSpeed = point.getAverageSpeed();
                    }
                }
            }
            // traceStats receives the running total time, not the single gap.
            traceStats.addTime(totalTime);

            climbStats.setLastAltitude(point.getAltitude());
            climbStats.trackAltitude(point.getAltitude());
            traceStats.addActivity(new ActivityStats(
                    (float) point.getAltitude(),
                    totalDistance,
                    point.getAverageSpeed(),
                    new GeoCoordinate(point.getLatitude(), point.getLongitude()),
                    point.getTimestamp(),
                    timeDiff,
                    totalTime));
            // Only points averaging at least 2.0 count toward the mean speed. Averages 1.5, 4 and
            // 6 give (4 + 6) / 2 = 5.
            if (point.getAverageSpeed() >= 2.0F) {
                avgSpeedSum += point.getAverageSpeed();
                numSpeedPoints++;
            }
            lastMapPoint = point;
        }
        if (checkValidity) {
            // Rejected points are removed only after the loop, so the list is not changed while it
            // is being indexed.
            points.removeAll(eliminatedPoints);
        }
        // The altitude range is taken after removal, so rejected points do not affect it.
        double[] minmax = findValueRange(points);
        double avgSpeed = 0;
        if (numSpeedPoints != 0) {
            avgSpeed = avgSpeedSum / numSpeedPoints;
            // The NaN check covers sums that are not numbers; a zero count never reaches this
            // division because of the check above.
            if (Float.isNaN((float) avgSpeed)) {
                avgSpeed = 0;
            }
        }
        //update session values based on measurements
        result.setTotalAscent(climbStats.getTotalAscent());
        result.setTotalDescent(climbStats.getTotalDescent());
        result.setMaxClimb(climbStats.getMaxClimb());
        result.setMaxAltitude((float) minmax[1]);
        result.setMinAltitude((float) minmax[0]);
        result.setAveragePace((float) traceStats.getAveragePace());
        result.setSpeedSamples(traceStats.getSpeedSamples());
        result.setMaxSpeed((float) traceStats.getMaxSpeed());
        result.setMaxSpeedTime(traceStats.getMaxSpeedTime());
        result.setStoppedTime(stoppedTime);
        result.setTopSpeed(maximumSpeed);
        result.setAverageSpeed((float) avgSpeed);
        result.setDistance(totalDistance);
        result.setDuration(totalTime);
        result.setAscentRatio(climbStats.getAscentRatio());
        result.setClimbRate(climbStats.getClimbRate());
        result.setGradeSum(climbStats.getGradeSum());
        // Points and fast rides are copied onto the result only during a validity check; otherwise
        // they come from the session copy as they were.
        if (checkValidity) {
            result.setFastRides(sessionWithName.getFastRides());
            result.setPoints(points);
        }
        RouteValidation validationResult = new RouteValidation();
        validationResult.session = result;
        // points holds the same point list that was used, after any removals, not a separate
        // list of problem points.
        validationResult.points = points;
        return validationResult;
    }


    /**
     * Each segment is sorted on its own, and distance and time are summed only between neighbours
     * inside a segment. The gap between one segment's last point and the next segment's first adds
     * nothing. No run detection is applied.
     */
    public static RouteValidation calculateSegmentedStats(Context context, Session sessionWithName, ArrayList<ArrayList<MapRoute>> segments) {
        Session result = new Session(sessionWithName);
        ClimbStats climbStats = new ClimbStats();
        float lastDistance = 0;
        float totalDistance = 0;
        float maximumSpeed = 0;
        long totalTime = 0;
        long stoppedTime = 0;
        double avgSpeedSum = 0;
        long numSpeedPoints = 0;
        PaceStats traceStats = new PaceStats(null);
        RouteValidation validationResult = new RouteValidation();
        validationResult.points = new ArrayList<>();
        for (ArrayList<MapRoute> points : segments) {
            sortPointsByTime(points);
            for (int i = 0; i < points.size(); i++) {
                MapRoute point = points.get(i);
                long timeDiff = 0;
                // The first point of each segment has no predecessor here, so it adds only speed,
                // altitude and activity data.
                if (i > 0) {
                    MapRoute lastMapPoint = points.get(i - 1);
                    float distance = GeoMath.distance(lastMapPoint.getLatitude(), lastMapPoint.getLongitude(), point.getLatitude(), point.getLongitude());
                    totalDistance += distance;
                    totalTime += Math.abs(point.getTimestamp() - lastMapPoint.getTimestamp());
                    timeDiff = 0;
                    if (Math.abs(point.getTimestamp() - lastMapPoint.getTimestamp()) >= 15000L) {
                        timeDiff = Math.abs(point.getTimestamp() - lastMapPoint.getTimestamp());
                        stoppedTime += timeDiff;
                    }
                    // lastDistance carries across segments, but because totalDistance and
                    // lastDistance advance together, the difference is still only this step's
                    // distance.
                    distance = totalDistance - lastDistance;
                    climbStats.addStep(distance, Math.abs((float) point.getAltitude() - (float) lastMapPoint.getAltitude()));
                    lastDistance = totalDistance;
                }
                if (point.getMaxSpeed() > maximumSpeed) {
                    maximumSpeed = point.getMaxSpeed();
                } else {
                    if (point.getAverageSpeed() > maximumSpeed) {
                        if (point.getMaxSpeed() == 0 && point.getAverageSpeed() > 0) {
                            maximumSpeed = point.getAverageSpeed();
                        }
                    }
                }
                traceStats.addTime(totalTime);

                // The first point of a new segment still updates the last altitude, so the first
                // climb step of that segment starts from its own first point.
                climbStats.setLastAltitude(point.getAltitude());
                climbStats.trackAltitude(point.getAltitude());
                traceStats.addActivity(new ActivityStats(
                        (float) point.getAltitude(),
                        totalDistance,
                        point.getAverageSpeed(),
                        new GeoCoordinate(point.getLatitude(), point.getLongitude()),
                        point.getTimestamp(),
                        timeDiff,
                        totalTime));
                if (point.getAverageSpeed() >= 2.0F) {
                    avgSpeedSum += point.getAverageSpeed();
                    numSpeedPoints++;
                }
            }
            //calculate segments separately, add them all together for full stats
            validationResult.points.addAll(points);
        }
        // Altitude range covers all segments together because every segment was appended to
        // points.
        double[] minmax = findValueRange(validationResult.points);
        double avgSpeed = 0;
        if (numSpeedPoints != 0) {
            avgSpeed = avgSpeedSum / numSpeedPoints;
            if (Float.isNaN((float) avgSpeed)) {
                avgSpeed = 0;
            }
        }
        //update session values based on measurements
        result.setTotalAscent(climbStats.getTotalAscent());
        result.setTotalDescent(climbStats.getTotalDescent());
        result.setMaxClimb(climbStats.getMaxClimb());
        result.setMaxAltitude((float) minmax[1]);
        result.setMinAltitude((float) minmax[0]);
        result.setAveragePace((float) traceStats.getAveragePace());
        result.setSpeedSamples(traceStats.getSpeedSamples());
        result.setMaxSpeed((float) traceStats.getMaxSpeed());
        result.setMaxSpeedTime(traceStats.getMaxSpeedTime());
        result.setStoppedTime(stoppedTime);
        result.setTopSpeed(maximumSpeed);
        result.setAverageSpeed((float) avgSpeed);
        result.setDistance(totalDistance);
        result.setDuration(totalTime);
        result.setAscentRatio(climbStats.getAscentRatio());
        result.setClimbRate(climbStats.getClimbRate());
        result.setGradeSum(climbStats.getGradeSum());
        validationResult.session = result;
        return validationResult;
    }

    /**
     * Sorts in place by ascending timestamp. Equal timestamps return 0, and Collections.sort is
     * stable, so points with the same time keep their earlier order.
     */
    private static void sortPointsByTime(ArrayList<MapRoute> points) {
        Collections.sort(points, new Comparator() {
            public int compareByTime(MapRoute points1, MapRoute points2) {
                if (points1.getTimestamp() > points2.getTimestamp()) {
                    return 1;
                } else if (points1.getTimestamp() == points2.getTimestamp()) {
                    return 0;
                } else {
                    return -1;
                }
            }

            // The raw Comparator receives Objects, so each one is cast to MapRoute. A list holding
            // anything else would fail here with a ClassCastException.
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((MapRoute) o1, (MapRoute) o2);
            }
        });
    }
}
