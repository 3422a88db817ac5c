/*
 * Wraps one SQLite file as a process-wide singleton that stores ski sessions, their route points,
 * fast rides, pause points, a user profile, tracking state and per-session leaderboard flags. A
 * private SQLiteOpenHelper creates or migrates this file at schema version 16. Reads map cursor
 * columns by position into model objects. Writes take model objects whose TableRow lists name each
 * target table and its values. Most writes end with notifyListeners, so registered DataListeners
 * can refresh. Imports open a second database file, copy its tables into lists, recompute vertical
 * totals and merge in only rows not already present, handling the main tables and their Backup
 * twins in two passes.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import app.history2.LeaderboardSubmitter;
import app.model.FastRideRecord;
import app.model.MapRoute;
import app.model.PausePoint;
import app.model.Session;
import app.model.SessionEvent;
import app.model.TrackingValuesBackup;
import app.model.UserProfile;
import profile.Gender;
import app.altimeter.AppSettings;
import app.altimeter.MissingValueRepairThread;
import app.altimeter.GpxExporter;
import model.SessionInterval;

/**
 * Only one instance exists, created by getInstance. Its helper caches a single SQLiteDatabase
 * connection that every method shares. Many of the writing methods are synchronized on this
 * instance, so those writes run one at a time.
 */
public class SkiDatabase {

    /** Callback invoked when database is ready (after upgrade completes) */
    public interface OpenCallback {
        /**
         * Receives the open database and the old and new version numbers that onUpgrade recorded.
         * The helper calls it from onOpen, and only when an upgrade ran during that open.
         */
        void onSchemaReady(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public interface DataListener {
        /**
         * Runs synchronously after writes such as inserts, updates and deletes of sessions,
         * routes, pause points and fast rides. saveProfile and the mark methods do not trigger it.
         */
        void onDataChanged();
    }

    /**
     * importDatabase returns SUCCESS when at least one row was merged, EMPTY when every imported
     * row was already present, and FAILED when reading SkiInfos, MapRoutes or FastRides from the
     * file threw.
     */
    public enum ImportResult {
        SUCCESS,EMPTY,FAILED,CANT_ACCESS
    }

    /**
     * Creates the singleton on the first call and returns that same object afterwards. The context
     * passed on the first call is kept for database paths and upgrade work; contexts passed on
     * later calls are ignored.
     */
    public static SkiDatabase getInstance(Context ctx)
    {
        if(instance == null)
        {
            instance = new SkiDatabase(ctx);
        }
        return instance;
    }

    /**
     * Sets the session's AltitudeSend, SpeedSend and DistanceSend flags to 0, creating its
     * checklist row if needed. The session then passes queryStat's NOT EXISTS filter again. All
     * three changes share one transaction, so a failing statement is logged and rethrown, and
     * endTransaction rolls back any flags already cleared.
     */
    public synchronized void updateLeaderboardChecklist(Session session)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            // Each clear first runs INSERT OR IGNORE, so a session that never had a checklist row
            // gets one here, with every flag at 0.
            clearChecklistFlag(database,session.getSessionId(),"AltitudeSend");
            clearChecklistFlag(database,session.getSessionId(),"SpeedSend");
            clearChecklistFlag(database,session.getSessionId(),"DistanceSend");
            database.setTransactionSuccessful();
            notifyListeners();
        } catch (Exception e) {
            Log.d("DB update", "Update LeaderboardChecklist Failed");
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sets AltitudeSend to 1 for every session now in SkiInfos, which hides all of them from
     * getMaxAltitudeStat. Sessions added later have no checklist row, so they count as unsent
     * until this runs again.
     */
    public void markAltitudeSent()
    {
        markAllSessionsSent("AltitudeSend");
    }

    /**
     * Same as markAltitudeSent for the DistanceSend flag, which getTotalDistanceStat filters on.
     */
    public void markDistanceSent()
    {
        markAllSessionsSent("DistanceSend");
    }


    /**
     * Same as markAltitudeSent for the SpeedSend flag, which getMaxSpeedStat filters on.
     */
    public void markSpeedSent()
    {
        markAllSessionsSent("SpeedSend");
    }


    /**
     * Returns the highest MaxAltitude among sessions whose AltitudeSend flag is not 1, with that
     * session's id and coordinates from one of its route rows. Returns null when SkiInfos is empty
     * or every session is flagged.
     */
    public LeaderboardSubmitter.LocationFix getMaxAltitudeStat()
    {
        return queryStat("MaxAltitude","AltitudeSend");
    }

    public LeaderboardSubmitter.LocationFix getMaxSpeedStat()
    {
        // MaxSpeed is qualified with its table because MapRoutes also has a MaxSpeed column, so an
        // unqualified name would be ambiguous in the joined query. TotalDistance and MaxAltitude
        // exist only in SkiInfos and need no prefix.
        return queryStat("SkiInfos.MaxSpeed","SpeedSend");
    }

    public LeaderboardSubmitter.LocationFix getTotalDistanceStat()
    {
        return queryStat("TotalDistance","DistanceSend");
    }

    /**
     * Runs the query built by buildStatQuery and maps the first row as value, session id, latitude
     * and longitude, the same order as the SELECT list. LIMIT 1 returns at most one row, and an
     * empty result yields null, so callers must check for null.
     */
    private LeaderboardSubmitter.LocationFix queryStat(String column, String checkColumnStr)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = buildStatQuery(column, checkColumnStr);

        LeaderboardSubmitter.LocationFix result = null;
        Cursor cursor  = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // A session with no route rows still appears through the LEFT JOIN, with null Latitude
            // and Longitude in columns 2 and 3.
            result = new LeaderboardSubmitter.LocationFix(cursor.getFloat(0),cursor.getLong(1), cursor.getFloat(2), cursor.getFloat(3));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;

    }

    /**
     * Reads a session's pause rows, highest id first. SELECT * yields id, sessionId, pointId,
     * pauseTime and resumeTime, which is the order PausePoint's constructor takes. An unknown
     * session gives an empty list.
     */
    public ArrayList getPausePointsForSession(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT * FROM PausePoint WHERE sessionId = ? ORDER BY id DESC";
        ArrayList<PausePoint> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves the position after the last row, so the loop
            // body never runs and the list stays empty. The other loops in this class rely on the
            // same behavior.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The flag picks PausePointBackup or PausePoint. Both tables are created with identical
     * columns, so one mapping serves both. No ORDER BY is given, so rows come in the order the
     * table scan returns them.
     */
    public ArrayList getAllPausePoints(boolean backup)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = backup ? "SELECT * FROM PausePointBackup" : "SELECT * FROM PausePoint";
        ArrayList<PausePoint> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Rebuilds the stored profile from the profile table, decoding gender from its stored tag and
     * birthday from its timestamp. Never returns null: an empty table or an error before the first
     * row is read yields a default UserProfile.
     */
    public UserProfile getProfile()
    {
        UserProfile profile = null;


        try (Cursor res = helper.getReadableDatabase().query(
                "profile",
                null, // get everything
                null, null, null, null, null
        )) {

            // Each row overwrites profile, so if the table held several rows the last one read
            // would win. saveProfile deletes every row before inserting, which normally leaves
            // exactly one.
            while(res.moveToNext()){
                res.getLong(res.getColumnIndex("_id"));
                String path = res.getString(res.getColumnIndex("profile_image_path"));
                String nickname = res.getString(res.getColumnIndex("nickname"));
                String email = res.getString(res.getColumnIndex("email"));
                String firstName = res.getString(res.getColumnIndex("first_name"));
                String lastName = res.getString(res.getColumnIndex("last_name"));
                String city = res.getString(res.getColumnIndex("city"));
                String state = res.getString(res.getColumnIndex("state"));
                // The gender column is declared TEXT, but saveProfile writes 0, 1 or 2, and getInt
                // converts the stored value back to a number.
                int genderTag = res.getInt(res.getColumnIndex("gender"));
                long birthdayTimestamp = res.getLong(res.getColumnIndex("birthday"));
                float height = res.getFloat(res.getColumnIndex("height"));
                float weight = res.getFloat(res.getColumnIndex("weight"));
                Gender gender = Gender.NOT_CHOSEN;
                // Tags 1 and 2 map to MAN and WOMAN. Tag 0, or any other value, keeps NOT_CHOSEN,
                // which mirrors the encoding in saveProfile.
                switch (genderTag)
                {
                    case 1: {
                        gender = Gender.MAN;
                        break;
                    }
                    case 2: {
                        gender = Gender.WOMAN;
                        break;
                    }
                }
                Date date = new Date(birthdayTimestamp);
                // A timestamp of 0 becomes null, so a birthday exactly at the epoch cannot be told
                // apart from no birthday.
                date = birthdayTimestamp == 0 ? null : date;
                profile = new UserProfile(path,nickname,email,firstName,lastName,city,state,gender,date,height,weight);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return profile == null ? new UserProfile() : profile;

    }



    /**
     * Creating the helper opens nothing. SQLiteOpenHelper opens, creates or upgrades the file on
     * the first getReadableDatabase or getWritableDatabase call, which always happens after this
     * constructor has set context.
     */
    private SkiDatabase(Context context)
    {
        helper = new DatabaseHelper(context);
        this.context = context;

    }

    /**
     * Holds the singleton that getInstance sets on first use. It keeps the helper and connection
     * alive for the life of the process.
     */
    private static SkiDatabase instance;
    /**
     * Stays null until addListener first runs, and notifyListeners treats null and empty the same
     * way. Listeners are held strongly and called in the order they were added.
     */
    private ArrayList<DataListener> listeners;
    /**
     * Owns the one cached connection. Every query and write in this class goes through it,
     * including the writes made by the inner helper's upgrade steps.
     */
    private final DatabaseHelper helper;
    /**
     * Used to resolve the database file path in exportDatabase. The helper's onUpgrade also passes
     * it to AppSettings and MissingValueRepairThread.
     */
    private final Context context;


    /**
     * Returns null when no SkiInfos row has this id.
     */
    public Session getSession(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        return readSession(sessionId, database);
    }

    /**
     * Returns sessions whose id lies between minId and maxId, both ends included, in table order.
     * If minId is greater than maxId, the list is empty. Unlike querySessions, this reads Imported
     * and ImportTime at fixed positions 21 and 22, so the table must already have those columns.
     */
    public ArrayList<Session> getSessionsInRange(long minId, long maxId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Both ids are long values joined straight into the SQL text, so they always appear as
        // plain numbers and need no selection arguments.
        String query = "SELECT * FROM SkiInfos WHERE SessionId >= "+minId+" AND SessionId <= "+maxId;
        ArrayList<Session> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The positions follow SkiInfos' column order. ALTER TABLE appends columns, and
                // the version 5 and version 12 upgrade steps append the vertical and import
                // columns in the order onCreate declares them. So indexes 18 to 22 match in both
                // newly created and upgraded tables.
                list.add(
                        new Session(
                                cursor.getLong(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getFloat(4),
                                cursor.getFloat(5),
                                cursor.getFloat(6),
                                cursor.getFloat(7),
                                cursor.getFloat(8),
                                cursor.getLong(9),
                                cursor.getLong(10),
                                cursor.getLong(11),
                                cursor.getLong(12),
                                cursor.getFloat(13),
                                cursor.getFloat(14),
                                cursor.getInt(15),
                                cursor.getInt(16),
                                cursor.getInt(17),
                                cursor.getFloat(18),
                                cursor.getFloat(19),
                                cursor.getFloat(20),
                                cursor.getInt(21),
                                cursor.getLong(22)
                        )
                );
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the values from the last TrackingValues row read, or an all-zero, not-measuring
     * backup when the table is empty or the cursor is null.
     */
    public TrackingValuesBackup getTrackingState()
    {
        SQLiteDatabase database = helper.getReadableDatabase();

        String GET_TRACK_VALUES = "SELECT * FROM TrackingValues";
        Cursor res = database.rawQuery(GET_TRACK_VALUES, null);
        // This default is returned unchanged when there are no rows, so callers get a non-null
        // object with id, session and timestamp all 0 and measuring false.
        TrackingValuesBackup table = new TrackingValuesBackup(
                0L,
                0L,
                0.0d,
                0.0d,
                0L,
                false);
        if (res != null) {
            res.moveToFirst();
            while (!res.isAfterLast()) {

                table = new TrackingValuesBackup(
                        res.getLong(0),
                        res.getLong(1),
                        res.getDouble(2),
                        res.getDouble(3),
                        res.getLong(4),
                        res.getInt(5) != 0
                );

                res.moveToNext();
            }
            res.close();
        }
        return table;
    }

    /**
     * True when at least one FastRides row references the session. Only the row count is used, not
     * the columns returned by SELECT *.
     */
    public boolean hasFastRides(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT * FROM FastRides WHERE SessionId = ? ";
        Cursor res = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        boolean exists = res != null && res.getCount() > 0;
        res.close();
        return exists;
    }

    /**
     * Reads another database file into memory, then merges it into this one. The main tables are
     * required and the pause and backup tables are optional. Vertical totals for the main sessions
     * are recomputed from the file's routes before merging. The result reports FAILED, EMPTY or
     * SUCCESS depending on whether reading failed and on how many new rows mergeImportedData
     * inserted.
     */
    public ImportResult importDatabase(File inputFile)
    {
        // openOrCreateDatabase runs before the try blocks, so a file that cannot be opened as a
        // database throws out of this method instead of returning FAILED. A missing file is
        // created empty, and the SkiInfos query below then fails, giving FAILED.
        SQLiteDatabase inputDatabase = SQLiteDatabase.openOrCreateDatabase(inputFile, null);
        ArrayList<Session> sessions = new ArrayList<>();
        ArrayList<MapRoute> routes = new ArrayList<>();
        ArrayList<FastRideRecord> fastRides = new ArrayList<>();
        ArrayList<PausePoint> pausePoints = new ArrayList<>();

        ArrayList<Session> sessionsBackup = new ArrayList<>();
        ArrayList<MapRoute> routesBackup = new ArrayList<>();
        ArrayList<FastRideRecord> fastRidesBackup = new ArrayList<>();
        ArrayList<PausePoint> pausePointsBackup = new ArrayList<>();

        ImportResult result = ImportResult.SUCCESS;
        // The SkiInfos, MapRoutes and FastRides reads share one try. Any failure here marks the
        // import FAILED, and the early return below then discards whatever the lists already hold.
        try {
            //Read required tables from the imported database
            String querySkiInfos = "SELECT * FROM SkiInfos ORDER BY SessionId DESC";
            readSessionRows(inputDatabase,sessions,querySkiInfos);

            String queryMapRoutes = "SELECT * FROM MapRoutes";
            readMapRoutes(inputDatabase,routes,queryMapRoutes);

            String queryFastRides = "SELECT * FROM FastRides";
            readFastRides(inputDatabase,fastRides,queryFastRides);


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("SkiTrackerImport", "Exception: " + ex);
            result = ImportResult.FAILED;
        }

        // Pause points and backup tables are read in a separate try, and a failure there is only
        // logged. The upgrade path adds these tables at version 9, so files from earlier versions
        // lack them. A failure also skips every later read in this block, leaving those lists
        // empty or partly filled.
        try {
            String queryPausePoints = "SELECT * FROM PausePoint";
            readPausePoints(inputDatabase,pausePoints,queryPausePoints);
            String queryBackupSessionInfos = "SELECT * FROM SkiInfosBackup ORDER BY SessionId DESC";
            readSessionRows(inputDatabase,sessionsBackup,queryBackupSessionInfos);

            String queryMapRoutesBackup = "SELECT * FROM MapRoutesBackup";
            readMapRoutes(inputDatabase,routesBackup,queryMapRoutesBackup);

            String queryFastRidesBackup = "SELECT * FROM FastRidesBackup";
            readFastRides(inputDatabase,fastRidesBackup,queryFastRidesBackup);

            String queryPausePointsBackup = "SELECT * FROM PausePointBackup";
            readPausePoints(inputDatabase,pausePointsBackup,queryPausePointsBackup);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.d("SkiTrackerImport", "Exception: " + ex);
        }

        // The input file is closed before any write to this database, and all later steps work on
        // the lists in memory.
        inputDatabase.close();

        if (result != ImportResult.SUCCESS)
        {
            return result;
        }

        // Vertical totals are recomputed from the imported routes for the main sessions only,
        // replacing the values read from the file. Backup sessions keep their stored values.
        computeAllVerticalStats(sessions,routes);


        // The main tables are merged before the backups. Each call returns how many new sessions,
        // routes, fast rides and pause points it inserted; routes at the default coordinates are
        // not counted.
        long firstBlock = mergeImportedData(sessions, routes, fastRides, pausePoints, false);
        long secondBlock = mergeImportedData(sessionsBackup, routesBackup, fastRidesBackup, pausePointsBackup, true);

        long sum = firstBlock + secondBlock;

        Log.d("SkiTrackerImport", "End of import, done: " + sum);

        // For example, three new sessions and nothing new in the backups give a sum of 3 and
        // SUCCESS. A file whose rows all exist already gives 0 and EMPTY.
        if(sum > 0)
        {
            return ImportResult.SUCCESS;
        }
        else
        {
            return ImportResult.EMPTY;
        }

    }




    /**
     * True only when the session has three or more route rows, so one or two rows count as having
     * no routes. The ORDER BY does not change the count.
     */
    public boolean hasMapRoutes(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp DESC";
        Cursor res = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        // getCount runs the query to its end, so this loads every matching row just to count them.
        boolean hasRoutes = res != null && res.getCount() > 2;
        res.close();
        return hasRoutes;
    }

    /**
     * True when a SkiInfos row with this id exists; the count is at most 1 because SessionId is
     * the primary key.
     */
    public boolean hasSession(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT * FROM SkiInfos WHERE SessionId = ? ";
        Cursor res = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        boolean hasRoutes = res != null && res.getCount() > 0;
        if (res != null) {
            res.close();
        }
        return hasRoutes;
    }

    /**
     * Returns each distinct positive Issue code on the session's route rows, one entry per code
     * because of GROUP BY. Rows with Issue 0, the column default, are left out. No ORDER BY is
     * given.
     */
    public ArrayList getIssues(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT Issue FROM MapRoutes WHERE SessionId = ? AND Issue > 0 GROUP BY Issue";
        Cursor res = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        ArrayList<Integer> result = new ArrayList<>();
        if (res != null) {
            res.moveToFirst();
            while (!res.isAfterLast()) {
                result.add(res.getInt(0));
                res.moveToNext();
            }
            res.close();
        }
        return result;
    }

    /**
     * Inserts the session without deleting first, unlike saveSession. If the id already exists,
     * SQLiteDatabase.insert returns -1 for that row instead of throwing, and the stored row stays
     * unchanged.
     */
    public void insertSession(Session session)
    {
        insertRecord(session);
    }

    /**
     * Inserts every TableRow the bundle supplies into the table it names, with no transaction.
     * Each insert commits on its own, and a failing one, which insert reports as -1, does not stop
     * the rest.
     */
    public synchronized void insertRecord(SessionBundle record)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TableRow table : record.getRows()) {
            database.insert(table.getTableName(), null, table.getValues());
        }
        notifyListeners();
    }

    /**
     * Same insert loop as insertRecord. If the connection has foreign keys on, a route whose
     * SessionId has no SkiInfos row is rejected and insert returns -1.
     */
    public synchronized void insertMapRoute(MapRoute route)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TableRow table : route.getRows()) {
            database.insert(table.getTableName(), null, table.getValues());
        }
        notifyListeners();
    }

    /**
     * Stores one route point at MapRoute's default coordinates with random values. nextDouble and
     * nextFloat return values in [0, 1), so altitude falls in [100, 300), average speed in [1, 5)
     * and max speed in [6, 12). Issue is 0.
     */
    public void insertSampleRoute(long sessionId)
    {
        Random r = new Random();
        final double altitude = r.nextDouble() * 200 + 100;
        final float avgSpeed = r.nextFloat() * 4 + 1;
        final float maxSpeed = r.nextFloat() * 6 + 6;
        MapRoute record = new MapRoute(sessionId,MapRoute.defaultLatitude,MapRoute.defaultLongitude,sessionId,altitude,avgSpeed,maxSpeed,sessionId -5000,0);

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys = false");
        for (TableRow table : record.getRows()) {
            db.insert(table.getTableName(), null, table.getValues());
        }

        notifyListeners();
        db.execSQL("PRAGMA foreign_keys = true");
    }

    /**
     * Same as insertRecord, but it asks the bundle for its rows with the flag set to true, and
     * those rows name the tables written to.
     */
    public synchronized void insertBackupRecord(SessionBundle record)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TableRow table : record.getRows(true)) {
            database.insert(table.getTableName(), null, table.getValues());
        }
        notifyListeners();
    }

    /**
     * Changes the existing SkiInfos row in place through writeSession's update mode. No delete
     * runs, so route and fast-ride rows are untouched, and a missing session id updates zero rows
     * without error.
     */
    public synchronized void updateSession(Session record)
    {
        writeSession(record,helper.getWritableDatabase(),true);
    }

    /**
     * Merges the values of all of the record's rows into one ContentValues, where a key in a later
     * row overwrites the same key from an earlier row. It then updates the PausePoint row whose id
     * matches the record's id.
     */
    public synchronized void updatePausePoint(PausePoint record)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        // Set before beginTransaction because SQLite ignores changes to foreign_keys made inside a
        // transaction. The same order is used in writeSession and writeFixes.
        database.execSQL("PRAGMA foreign_keys=ON;");

        database.beginTransaction();
        try {
            TableRow [] rows = record.getRows();
            ContentValues values = new ContentValues();
            for (TableRow table : rows) {
                ContentValues tableValues = table.getValues();
                values.putAll(tableValues);
            }
            database.update("PausePoint",values,"id = ?",new String[]{String.valueOf(record.getId())});
            database.setTransactionSuccessful();
            notifyListeners();
        } catch (Exception e) {
            Log.d("DB Session update", "Update Failed");
        }
        database.endTransaction();
    }


    /**
     * Must be set before the first database access. The helper calls the callback from onOpen,
     * which runs when the connection is first opened, and only if onUpgrade ran during that same
     * open.
     */
    public void setOpenCallback(OpenCallback callback)
    {
        helper.setCallback(callback);
    }

    /**
     * Null listeners are ignored. The same listener added twice is called twice per notification.
     */
    public void addListener(DataListener listener)
    {
        if(listener == null) return;
        if(listeners == null)
        {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Copies the raw database file into os in 1 KB chunks, then closes os, so the caller must not
     * write to the stream afterwards. The nested finally closes the input file even if closing os
     * throws. The path is built from the same file name that the helper passes to
     * SQLiteOpenHelper.
     */
    public void exportDatabase(OutputStream os) throws IOException
    {
        String DB_PATH = context.getDatabasePath("skitracker_store").getPath();

        Log.d("SkiTrackerDatabase", "Database file path: " + DB_PATH);

        File inputFile = new File(DB_PATH);

        FileInputStream fis = new FileInputStream(inputFile);

        try {
            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Every chunk is written with the
            // exact length read, so the last partial chunk is not padded.
            while ((length = fis.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
        } finally {
            // Close the streams
            try {
                os.close();
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Same chunked copy as exportDatabase, but to a file at path, which FileOutputStream creates
     * or truncates. It resolves the database path from the context argument, not the stored one.
     * If opening the output throws, os stays null and only the input stream is closed.
     */
    public void copyDatabaseTo(String path, Context context) throws IOException
    {

        String DB_PATH = context.getDatabasePath("skitracker_store").getPath();

        Log.d("SkiTrackerDatabase", "Database file path: " + DB_PATH);

        File inputFile = new File(DB_PATH);

        FileInputStream fis = new FileInputStream(inputFile);
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
        } finally {
            // Close the streams
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Uses writeSession's replace mode. With foreign keys on, deleting the SkiInfos row also
     * removes the session's MapRoutes and FastRides rows through ON DELETE CASCADE. PausePoint and
     * LeaderboardChecklist rows have no foreign key and remain.
     */
    public synchronized void saveSession(Session session)
    {
        writeSession(session,helper.getWritableDatabase(),false);
    }

    /**
     * Writes the session's route points and fast rides, which saveSession's replace path has just
     * deleted with its SkiInfos row.
     */
    public synchronized void saveSessionDetails(Session session)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<SessionBundle> records = new ArrayList<>();
        // Null point or fast-ride lists are skipped, so a session without them writes nothing and
        // still notifies listeners.
        if (session.getPoints() != null) records.addAll(session.getPoints());
        if (session.getFastRides() != null) records.addAll(session.getFastRides());
        // All inserts share one transaction, so they commit together. Any exception from insert or
        // getRows rolls back every row and skips notifyListeners, because the exception leaves the
        // method before that line.
        database.beginTransaction();
        try {
            for (SessionBundle record : records) {
                for (TableRow table : record.getRows()) {
                    database.insert(table.getTableName(), null, table.getValues());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyListeners();
    }

    /**
     * For each row, insertWithOnConflict with CONFLICT_REPLACE either replaces a row with the same
     * primary key or adds a new one. If that returns -1, the fallback update has no where clause,
     * so it writes the values into every row of the table.
     */
    public synchronized void upsertTrackingState(TrackingValuesBackup table)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        for (TableRow dbTable : table.getRows())
        {
            long id = database.insertWithOnConflict(dbTable.getTableName(),null,dbTable.getValues(),SQLiteDatabase.CONFLICT_REPLACE);
            if(id == -1)
            {
                database.update(dbTable.getTableName(),dbTable.getValues(),null, null);
            }
        }
        notifyListeners();
    }

    /**
     * Calls computeVerticalStats for each session against the full route list, so the work is
     * sessions times routes. For example, 50 sessions and 10,000 points means 500,000 route
     * checks. The sessions are changed in place; nothing is written to the database here.
     */
    public void computeAllVerticalStats(ArrayList<Session> sessions, ArrayList<MapRoute> routes)
    {
        for(int i = 0 ; i < sessions.size(); i++)
        {
            Session rec = sessions.get(i);
            computeVerticalStats(rec, routes);
        }
    }

    /**
     * Inserts the imported sessions, routes, fast rides and pause points that are not already
     * present, either into the main tables or, when backup is true, through the bundles' backup
     * rows. Sessions are matched by SessionId, routes and fast rides by the session they belong
     * to, and pause points by pointId. Returns the number of inserted items, not counting routes
     * at the default coordinates.
     */
    public long mergeImportedData(ArrayList<Session> sessions, ArrayList<MapRoute> routes, ArrayList<FastRideRecord> fastRides, ArrayList<PausePoint> pausePoints, boolean backup){


        // Existing rows are fetched once per table before each loop. Duplicates are therefore
        // checked against the database as it was, not against rows inserted earlier in this same
        // merge.
        ArrayList<Session> databaseSessions = getAllSessions(backup);
        long done = 0;
        for (Session session : sessions) {

            boolean found = false;

            for(Session databaseSession : databaseSessions) {
                // Sessions match by id only. An imported session whose id already exists is
                // skipped even if its other values differ.
                if(databaseSession.getSessionId() == session.getSessionId()){
                    found = true;
                    break;
                }
            }

            if(!found)
            {
                if(backup) {
                    insertBackupRecord(session);
                }
                else
                {
                    // Main sessions go through saveSession, which also turns foreign keys on for
                    // the connection. Sessions are merged before routes and fast rides, so those
                    // rows find their SkiInfos parent when inserted.
                    saveSession(session);
                }
                done++;
            }
        }

        ArrayList<MapRoute> databaseRoutes = getAllMapRoutes(backup);

        for (MapRoute route : routes) {

            // Routes at MapRoute's default coordinates skip the session check below and are always
            // inserted, with foreign keys off so they need no parent session. They are not added
            // to done.
            if (route.getLatitude() == MapRoute.defaultLatitude && route.getLongitude() == MapRoute.defaultLongitude) {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.execSQL("PRAGMA foreign_keys = false");

                if (backup) {
                    insertBackupRecord(route);
                } else {
                    insertMapRoute(route);
                }

                db.execSQL("PRAGMA foreign_keys = true");
                continue;
            }

            boolean found = false;

            // A route is skipped when any existing route already has its session id, so a
            // session's points are imported only when the database had none for it. Because
            // databaseRoutes is not refreshed, every point of such a session is inserted. Example:
            // existing points for session 7 and imported points for sessions 7 and 8 mean only
            // session 8's points are added, each adding 1 to done.
            for (MapRoute databaseRoute: databaseRoutes) {
                if (databaseRoute.getSessionId() == route.getSessionId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                if (backup) {
                    insertBackupRecord(route);
                } else {
                    insertMapRoute(route);
                }
                done++;
            }
        }

        ArrayList<FastRideRecord> databaseFastRides = getAllFastRides(backup);

        for (FastRideRecord fastRide : fastRides) {

            boolean found = false;

            for (FastRideRecord databaseFastRide: databaseFastRides) {
                // Fast rides follow the same rule: all of a session's imported rides are added
                // only when the database had no ride for that session.
                if (databaseFastRide.getSessionId() == fastRide.getSessionId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                if (backup) {
                    insertBackupRecord(fastRide);
                } else {
                    insertRecord(fastRide);
                }
                done++;
            }
        }

        ArrayList<PausePoint> databasePausePoints = getAllPausePoints(backup);

        for (PausePoint pausePoint : pausePoints) {

            boolean found = false;

            for (PausePoint databasePausePoint: databasePausePoints) {
                // Pause points match on pointId alone, whatever their session, so a pause whose
                // pointId appears under any existing session is skipped.
                if (databasePausePoint.getPointId() == pausePoint.getPointId()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                if (backup) {
                    insertBackupRecord(pausePoint);
                }
                else {
                    insertRecord(pausePoint);
                }
                done++;
            }
        }

        return done;
    }


    /**
     * Sums the altitude changes across the session's route points, in the order of the routes
     * list, into uphill, downhill and total vertical. Route entries for other sessions are
     * skipped. The three results are stored on the session object, which the caller then saves.
     */
    public void computeVerticalStats(Session session, ArrayList<MapRoute> routes)
    {
        // The value -9999 means no valid altitude has been seen yet, so the first valid point only
        // sets the starting value and adds nothing.
        float altitude = -9999;
        float vertUp = 0;
        float vertDown = 0;
        float vertTotal = 0;
        for(MapRoute route : routes)
        {
            if(route.getSessionId() != session.getSessionId()) continue;
            // Altitudes are rounded to whole units before comparing, so a change of less than half
            // a unit can vanish. For example, 100.4 and 100.6 round to 100 and 101.
            float newAltitude = Math.round(route.getAltitude());

            // Points at or below 0 after rounding are skipped without replacing the previous
            // altitude, so a gap of zeros does not create a climb back up.
            if(newAltitude <= 0) continue;
            if(altitude != -9999) {
                if (newAltitude > altitude) {
                    // Example: altitudes 100.4, 103.6, 0 and 101.2 round to 100, 104, 0 and 101.
                    // The 0 is skipped, so uphill is 4, downhill is 3 and total is 7. Equal
                    // consecutive altitudes add nothing.
                    vertUp += Math.round(newAltitude - altitude);
                    vertTotal += Math.round(newAltitude - altitude);
                } else if (newAltitude < altitude) {
                    vertDown += Math.round(altitude - newAltitude);
                    vertTotal += Math.round(altitude - newAltitude);
                }
            }
            altitude = newAltitude;
        }

        // A session with no matching positive altitudes ends with all three values set to 0,
        // replacing whatever it held before.
        session.setVerticalDownhill(vertDown);
        session.setVerticalUphill(vertUp);
        session.setVerticalTotal(vertTotal);
    }

    /**
     * Deletes one route row by its primary key, not by session. Deleting an id that does not exist
     * removes nothing and still notifies listeners.
     */
    public void deleteMapRoute(long id)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("MapRoutes","Id = ?",new String[]{String.valueOf(id)});
        notifyListeners();
    }

    /**
     * Keeps a single profile by deleting every row and then inserting the new one. The two steps
     * are not in a transaction, so if the insert fails the table is left empty. Returns the new
     * row id, or -1 when the insert fails or throws. Listeners are not notified.
     */
    public long saveProfile(UserProfile profile)
    {
        SQLiteDatabase database = helper.getWritableDatabase();

        try {
            int deletedRows = database.delete("profile",null,null);
            Log.d("SkiTrackerDb", "Deleted: " + deletedRows + ", from profile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ContentValues values = new ContentValues();
            values.put("profile_image_path",profile.getProfileImagePath());
            values.put("nickname",profile.getNickname());
            values.put("email",profile.getEmail());
            values.put("first_name",profile.getFirstName());
            values.put("last_name",profile.getLastName());
            values.put("city",profile.getCity());
            values.put("state",profile.getState());
            // Gender is stored as tag 0, 1 or 2, the inverse of the mapping in getProfile. Any
            // value other than MAN or WOMAN becomes 0.
            int genderTag = 0;
            if(profile.getGender() == Gender.MAN)
            {
                genderTag = 1;
            }
            else if(profile.getGender() == Gender.WOMAN)
            {
                genderTag = 2;
            }
            // A null birthday is stored as 0, which getProfile reads back as null.
            long birthdayTimestamp = profile.getBirthday() == null ? 0 : profile.getBirthday().getTime();
            values.put("gender",genderTag);
            values.put("birthday", birthdayTimestamp);
            values.put("height", profile.getHeight());
            values.put("weight", profile.getWeight());
            return database.insert("profile",null,values);
        } catch (Exception e) {
            e.printStackTrace();
            //Adding to profile failed
        }

        return -1;

    }

    /**
     * Deletes by the record's ride id, which is the FastRides primary key, so other rides in the
     * same session stay.
     */
    public void deleteFastRide(FastRideRecord record)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("FastRides","Id = ?",new String[]{String.valueOf(record.getRideId())});
        notifyListeners();
    }

    /**
     * In the mode saveFixes uses, this deletes the session's SessionFixes rows and inserts the
     * event's rows in one transaction. The table then holds only this call's fixes for that
     * session. insertOrThrow makes any failed insert abort the transaction, which restores the
     * deleted rows as well.
     */
    public synchronized void writeFixes(SessionEvent session, SQLiteDatabase database, boolean update)
    {
        database.execSQL("PRAGMA foreign_keys=ON;");

        database.beginTransaction();

        try {
            if(!update)
            {
                database.delete("SessionFixes","SessionId = ?",new String[]{String.valueOf(session.getSessionId())});
                for (TableRow table : session.getRows()) {
                    database.insertOrThrow(table.getTableName(), null, table.getValues());
                }
            }
            else
            {
                TableRow [] rows = session.getRows();
                ContentValues values = new ContentValues();
                for (TableRow table : rows) {
                    ContentValues tableValues = table.getValues();
                    values.putAll(tableValues);
                }
                database.update("SkiInfos",values,"SessionId = ?",new String[]{String.valueOf(session.getSessionId())});
            }

            database.setTransactionSuccessful();

            notifyListeners();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Turns foreign keys on first so ON DELETE CASCADE removes the session's MapRoutes and
     * FastRides rows together with its SkiInfos row. Backup tables, checklist rows and pause
     * points are not touched. No transaction is used, so the delete commits on its own.
     */
    public void deleteSession(Session session)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("PRAGMA foreign_keys=ON;");
        database.delete("SkiInfos","SessionId = ?",new String[]{String.valueOf(session.getSessionId())});
        notifyListeners();
    }

    /**
     * Has two modes. Replace deletes the SkiInfos row, cascading its routes and fast rides, then
     * inserts the session's rows with insertOrThrow, so a failure rolls the whole replace back.
     * Update merges all row values and updates the SkiInfos row by SessionId. Exceptions propagate
     * after endTransaction rolls back, and listeners are notified only on success.
     */
    public synchronized void writeSession(Session session, SQLiteDatabase database, boolean update)
    {
        database.execSQL("PRAGMA foreign_keys=ON;");

        database.beginTransaction();

        try {
            if(!update)
            {
                // Deleting first lets insertOrThrow succeed for an id that already exists, since
                // SessionId is the primary key; the cascade is why saveSessionDetails has to
                // rewrite the details.
                database.delete("SkiInfos","SessionId = ?",new String[]{String.valueOf(session.getSessionId())});
                for (TableRow table : session.getRows()) {
                    database.insertOrThrow(table.getTableName(), null, table.getValues());
                }
            }
            else
            {
                // When several rows share a key, the value from the later row overwrites the
                // earlier one in the merged set sent to update.
                TableRow [] rows = session.getRows();
                ContentValues values = new ContentValues();
                for (TableRow table : rows) {
                    ContentValues tableValues = table.getValues();
                    values.putAll(tableValues);
                }
                database.update("SkiInfos",values,"SessionId = ?",new String[]{String.valueOf(session.getSessionId())});
            }

            database.setTransactionSuccessful();

            notifyListeners();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the session's fast rides in table order. Columns come as Id, SessionId, Time,
     * Distance, TopSpeed and AvgSpeed.
     */
    public ArrayList getFastRides(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = "SELECT * FROM FastRides WHERE SessionId = ? ";
        ArrayList<FastRideRecord> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(sessionId)});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // FastRideRecord takes SessionId first and Id second, as an int, so columns 1 and
                // 0 are read in swapped order. The sample records in this class use the same
                // argument order.
                list.add(new FastRideRecord(cursor.getLong(1), cursor.getInt(0), cursor.getLong(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same mapping as getFastRides over FastRidesBackup or FastRides for all sessions, with no
     * ordering.
     */
    public ArrayList getAllFastRides(boolean backup)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String query = backup ? "SELECT * FROM FastRidesBackup" : "SELECT * FROM FastRides";
        ArrayList<FastRideRecord> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new FastRideRecord(cursor.getLong(1), cursor.getInt(0), cursor.getLong(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Returns the Timestamp, column 4, of the earliest MapRoutes row at the exact coordinates in
     * the query, or -1 when no row matches. The match uses exact floating-point equality, so only
     * rows stored with these same double values count.
     */
    public long getFirstRouteTimestamp()
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String GET_ROUTES ="SELECT * FROM MapRoutes WHERE Latitude = 27.98813378100929 AND Longitude = 86.92496463642966 ORDER BY Timestamp ASC";
        Cursor res =  database.rawQuery( GET_ROUTES, null );
        if(res != null)
        {
            res.moveToFirst();
            while(res.isAfterLast() == false){
                return res.getLong(4);
            }
            res.close();
        }
        return -1;
    }

    /**
     * Returns all main sessions, highest SessionId first.
     */
    public ArrayList<Session> getSessions()
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        return querySessions(database,false);
    }

    //Get all route records from all sessions
    public ArrayList getAllMapRoutes(boolean backup)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        return queryAllMapRoutes(database,backup);
    }

    /**
     * Takes the caller's database so it can run on a connection the caller already holds. Issue is
     * read directly at position 9, so the table must include that column.
     */
    public ArrayList queryAllMapRoutes(SQLiteDatabase database, boolean backup)
    {
        String GET_ROUTES = backup ? "SELECT * FROM MapRoutesBackup" : "SELECT * FROM MapRoutes";
        Cursor res =  database.rawQuery( GET_ROUTES, null );
        ArrayList<MapRoute> list = new ArrayList<>();
        if(res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                // Columns map as Id, SessionId, Latitude, Longitude, Timestamp, Altitude,
                // AverageSpeed, MaxSpeed, MaxSpeedTime and Issue. The version 3 and version 16
                // upgrade steps append their columns in this same order.
                list.add(new MapRoute(res.getLong(0), res.getLong(1), res.getDouble(2), res.getDouble(3),res.getLong(4),res.getDouble(5), res.getFloat(6), res.getFloat(7), res.getLong(8),res.getInt(9)));
                res.moveToNext();
            }
            res.close();
        }

        return list;
    }

    public ArrayList getMapRoutes(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        return queryMapRoutes(database,sessionId);
    }

    /**
     * Returns one session's points, newest Timestamp first. Points with equal timestamps come in
     * no fixed order.
     */
    public ArrayList queryMapRoutes(SQLiteDatabase database, long sessionId)
    {
        String GET_ROUTES ="SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp DESC";
        Cursor res =  database.rawQuery( GET_ROUTES, new String[]{String.valueOf(sessionId)} );
        ArrayList<MapRoute> list = new ArrayList<>();
        if(res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {

                list.add(new MapRoute(res.getLong(0), res.getLong(1), res.getDouble(2), res.getDouble(3),res.getLong(4),res.getDouble(5), res.getFloat(6), res.getFloat(7), res.getLong(8),res.getInt(9)));
                res.moveToNext();
            }
            res.close();
        }

        return list;
    }

    /**
     * The session's track points, oldest first, for the GPX export.
     */
    public ArrayList<GpxExporter.GpxPoint> getTrackPoints(long sessionId)
    {
        // Copies the ascending route list into a new list typed as GPX points. The raw list from
        // getMapRoutesAscending is accepted without a type check, so each element is cast only
        // when read.
        return new ArrayList<GpxExporter.GpxPoint>(getMapRoutesAscending(sessionId));
    }

    /**
     * The session's fast rides in recording order, as the intervals the detail screen lists.
     */
    public ArrayList<SessionInterval> getIntervals(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Ordering by Id normally follows insertion order, because SQLite gives a new INTEGER
        // PRIMARY KEY row a rowid larger than the current largest. Only the four columns
        // SessionInterval takes are selected.
        Cursor cursor = database.rawQuery("SELECT Time, Distance, TopSpeed, AvgSpeed FROM FastRides WHERE SessionId = ? ORDER BY Id", new String[]{String.valueOf(sessionId)});
        ArrayList<SessionInterval> list = new ArrayList<>();
        // moveToNext from the position before the first row visits every row. An empty result
        // leaves the list empty.
        while (cursor.moveToNext()) {
            list.add(new SessionInterval(cursor.getLong(0), cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * Same mapping as queryMapRoutes, but oldest Timestamp first, which is the order
     * getTrackPoints hands to the GPX export.
     */
    public ArrayList getMapRoutesAscending(long sessionId)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String GET_ROUTES ="SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp ASC";
        Cursor res =  database.rawQuery( GET_ROUTES, new String[]{String.valueOf(sessionId)} );
        ArrayList<MapRoute> list = new ArrayList<>();
        if(res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {

                list.add(new MapRoute(res.getLong(0), res.getLong(1), res.getDouble(2), res.getDouble(3),res.getLong(4),res.getDouble(5), res.getFloat(6), res.getFloat(7), res.getLong(8),res.getInt(9)));
                res.moveToNext();
            }
            res.close();
        }

        return list;
    }

    private final SessionBundle[] sampleRecords = {
            new Session(1481958000000L, "Sobota 17.12", "Sobota 17.12", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1482044400000L, "Niedziela 18.12", "Niedziela 18.12", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1482130800000L, "Poniedzia\u0142ek 19.12", "Poniedzia\u0142ek 19.12", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1482217200000L, "Wtorek 20.12", "Wtorek 20.12", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1482303600000L, "\u015aroda 21.12", "\u015aroda 21.12", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1477983600000L, "Szyrk-Kajm\u00f3wka", "Szyrk-Kajm\u00f3wka", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1478001600000L, "Day 2 Szczyrk Bi\u0142a", "Day 2 Szczyrk Bi\u0142a", 0, 35, 20, 2500, 2500, 5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1473926400000L, "Long 12h (15/09/2016)", "Long 12h (15/09/2016)", 0, 35, 20, 2500, 2500, 5000, 43200000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1473840000000L, "Long 12h (14/09/2016)", "Long 12h (14/09/2016)", 0, 35, 20, 2500, 2500, 5000, 43200000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new Session(1473753600000L, "Long 12h (13/09/2016)", "Long 12h (13/09/2016)", 0, 35, 20, 2500, 2500, 5000, 43200000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0),
            new FastRideRecord(1481958000000L,0,7200,2500,35,20),
            new FastRideRecord(1481958000000L,1,3600,1500,45,30),
            new FastRideRecord(1482044400000L,2,14400,2500,35,20),
            new FastRideRecord(1482044400000L,2,14400,2500,35,20),
            new FastRideRecord(1482130800000L,2,14400,2500,35,20),
            new FastRideRecord(1482130800000L,2,14400,2500,35,20),
            new FastRideRecord(1482217200000L,2,14400,2500,35,20),
            new FastRideRecord(1482217200000L,2,14400,2500,35,20),
            new FastRideRecord(1482303600000L,2,14400,2500,35,20),
            new FastRideRecord(1482303600000L,2,14400,2500,35,20)
    };

    private final double [][] trackPoints = {{43.76414, -116.10295000000002, 1880.658}, {43.76411, -116.10282000000001, 1881.281},
            {43.76403, -116.10273999999998, 1882.615}, {43.76401, -116.10261000000003, 1883.33},
            {43.76403, -116.10246999999998, 1883.452}, {43.76394, -116.10248999999999, 1885.131},
            {43.76385, -116.10251, 1886.93}, {43.76374, -116.10246000000001, 1889.268},
            {43.76365, -116.10241000000002, 1891.183}, {43.76352, -116.10235, 1893.905},
            {43.76344, -116.10230000000001, 1895.768}, {43.76332, -116.10223000000002, 1898.589},
            {43.76319, -116.10217, 1901.42}, {43.76308, -116.10210000000001, 1903.989},
            {43.76297, -116.10205000000002, 1906.372}, {43.76287, -116.10199, 1908.645},
            {43.76277, -116.10192, 1910.883}, {43.76266, -116.10183999999998, 1913.055},
            {43.76253999999999, -116.10174, 1915.846}, {43.76246999999999, -116.10165999999998, 1918.368},
            {43.76239, -116.10156999999998, 1921.455}, {43.76228, -116.10147, 1924.824},
            {43.76217999999999, -116.10140999999999, 1928.281}, {43.76205999999999, -116.10134, 1934.917},
            {43.76194999999999, -116.10126000000002, 1941.208}, {43.76184999999999, -116.1012, 1946.113},
            {43.76174999999999, -116.10116, 1950.108}, {43.76164999999998, -116.10108000000002, 1954.637},
            {43.76154999999998, -116.10102999999998, 1958.422}, {43.76143999999998, -116.10099000000002, 1962.393},
            {43.76132999999998, -116.10091999999997, 1967.336}, {43.76120999999998, -116.10084, 1973.164},
            {43.76113999999998, -116.10077000000001, 1976.505}, {43.76102999999998, -116.10066999999998, 1979.573},
            {43.76091999999998, -116.10059000000001, 1982.692}, {43.76080999999998, -116.10050999999999, 1986.379},
            {43.76070999999997, -116.10043000000002, 1989.22}, {43.76060999999997, -116.10034999999999, 1991.209},
            {43.76049999999997, -116.10027000000008, 1993.614}, {43.76038999999997, -116.10020000000009, 1996.5},
            {43.76028999999997, -116.10014000000012, 1999.317}, {43.76016999999997, -116.1000600000001, 2002.715},
            {43.76008999999997, -116.10000000000008, 2005.126}, {43.75997999999997, -116.09993000000009, 2009.046},
            {43.7599, -116.09987000000001, 2011.558}, {43.75978, -116.09980000000002, 2015.901},
            {43.75967, -116.09973000000002, 2020.239}, {43.75957, -116.09967, 2024.02},
            {43.75946, -116.09960999999998, 2029.017}, {43.75935, -116.09955000000002, 2034.346},
            {43.75923, -116.09949, 2040.497}, {43.75914, -116.09946000000002, 2045.843},
            {43.75903, -116.09935999999999, 2050.373}, {43.75890999999999, -116.09928000000002, 2054.488},
            {43.75878999999999, -116.09923000000003, 2059.376}, {43.75867999999999, -116.09915000000001, 2063.49},
            {43.75856999999999, -116.09908000000001, 2067.232}, {43.75847999999999, -116.09902999999997, 2071.029},
            {43.75838999999999, -116.09896000000003, 2074.406}, {43.75827999999999, -116.09890000000001, 2078.977},
            {43.75816999999999, -116.09881999999999, 2083.569}, {43.75804999999999, -116.09870000000001, 2087.883},
            {43.75792999999999, -116.09865000000002, 2092.929}, {43.75780999999998, -116.09859, 2096.716},
            {43.75771999999998, -116.09852999999998, 2098.536}, {43.75762999999998, -116.09848, 2100.107},
            {43.75751999999999, -116.09841, 2101.983}, {43.75740999999999, -116.09833000000003, 2103.554},
            {43.75729999999999, -116.09825000000001, 2105.073}, {43.75717999999998, -116.09818000000001, 2107.503},
            {43.75705999999998, -116.09811000000002, 2109.02}, {43.75694999999998, -116.09805, 2110.709},
            {43.75683999999998, -116.09796, 2113.778}, {43.75672999999998, -116.09788000000003, 2117.51},
            {43.75660999999998, -116.09780999999998, 2120.828}, {43.75648999999998, -116.09773000000001, 2123.576},
            {43.75637999999998, -116.09766000000002, 2124.68}, {43.75625999999998, -116.09758999999997, 2124.396},
            {43.75613999999997, -116.09752000000003, 2122.882}, {43.75600999999997, -116.0974500000001, 2121.205},
            {43.75588999999997, -116.09737000000007, 2120.608}, {43.75576999999997, -116.09730000000013, 2122.206},
            {43.75564999999997, -116.09723000000008, 2125.732}, {43.75553999999997, -116.09716000000009, 2129.841},
            {43.75541999999997, -116.09710000000007, 2134.193}, {43.75530999999997, -116.09703000000013, 2136.872},
            {43.75519999999997, -116.0969500000001, 2139.518}, {43.75508999999997, -116.09688000000011, 2143.704},
            {43.75497999999997, -116.09679000000011, 2147.578}, {43.75485999999997, -116.09670000000011, 2150.391},
            {43.75477999999997, -116.09663000000012, 2151.25}, {43.75469999999997, -116.09653000000009, 2151.161},
            {43.75458999999997, -116.09652000000011, 2149.751}, {43.75464999999997, -116.09642000000008, 2151.386},
            {43.75469999999997, -116.0963000000001, 2152.509}, {43.75472999999997, -116.09616000000011, 2152.486},
            {43.75480999999997, -116.09604000000013, 2151.639}, {43.75490999999997, -116.09597000000008, 2149.823},
            {43.75502999999998, -116.0958500000001, 2147.557}, {43.75507999999998, -116.09571000000011, 2146.524},
            {43.75516999999998, -116.09562000000011, 2144.327}, {43.75524999999998, -116.0954900000001, 2142.35},
            {43.75532999999997, -116.09543000000008, 2140.059}, {43.75541999999997, -116.0953100000001, 2137.809},
            {43.75547999999997, -116.09516000000008, 2136.583}, {43.75550999999997, -116.09502000000009, 2136.333},
            {43.75555999999997, -116.09490000000011, 2135.569}, {43.75562999999998, -116.0947900000001, 2134.823},
            {43.75571999999998, -116.0946800000001, 2133.933}, {43.75582999999997, -116.09460000000013, 2132.463},
            {43.75592999999998, -116.09455000000008, 2131.18}, {43.75602999999998, -116.09460000000013, 2128.489},
            {43.75617999999998, -116.09471000000008, 2123.586}, {43.75632999999998, -116.09482000000008, 2119.245},
            {43.75641999999998, -116.0948800000001, 2116.743}, {43.75651999999998, -116.0948800000001, 2114.718},
            {43.75661999999998, -116.09492000000012, 2112.329}, {43.75669999999998, -116.09498000000008, 2110.186},
            {43.75679999999998, -116.09499000000011, 2108.859}, {43.75695, -116.09505999999999, 2105.514},
            {43.75701, -116.09514999999999, 2102.874}, {43.75709, -116.09519999999998, 2101.285},
            {43.75724, -116.09530000000001, 2098.923}, {43.75733, -116.09533999999996, 2097.761},
            {43.75742, -116.09535, 2097.124}, {43.75752, -116.09533999999996, 2096.326},
            {43.75763, -116.09533999999996, 2094.295}, {43.75772, -116.09536000000003, 2092.024},
            {43.7578, -116.09541000000002, 2089.797}, {43.75787999999999, -116.09548999999998, 2087.593},
            {43.75803999999999, -116.09548000000001, 2085.212}, {43.75818999999999, -116.09554000000003, 2080.537},
            {43.75834999999999, -116.09557000000001, 2076.05}, {43.75850999999999, -116.09566999999998, 2072.996},
            {43.75865, -116.09573999999998, 2072.401}, {43.75879, -116.09577000000002, 2073.511},
            {43.7589, -116.09593000000001, 2070.857}, {43.75904, -116.09605999999997, 2068.939},
            {43.75916, -116.09602999999998, 2070.93}, {43.75929, -116.09604000000002, 2069.576},
            {43.75942, -116.09608000000003, 2064.84}, {43.75952, -116.09613000000002, 2061.53},
            {43.75964, -116.09611999999998, 2059.11}, {43.75975, -116.09611999999998, 2056.465},
            {43.75985000000001, -116.09622000000002, 2052.527}, {43.75998000000001, -116.09620000000001, 2050.547},
            {43.76004, -116.09629999999999, 2046.506}, {43.76015, -116.09629999999999, 2042.849},
            {43.76025000000001, -116.09634, 2038.334}, {43.76035000000001, -116.09627999999998, 2036.483},
            {43.76047000000001, -116.09638000000001, 2028.796}, {43.76057000000002, -116.09636, 2025.685},
            {43.76065000000001, -116.09643, 2020.817}, {43.76077000000002, -116.09644000000003, 2016.985},
            {43.76091000000002, -116.09650999999997, 2011.91}, {43.76103000000002, -116.09656000000001, 2007.732},
            {43.76116000000002, -116.0967, 2001.337}, {43.76139000000002, -116.09685999999999, 1993.267},
            {43.76151000000002, -116.09690999999998, 1991.206}, {43.76164000000002, -116.09697, 1989.737},
            {43.76176000000002, -116.09701999999999, 1988.956}, {43.76186000000003, -116.09710999999999, 1987.65},
            {43.76196000000003, -116.09719000000001, 1986.709}, {43.76205000000003, -116.09726, 1986.081},
            {43.76215000000003, -116.09724, 1987.3}, {43.76224000000003, -116.09733, 1985.503},
            {43.76236000000004, -116.09740999999997, 1983.787}, {43.76248000000004, -116.09744999999998, 1982.59},
            {43.76258000000004, -116.09755000000001, 1980.811}, {43.76269000000004, -116.09769, 1978.573},
            {43.76284000000004, -116.09780999999998, 1976.206}, {43.76301000000004, -116.09787, 1973.418},
            {43.76309000000003, -116.09793000000002, 1970.55}, {43.76317000000003, -116.09800999999999, 1967.319},
            {43.76326000000003, -116.09807, 1965.179}, {43.76335000000003, -116.09809999999999, 1964.364},
            {43.76344000000003, -116.09814, 1963.876}, {43.76358000000003, -116.09827999999999, 1961.526},
            {43.76373000000003, -116.09836000000001, 1960.279}, {43.76387000000003, -116.09843999999998, 1958.749},
            {43.76397000000004, -116.0985, 1957.87}, {43.76405000000003, -116.09857999999997, 1956.581},
            {43.76413000000003, -116.09868, 1954.432}, {43.76420000000003, -116.09879000000001, 1951.745},
            {43.76430000000003, -116.09879999999998, 1950.603}, {43.76437000000004, -116.09888000000001, 1947.766},
            {43.76435000000004, -116.09906999999998, 1942.779}, {43.76445000000004, -116.09914000000003, 1939.463},
            {43.76448000000004, -116.09929999999997, 1931.749}, {43.76452000000004, -116.09942000000001, 1926.754},
            {43.76449000000004, -116.09956999999997, 1923.908}, {43.76452000000004, -116.09971999999999, 1920.622},
            {43.76454, -116.09987000000001, 1917.425}, {43.76454, -116.10003, 1913.927},
            {43.76461999999999, -116.10009000000002, 1911.934}, {43.76459999999999, -116.10025000000002, 1908.097},
            {43.76461999999999, -116.10039, 1904.515}, {43.76459999999999, -116.10055, 1900.79},
            {43.76452999999999, -116.10070000000002, 1897.937}, {43.76441999999999, -116.10090000000002, 1894.211},
            {43.76432999999999, -116.10115000000002, 1889.932}, {43.76425, -116.10135000000002, 1887.732},
            {43.76414999999999, -116.10152, 1886.683}, {43.76407, -116.10167000000001, 1886.384},
            {43.764, -116.10181999999998, 1886.677}, {43.76398, -116.10196000000002, 1886.596},
            {43.76396, -116.10224, 1885.944}, {43.76397, -116.10237000000001, 1885.106},
            {43.76393, -116.10250000000002, 1885.298}, {43.76385000000001, -116.10244999999998, 1887.296},
            {43.76374000000001, -116.10237999999998, 1889.836}, {43.76361000000001, -116.10230000000001, 1892.813},
            {43.76349, -116.10224, 1895.53}, {43.76339, -116.10217999999998, 1898.135},
            {43.76328, -116.10214000000002, 1900.588}, {43.76317, -116.10208, 1903.213},
            {43.76306, -116.10199999999998, 1906.231}, {43.76295, -116.10192, 1909.674},
            {43.76284, -116.10185000000001, 1912.711}, {43.76272, -116.10176999999999, 1915.001},
            {43.76261, -116.10167999999999, 1917.203}, {43.76249, -116.10160000000002, 1919.719},
            {43.76237, -116.10152, 1922.783}, {43.76226, -116.10145, 1925.459},
            {43.76215, -116.10136999999997, 1930.03}, {43.76204, -116.10129999999998, 1936.719},
            {43.76193, -116.10122999999999, 1942.651}, {43.76182, -116.10116, 1948.122},
            {43.76171, -116.10109000000011, 1952.878}, {43.7616, -116.10102000000012, 1957.365},
            {43.76149, -116.1009400000001, 1962.224}, {43.76138, -116.10086000000013, 1967.235},
            {43.76127, -116.10077000000013, 1973.017}, {43.76116, -116.10070000000007, 1977.161},
            {43.76105, -116.10063000000008, 1979.576}, {43.76094000000001, -116.10056000000009, 1982.22},
            {43.76083000000001, -116.10048000000012, 1985.71}, {43.76072000000001, -116.10041000000012, 1988.848},
            {43.76062, -116.10034000000007, 1990.917}, {43.7605, -116.10027000000008, 1993.614},
            {43.76039, -116.10019000000011, 1996.371}, {43.76028, -116.10012000000012, 1999.328},
            {43.76016, -116.10005000000012, 2002.963}, {43.76004, -116.09998000000007, 2007.139},
            {43.75993, -116.09991000000008, 2010.872}, {43.75982, -116.09983000000011, 2014.276},
            {43.75971, -116.09975000000009, 2018.647}, {43.7596, -116.09967000000012, 2022.717},
            {43.75949, -116.09962000000007, 2027.536}, {43.75939, -116.09956000000011, 2032.347},
            {43.75926999999999, -116.09949000000012, 2038.371}, {43.75915999999999, -116.09941000000009, 2043.845},
            {43.75904999999999, -116.09934000000021, 2049.141}, {43.75894, -116.09926000000019, 2052.946},
            {43.75883, -116.09919000000019, 2057.131}, {43.75872, -116.0991200000002, 2061.613},
            {43.75861999999999, -116.09906000000018, 2064.728}, {43.75850999999999, -116.09898000000021, 2069.245},
            {43.75840999999999, -116.09891000000022, 2073.291}, {43.75830999999999, -116.09886000000017, 2077.312},
            {43.75818999999998, -116.09880000000021, 2082.659}, {43.75807999999999, -116.09872000000018, 2086.739},
            {43.75795999999998, -116.09864000000022, 2091.5}, {43.75785, -116.09857, 2095.248},
            {43.75774, -116.09848999999997, 2097.643}, {43.75766, -116.09843000000001, 2098.949},
            {43.75755, -116.09834999999998, 2100.655}, {43.75743, -116.09825999999998, 2102.03},
            {43.75731, -116.09818000000001, 2103.914}, {43.7572, -116.09809999999999, 2106.414},
            {43.75707999999999, -116.09803, 2108.334}, {43.75697, -116.09794999999997, 2109.907},
            {43.75686, -116.09787, 2113.034}, {43.75673999999999, -116.09779000000003, 2117.056},
            {43.75662999999999, -116.09770000000003, 2120.232}, {43.75650999999999, -116.09762, 2122.623},
            {43.75639999999999, -116.09753999999998, 2123.156}, {43.75627999999999, -116.09746999999999, 2122.389},
            {43.75615999999999, -116.09739000000002, 2120.559}, {43.75603999999998, -116.09731999999997, 2119.344},
            {43.75592999999999, -116.09725000000003, 2119.803}, {43.75580999999998, -116.09717, 2121.461},
            {43.75568999999998, -116.09710000000007, 2124.645}, {43.75557999999998, -116.0970200000001, 2128.267},
            {43.75545999999998, -116.0969500000001, 2132.232}, {43.75534999999998, -116.09687000000008, 2134.022},
            {43.75523999999998, -116.09680000000009, 2136.227}, {43.75512999999998, -116.09672000000012, 2141.518},
            {43.75500999999998, -116.0966400000001, 2147.039}, {43.75489999999998, -116.0965700000001, 2149.809},
            {43.75477999999998, -116.0965000000001, 2151.834}, {43.75466999999998, -116.09646000000009, 2151.359},
            {43.75458999999998, -116.09656000000007, 2149.453}, {43.75459999999998, -116.09674000000007, 2148.292},
            {43.75463999999998, -116.09692000000007, 2147.988}, {43.75465999999998, -116.0970900000001, 2148.096},
            {43.75466999999998, -116.09726000000012, 2147.813}, {43.75471999999998, -116.09741000000008, 2145.972},
            {43.75479999999998, -116.09751000000011, 2145.464}, {43.75488999999998, -116.0976300000001, 2142.381},
            {43.75495999999998, -116.09778000000011, 2138.882}, {43.75504999999998, -116.09795000000008, 2137.837},
            {43.75517999999998, -116.09803000000011, 2136.433}, {43.75532999999998, -116.09812000000011, 2135.844},
            {43.75547999999998, -116.09815000000009, 2135.356}, {43.75561999999998, -116.09816000000012, 2134.592},
            {43.75573999999998, -116.0981700000001, 2134.13}, {43.75582999999998, -116.09820000000013, 2134.554},
            {43.75592999999999, -116.09822000000008, 2135.407}, {43.75605999999998, -116.0981900000001, 2135.565},
            {43.75615999999999, -116.09825000000012, 2136.216}, {43.75623999999998, -116.09831000000008, 2135.553},
            {43.75635999999999, -116.09834000000012, 2132.37}, {43.75646999999999, -116.09843000000012, 2129.566},
            {43.75656999999999, -116.09851000000009, 2127.387}, {43.75666999999999, -116.09861000000012, 2125.599},
            {43.75670999999999, -116.09878000000009, 2124.235}, {43.75670999999999, -116.0989100000001, 2122.906},
            {43.75666999999999, -116.09904000000012, 2122.092}, {43.75668999999999, -116.09917000000007, 2118.964},
            {43.75681999999999, -116.09922000000012, 2114.309}, {43.75693999999999, -116.09924000000012, 2111.29},
            {43.75704999999999, -116.0993600000001, 2105.938}, {43.75718999999999, -116.09946000000008, 2100.555},
            {43.75733, -116.09946000000008, 2099.108}, {43.75749, -116.09944000000007, 2098.456},
            {43.75762, -116.0994300000001, 2097.403}, {43.75769, -116.09960000000012, 2092.183},
            {43.75779, -116.0997000000001, 2088.226}, {43.75787, -116.09986000000009, 2083.493},
            {43.75798, -116.09992000000011, 2080.873}, {43.75810999999999, -116.10000000000008, 2077.732},
            {43.75821, -116.1000600000001, 2075.39}, {43.75831, -116.10018000000008, 2071.671},
            {43.75842, -116.10019000000011, 2069.446}, {43.75854, -116.10029000000009, 2065.085},
            {43.75865, -116.10034000000007, 2061.896}, {43.75877000000001, -116.10045000000008, 2056.849},
            {43.75888, -116.10048000000012, 2053.516}, {43.75908, -116.10057000000012, 2046.997},
            {43.75918000000001, -116.1006900000001, 2042.6}, {43.75934000000001, -116.1007800000001, 2037.556},
            {43.75946000000001, -116.1007800000001, 2034.008}, {43.75956000000001, -116.10093000000012, 2028.347},
            {43.75967000000001, -116.10093000000012, 2025.389}, {43.75980000000001, -116.10101000000009, 2019.821},
            {43.75988000000001, -116.10108000000008, 2015.949}, {43.75998000000001, -116.1010700000001, 2012.419},
            {43.76007, -116.10100999999997, 2009.414}, {43.76014, -116.10091, 2007.262},
            {43.76022, -116.10099000000002, 2002.515}, {43.76033, -116.10102999999998, 1997.444},
            {43.76038999999999, -116.10115000000002, 1993.762}, {43.76044999999999, -116.10126000000002, 1989.868},
            {43.76055999999999, -116.10133000000002, 1985.041}, {43.76065999999999, -116.10140000000001, 1980.121},
            {43.76076999999999, -116.10145, 1975.028}, {43.76087999999999, -116.10149000000001, 1969.753},
            {43.76098, -116.10154, 1964.514}, {43.76107, -116.10183, 1963.761},
            {43.7611, -116.10194999999999, 1963.902}, {43.76123, -116.10212999999999, 1959.91},
            {43.7613, -116.10226, 1956.654}, {43.76136, -116.10237999999998, 1953.78}, {43.76145, -116.10233, 1952.956},
            {43.76139999999999, -116.10221000000001, 1955.02}, {43.76134999999999, -116.10208, 1956.602},
            {43.76129999999999, -116.10190999999998, 1957.044}, {43.76131999999999, -116.10174999999998, 1954.132},
            {43.76140999999999, -116.10176000000001, 1951.822}, {43.76153999999999, -116.10172, 1947.696},
            {43.76166999999999, -116.10179, 1942.285}, {43.76179999999999, -116.10172999999998, 1937.17},
            {43.76195999999999, -116.10176999999999, 1929.248}, {43.76209999999999, -116.10176000000001, 1924.434},
            {43.76218999999999, -116.10178000000002, 1920.888}, {43.76233999999999, -116.10187000000002, 1915.196},
            {43.76247999999999, -116.10201999999998, 1909.794}, {43.76251999999999, -116.10214000000002, 1905.675},
            {43.76267999999999, -116.10221000000001, 1903.474}, {43.76276999999999, -116.10226, 1902.45},
            {43.76284999999999, -116.10235, 1900.822}, {43.76293999999999, -116.10239000000001, 1899.808},
            {43.76309999999999, -116.10244, 1897.339}, {43.76314999999999, -116.10255999999998, 1894.534},
            {43.76325999999999, -116.10262, 1893.201}, {43.76334999999999, -116.10262999999998, 1892.575},
            {43.76343999999999, -116.10266000000001, 1891.487}, {43.76356999999999, -116.10280999999998, 1888.591},
            {43.76373999999998, -116.10284999999999, 1886.177}, {43.76384999999998, -116.10291000000001, 1884.066},
            {43.76392999999998, -116.10282999999998, 1883.53}, {43.76395999999998, -116.10269, 1883.779},
            {43.76396999999999, -116.10257000000001, 1884.161}, {43.76388999999999, -116.10250000000002, 1886.167},
            {43.76378999999999, -116.10244999999998, 1888.459}, {43.76365999999999, -116.10242, 1890.932},
            {43.76357999999999, -116.10235, 1892.889}, {43.76347999999999, -116.10226, 1895.502},
            {43.76335999999998, -116.10217, 1898.827}, {43.76323999999998, -116.10210999999998, 1901.668},
            {43.76311999999998, -116.10203999999999, 1904.577}, {43.76301999999998, -116.10197, 1907.511},
            {43.76290999999998, -116.10189000000003, 1910.952}, {43.76279999999998, -116.10180000000003, 1914.221},
            {43.76269999999997, -116.10172, 1916.277}, {43.76257999999997, -116.10165, 1917.976},
            {43.76245999999997, -116.10156, 1921.019}, {43.76234999999997, -116.10147999999998, 1923.739},
            {43.76222999999997, -116.10140000000001, 1926.866}, {43.76211999999997, -116.10131999999999, 1932.714},
            {43.76200999999997, -116.10124000000002, 1939.353}, {43.76189999999997, -116.10117000000008, 1945.257},
            {43.76178999999997, -116.10110000000009, 1950.551}, {43.76167999999997, -116.1010300000001, 1955.082},
            {43.76156999999997, -116.1009600000001, 1959.6}, {43.76145999999997, -116.10090000000008, 1963.976},
            {43.76134999999997, -116.10083000000009, 1968.905}, {43.76123999999997, -116.1007800000001, 1973.706},
            {43.76112999999997, -116.1007100000001, 1977.587}, {43.76101999999997, -116.10065000000009, 1979.933},
            {43.76090999999997, -116.10057000000012, 1983.064}, {43.7608, -116.10048999999998, 1986.68},
            {43.7607, -116.10043000000002, 1989.497}, {43.76061, -116.10037999999997, 1991.377},
            {43.76053, -116.10032000000001, 1993.12}, {43.76043, -116.10025000000002, 1995.706},
            {43.76032, -116.10016999999999, 1998.706}, {43.76022, -116.10010999999997, 2001.602},
            {43.76011999999999, -116.10004000000004, 2004.592}, {43.75999999999999, -116.09996000000001, 2008.696},
            {43.75988999999999, -116.09987999999998, 2012.107}, {43.75977999999999, -116.09982000000002, 2016.071},
            {43.75965999999999, -116.09976, 2020.971}, {43.75954999999999, -116.09969000000001, 2025.132},
            {43.75943999999999, -116.09962000000002, 2030.101}, {43.75932999999999, -116.09955000000002, 2035.369},
            {43.75921999999999, -116.09947, 2040.879}, {43.75909999999999, -116.0994, 2047.3},
            {43.75898999999999, -116.09933000000001, 2051.817}, {43.75887999999999, -116.09926999999999, 2055.634},
            {43.75876999999999, -116.09919000000002, 2059.979}, {43.75865999999999, -116.09910000000002, 2063.668},
            {43.75855999999999, -116.09905000000003, 2067.391}, {43.75843999999999, -116.09897999999998, 2072.5},
            {43.75832999999999, -116.09892000000002, 2076.809}, {43.75822999999998, -116.09886, 2081.094},
            {43.75810999999998, -116.09879000000001, 2085.865}, {43.75799999999998, -116.09872000000001, 2090.366},
            {43.75789999999998, -116.09863999999999, 2094.067}, {43.75778999999998, -116.09857, 2097.129},
            {43.75766999999998, -116.09848999999997, 2099.312}, {43.75755999999998, -116.09842000000003, 2101.157},
            {43.75743999999997, -116.09834000000012, 2103.002}, {43.75732999999997, -116.0982600000001, 2104.43},
            {43.75720999999997, -116.09818000000007, 2106.7}, {43.75709999999997, -116.09811000000013, 2108.366},
            {43.75697999999997, -116.09803000000011, 2109.83}, {43.75686999999997, -116.09796000000011, 2112.677},
            {43.75674999999997, -116.09789000000012, 2116.899}, {43.75662999999997, -116.0978100000001, 2120.303},
            {43.75650999999996, -116.09773000000007, 2123.142}, {43.75639999999996, -116.09766000000013, 2124.519},
            {43.75628999999996, -116.09758000000011, 2124.186}, {43.75616999999996, -116.09751000000011, 2122.827},
            {43.75605999999996, -116.09744000000012, 2121.066}, {43.75593999999996, -116.09739000000013, 2120.575},
            {43.75581999999996, -116.09732000000008, 2121.271}, {43.75569999999995, -116.09724000000011, 2124.066},
            {43.75558999999996, -116.09716000000009, 2127.941}, {43.75547999999996, -116.0970900000001, 2132.147},
            {43.75536999999996, -116.0970200000001, 2135.276}, {43.75525999999996, -116.0969500000001, 2137.477},
            {43.75514999999996, -116.09688000000011, 2141.034}, {43.75503999999996, -116.09681000000012, 2145.707},
            {43.75492999999996, -116.0967300000002, 2148.924}, {43.75480999999996, -116.09666000000021, 2150.898},
            {43.75471999999996, -116.09659000000022, 2150.984}, {43.75461999999995, -116.09657000000021, 2149.813},
            {43.75466999999995, -116.0966900000002, 2149.74}, {43.75477999999995, -116.09672000000012, 2150.87},
            {43.75487999999996, -116.09676000000013, 2149.898}, {43.75492999999996, -116.09689000000009, 2148.635},
            {43.75496999999996, -116.09708000000012, 2147.385}, {43.75503999999996, -116.09724000000011, 2144.929},
            {43.75512999999996, -116.09742000000011, 2140.909}, {43.75523999999996, -116.09750000000008, 2137.581},
            {43.75531999999995, -116.09758000000011, 2135.109}, {43.75540999999996, -116.09768000000008, 2132.656},
            {43.75551999999995, -116.09773000000007, 2130.053}, {43.75563999999996, -116.09777000000008, 2127.337},
            {43.75574999999996, -116.09780000000012, 2126.862}, {43.75585999999996, -116.09782000000007, 2127.271},
            {43.75602999999995, -116.09788000000009, 2129.12}, {43.75617999999995, -116.09793000000013, 2130.112},
            {43.75633999999995, -116.09791000000007, 2127.586}, {43.75644999999995, -116.09787000000011, 2124.768},
            {43.75659999999995, -116.09795000000008, 2121.281}, {43.75673999999995, -116.09802000000013, 2117.901},
            {43.75686999999995, -116.0981900000001, 2115.078}, {43.75702999999995, -116.09825000000012, 2111.346},
            {43.75713999999995, -116.09841000000011, 2110.956}, {43.75719999999995, -116.0985500000001, 2111.32},
            {43.75724999999995, -116.09866000000011, 2111.146}, {43.75728999999995, -116.09878000000009, 2110.397},
            {43.75739999999995, -116.09883000000013, 2107.597}, {43.75749999999995, -116.0988000000001, 2105.0},
            {43.75759999999995, -116.09876000000008, 2102.486}, {43.75773999999996, -116.09875000000011, 2099.823},
            {43.75783999999996, -116.09872000000007, 2097.236}, {43.75792999999996, -116.0986400000001, 2092.816},
            {43.75801999999996, -116.09863000000007, 2088.673}, {43.75813999999996, -116.09859000000012, 2083.856},
            {43.75821999999996, -116.09854000000007, 2080.988}, {43.75831999999996, -116.09854000000007, 2077.165},
            {43.75840999999996, -116.09856000000013, 2074.26}, {43.75849999999996, -116.09862000000021, 2070.499},
            {43.75857999999996, -116.09853000000021, 2068.809}, {43.75858999999996, -116.0984000000002, 2069.742},
            {43.75867999999996, -116.09843000000012, 2065.286}, {43.75871999999996, -116.09857000000022, 2062.316},
            {43.75883999999996, -116.09856000000013, 2057.803}, {43.75889999999996, -116.09870000000024, 2054.875},
            {43.75892999999996, -116.09886000000012, 2052.441}, {43.75894999999996, -116.09899000000007, 2050.066},
            {43.75897999999997, -116.0991800000001, 2049.602}, {43.75900999999997, -116.09932000000009, 2050.734},
            {43.75904999999997, -116.09944000000007, 2050.438}, {43.75910999999996, -116.09955000000008, 2048.16},
            {43.75917999999997, -116.09965000000022, 2044.66}, {43.75925999999996, -116.09976000000017, 2040.36},
            {43.75932999999996, -116.0998600000002, 2037.433}, {43.75937999999996, -116.09997000000021, 2036.365},
            {43.75946999999996, -116.09999000000022, 2032.346}, {43.75957999999996, -116.1000900000002, 2028.534},
            {43.75966999999996, -116.10021000000017, 2026.864}, {43.75975999999996, -116.10034000000019, 2025.673},
            {43.75980999999997, -116.10046000000023, 2024.478}, {43.75981999999997, -116.10064000000023, 2023.955},
            {43.75981999999997, -116.10077000000018, 2022.86}, {43.75985999999997, -116.10088000000019, 2019.773},
            {43.75990999999997, -116.10106000000019, 2015.224}, {43.75996999999997, -116.10116000000022, 2011.533},
            {43.76007, -116.10118, 2007.251}, {43.76017, -116.10126000000002, 2002.299},
            {43.76029, -116.10129, 1996.916}, {43.7604, -116.10126000000002, 1992.067},
            {43.76051, -116.10125, 1987.671}, {43.76065000000001, -116.10129999999998, 1982.014},
            {43.76076, -116.10129999999998, 1978.096}, {43.76084, -116.10149000000001, 1971.647},
            {43.76084, -116.10163, 1970.991}, {43.76087, -116.10181, 1970.478}, {43.76096, -116.10183, 1967.278},
            {43.76106000000001, -116.10167000000001, 1962.499}, {43.76116000000001, -116.10165, 1959.321},
            {43.76126000000001, -116.10176999999999, 1956.475}, {43.76135000000001, -116.10183, 1954.57},
            {43.76126000000001, -116.10176999999999, 1956.475}, {43.76136000000002, -116.10176000000001, 1953.1},
            {43.76144000000001, -116.10169000000002, 1950.201}, {43.76156000000002, -116.10161, 1946.795},
            {43.76165000000002, -116.10154999999997, 1944.537}, {43.76178000000002, -116.10160000000002, 1939.662},
            {43.76188000000002, -116.10167999999999, 1934.407}, {43.76200000000002, -116.10180000000003, 1927.128},
            {43.76214000000002, -116.10194000000001, 1919.443}, {43.76224000000003, -116.10199, 1915.016},
            {43.76237000000003, -116.10197, 1912.691}, {43.76254000000002, -116.10205000000002, 1908.126},
            {43.76260000000002, -116.10217, 1904.394}, {43.76273000000002, -116.10226999999998, 1902.285},
            {43.76278000000002, -116.10237999999998, 1900.5}, {43.76286000000002, -116.10246999999998, 1898.994},
            {43.76302000000002, -116.10252000000003, 1896.171}, {43.76311000000002, -116.10257999999999, 1894.322},
            {43.76320000000002, -116.10266000000001, 1892.551}, {43.76329000000002, -116.10269, 1891.899},
            {43.76339000000002, -116.10271999999998, 1890.972}, {43.76348000000002, -116.10277000000002, 1889.784},
            {43.76359000000002, -116.10280999999998, 1888.396}, {43.76375000000002, -116.10282999999998, 1886.227},
            {43.76390000000002, -116.10288000000003, 1883.637}, {43.76401000000002, -116.10289999999998, 1882.211},
            {43.76413000000002, -116.10295000000002, 1880.71}, {43.76424000000002, -116.10295000000002, 1880.702},
            {43.76432000000002, -116.10300999999998, 1881.449}, {43.76441000000002, -116.10297000000003, 1883.009},
            {43.76448000000002, -116.10305, 1883.427}, {43.76456000000002, -116.10311000000002, 1884.349},
            {43.76464000000001, -116.10306000000003, 1885.845}, {43.76460000000002, -116.10316999999998, 1884.765},
            {43.76466000000001, -116.10307, 1886.06}, {43.76457000000001, -116.10307999999998, 1884.658}};


    /**
     * Reads SkiInfos or SkiInfosBackup, highest id first, on the caller's connection. Imported and
     * ImportTime are looked up by name, so a table without them yields 0 for both instead of
     * failing.
     */
    public ArrayList querySessions(SQLiteDatabase database, boolean backup){

        String GET_SKI_INFOS = backup ? "SELECT * FROM SkiInfosBackup ORDER BY SessionId DESC" : "SELECT * FROM SkiInfos ORDER BY SessionId DESC";
        Cursor res = database.rawQuery( GET_SKI_INFOS, null );
        ArrayList<Session> list = new ArrayList<>();
        if(res != null) {
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                list.add(
                        new Session(
                                res.getLong(0),
                                res.getString(1),
                                res.getString(2),
                                res.getInt(3),
                                res.getFloat(4), // max speed
                                res.getFloat(5), // avg speed
                                res.getFloat(6), // ski distance
                                res.getFloat(7), // ascent distance
                                res.getFloat(8), // total distance
                                res.getLong(9),  // activity time
                                res.getLong(10), // ski time
                                res.getLong(11), // ascent time
                                res.getLong(12), // rest time
                                res.getFloat(13), // max altitude
                                res.getFloat(14), // min altitude
                                res.getInt(15), // num of runs
                                res.getInt(16), // num of lifts
                                res.getInt(17), // slope
                                res.getFloat(18),
                                res.getFloat(19),
                                res.getFloat(20),
                                getIntColumn(res, "Imported",0),
                                getLongColumn(res, "ImportTime",0)
                        )
                );
                res.moveToNext();
            }
            res.close();
        }

        return list;
    }

    /**
     * Returns all sessions from the main or backup table through querySessions. mergeImportedData
     * uses this list to skip session ids that already exist.
     */
    public ArrayList getAllSessions(boolean backup)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        return querySessions(database,backup);
    }


    /**
     * Returns the named column's value from the current row. When the cursor is null or lacks the
     * column, which getColumnIndex reports as -1, it returns defValue.
     */
    private static int getIntColumn(Cursor cursor, String columnName, int defValue)
    {
        if(cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex != -1) {
                return cursor.getInt(columnIndex);
            }
        }
        return defValue;
    }

    /**
     * Long-valued twin of getIntColumn, used for ImportTime.
     */
    private static long getLongColumn(Cursor cursor, String columnName, long defValue)
    {
        if(cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex != -1) {
                return cursor.getLong(columnIndex);
            }
        }
        return defValue;
    }

    /**
     * Reads session rows from an imported file of any schema version. With more than 18 columns it
     * reads the vertical fields, and the import fields by name. Otherwise it fills in zeros, so a
     * file with 18 columns imports with vertical totals of 0 until computeVerticalStats fills them
     * for main sessions.
     */
    private void readSessionRows(SQLiteDatabase database,ArrayList<Session> list, String query)
    {
        Cursor cursor = database.rawQuery(query,null);
        if(cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // This logs the cursor's total row count once for every row read.
                Log.d("SkiTrackerImport", "importDatabaseFromFile: " + cursor.getCount());
                Session session = (cursor.getColumnCount() > 18) ?
                        new Session(
                                cursor.getLong(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getFloat(4),
                                cursor.getFloat(5),
                                cursor.getFloat(6),
                                cursor.getFloat(7),
                                cursor.getFloat(8),
                                cursor.getLong(9),
                                cursor.getLong(10),
                                cursor.getLong(11),
                                cursor.getLong(12),
                                cursor.getFloat(13),
                                cursor.getFloat(14),
                                cursor.getInt(15),
                                cursor.getInt(16),
                                cursor.getInt(17),
                                cursor.getFloat(18),
                                cursor.getFloat(19),
                                cursor.getFloat(20),
                                getIntColumn(cursor,"Imported",0),
                                getLongColumn(cursor,"ImportTime",0)
                        ) :
                        new Session(
                                cursor.getLong(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getInt(3),
                                cursor.getFloat(4),
                                cursor.getFloat(5),
                                cursor.getFloat(6),
                                cursor.getFloat(7),
                                cursor.getFloat(8),
                                cursor.getLong(9),
                                cursor.getLong(10),
                                cursor.getLong(11),
                                cursor.getLong(12),
                                cursor.getFloat(13),
                                cursor.getFloat(14),
                                cursor.getInt(15),
                                cursor.getInt(16),
                                cursor.getInt(17),
                                0.0f,
                                0.0f,
                                0.0f,
                                0,
                                0
                        );
                list.add(session);
            }
            cursor.close();
        }

    }

    /**
     * Returns the session with this id, or null when none exists. It reads Imported and ImportTime
     * at fixed positions 21 and 22, like getSessionsInRange.
     */
    private Session readSession(long sessionId, SQLiteDatabase database){
        String GET_SKI_INFOS = "SELECT * FROM SkiInfos WHERE SessionId = ? ";
        Cursor res = database.rawQuery( GET_SKI_INFOS, new String[]{String.valueOf(sessionId)} );
        Session session = null;
        if(res != null) {

            if (res.getCount() > 0) {
                res.moveToFirst();
                session = new Session(
                        res.getLong(0),
                        res.getString(1),
                        res.getString(2),
                        res.getInt(3),
                        res.getFloat(4), // max speed
                        res.getFloat(5), // avg speed
                        res.getFloat(6), // ski distance
                        res.getFloat(7), // ascent distance
                        res.getFloat(8), // total distance
                        res.getLong(9),  // activity time
                        res.getLong(10), // ski time
                        res.getLong(11), // ascent time
                        res.getLong(12), // rest time
                        res.getFloat(13), // max altitude
                        res.getFloat(14), // min altitude
                        res.getInt(15), // num of runs
                        res.getInt(16), // num of lifts
                        res.getInt(17), // slope
                        res.getFloat(18), // vertical uphill
                        res.getFloat(19), // vertical downhill
                        res.getFloat(20), // vertical total
                        res.getInt(21),
                        res.getLong(22)
                );
            }
            res.close();
        }
        return session;
    }

    /**
     * Builds the current schema for new files, migrates older files step by step in onUpgrade, and
     * reports a finished upgrade through OpenCallback when the connection opens. As an inner class
     * it reads the outer instance's context.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{

        /**
         * Set at the end of onUpgrade and read by onOpen to decide whether to call the callback.
         * Nothing resets it.
         */
        private boolean upgraded = false;
        private final int initialVersion = -1;
        private boolean opened = false;
        /**
         * Copies of onUpgrade's arguments, stored so onOpen can pass them to the callback; they
         * stay -1 when no upgrade ran.
         */
        private int oldVersion = -1;
        private int newVersion = -1;

        /**
         * Returns true only when SkiInfos has neither Imported nor ImportTime. If exactly one of
         * them exists it returns false, so neither ALTER runs. The cursor knows its column names
         * even when the table has no rows.
         */
        public boolean needsImportColumns(SQLiteDatabase db)
        {
            Cursor cursor = db.rawQuery("SELECT * FROM SkiInfos LIMIT 1",null);
            boolean version = false;
            if(cursor != null)
            {
                cursor.moveToFirst();
                int imported = cursor.getColumnIndex("Imported");
                int importedTime = cursor.getColumnIndex("ImportTime");
                if(imported == -1 && importedTime == -1)
                {
                    version = true;
                }
                cursor.close();
            }
            return version;
        }

        public void setCallback(OpenCallback callback)
        {
            // This only stores the callback. onOpen reads it during the first open, so a callback
            // set after that open is not called for the upgrade.
            openCallback = callback;
        }

        private OpenCallback openCallback;

        public DatabaseHelper(Context context) {
            // Raising this version makes SQLiteOpenHelper call onUpgrade on existing files with
            // their old version, so each new migration step belongs in onUpgrade and its result in
            // onCreate.
            super(context, "skitracker_store", null, 16);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full version 16 schema directly. onUpgrade is not called for a new file,
            // so every table and column an upgrade step adds must also appear here.
            String SKI_INFOS_TABLE = "CREATE TABLE SkiInfos (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL,MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)";

            // FastRides and MapRoutes rows are removed with their SkiInfos row only while
            // foreign_keys is on for the connection; SQLite leaves it off by default.
            // writeSession, deleteSession, updatePausePoint and writeFixes turn it on.
            String FAST_RIDE_TABLE = "CREATE TABLE FastRides (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)";

            String MAP_ROUTES_TABLE = "CREATE TABLE MapRoutes (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)";

            // This table has no foreign key. DEFAULT 0 means a row inserted with only SessionId
            // starts with every flag unsent.
            String CHECKLIST_TABLE = "CREATE TABLE LeaderboardChecklist ( SessionId INTEGER PRIMARY KEY, SpeedSend INTEGER DEFAULT 0, DistanceSend INTEGER DEFAULT 0, AltitudeSend INTEGER DEFAULT 0 )";

            String USER_PROFILE_TABLE = "CREATE TABLE profile (_id INTEGER PRIMARY KEY,profile_image_path TEXT,nickname TEXT,email TEXT,first_name TEXT,last_name TEXT,city TEXT,state TEXT,gender TEXT,birthday INTEGER,height DOUBLE,weight DOUBLE )";

            String SKI_INFOS_TABLE_BACKUP = "CREATE TABLE SkiInfosBackup (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL,MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)";

            String MAP_ROUTES_TABLE_BACKUP = "CREATE TABLE MapRoutesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)";

            String FAST_RIDE_TABLE_BACKUP = "CREATE TABLE FastRidesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)";


            // PausePoint has no foreign key, so pause rows remain after their session is deleted.
            // AUTOINCREMENT keeps ids from being reused.
            String PAUSE_POINT_TABLE = "CREATE TABLE PausePoint (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER,pauseTime INTEGER, resumeTime INTEGER);";

            String PAUSE_POINT_TABLE_BACKUP = "CREATE TABLE PausePointBackup (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER,pauseTime INTEGER, resumeTime INTEGER);";


            // TrackingValues uses its Id as the primary key, and upsertTrackingState relies on
            // this to replace rows.
            String TRACK_VALUES_TABLE = "CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, IsMeasuring INTEGER NOT NULL )";

            String SESSION_EVENT_TABLE= "CREATE TABLE SessionInterruptions (Id INTEGER PRIMARY KEY AUTOINCREMENT, SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, Permissions TEXT NOT NULL, Extra TEXT NOT NULL )";

            String SESSION_FIX_TABLE = "CREATE TABLE SessionFixes (Id INTEGER PRIMARY KEY AUTOINCREMENT, SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, Extra TEXT NOT NULL )";

            db.execSQL(SKI_INFOS_TABLE);
            db.execSQL(FAST_RIDE_TABLE);
            db.execSQL(MAP_ROUTES_TABLE);
            db.execSQL(CHECKLIST_TABLE);
            db.execSQL(USER_PROFILE_TABLE);

            db.execSQL(SKI_INFOS_TABLE_BACKUP);
            db.execSQL(MAP_ROUTES_TABLE_BACKUP);
            db.execSQL(FAST_RIDE_TABLE_BACKUP);

            db.execSQL(PAUSE_POINT_TABLE);
            db.execSQL(PAUSE_POINT_TABLE_BACKUP);

            db.execSQL(TRACK_VALUES_TABLE);
            db.execSQL(SESSION_EVENT_TABLE);
            db.execSQL(SESSION_FIX_TABLE);
        }

        @Override
        public void onOpen(SQLiteDatabase db)
        {
            // super.onOpen runs first. During a first open that created or upgraded the file, this
            // method runs after onCreate or onUpgrade, so the callback sees the finished schema.
            super.onOpen(db);
            this.opened = true;
            if(upgraded && openCallback != null)
            {
                openCallback.onSchemaReady(db,oldVersion,newVersion);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if(oldVersion < 2)
            {
                String CHECKLIST_TABLE = "CREATE TABLE LeaderboardChecklist ( SessionId INTEGER PRIMARY KEY, SpeedSend INTEGER DEFAULT 0, DistanceSend INTEGER DEFAULT 0, AltitudeSend INTEGER DEFAULT 0 )";
                db.execSQL(CHECKLIST_TABLE);
            }

            if(oldVersion < 3)
            {
                db.execSQL("ALTER TABLE MapRoutes ADD COLUMN MaxSpeed REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE MapRoutes ADD COLUMN MaxSpeedTime INTEGER DEFAULT 0;");
            }

            if(oldVersion < 4) {
                String USER_PROFILE_TABLE = "CREATE TABLE profile (_id INTEGER PRIMARY KEY,profile_image_path TEXT,nickname TEXT,email TEXT,first_name TEXT,last_name TEXT,city TEXT,state TEXT,gender TEXT,birthday INTEGER,height DOUBLE,weight DOUBLE )";
                db.execSQL(USER_PROFILE_TABLE);
            }

            if (oldVersion < 5) {
                // Existing rows receive -9999 in the three new columns. Rows inserted later supply
                // their own values because the session's rows include these columns.
                db.execSQL("ALTER TABLE SkiInfos ADD COLUMN VerticalUphill REAL DEFAULT -9999;");
                db.execSQL("ALTER TABLE SkiInfos ADD COLUMN VerticalDownhill REAL DEFAULT -9999;");
                db.execSQL("ALTER TABLE SkiInfos ADD COLUMN VerticalTotal REAL DEFAULT -9999;");
            }

            if (oldVersion < 9) {

                // The backup tables are created with the full current column set, including the
                // vertical, import and Issue columns, so the later steps need not alter them.
                String SKI_INFOS_TABLE_BACKUP = "CREATE TABLE SkiInfosBackup (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL,MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)";

                String MAP_ROUTES_TABLE_BACKUP = "CREATE TABLE MapRoutesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)";

                String FAST_RIDE_TABLE_BACKUP = "CREATE TABLE FastRidesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)";


                String PAUSE_POINT_TABLE = "CREATE TABLE PausePoint (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER,pauseTime INTEGER, resumeTime INTEGER);";

                String PAUSE_POINT_TABLE_BACKUP = "CREATE TABLE PausePointBackup (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER,pauseTime INTEGER, resumeTime INTEGER);";

                db.execSQL(SKI_INFOS_TABLE_BACKUP);
                db.execSQL(MAP_ROUTES_TABLE_BACKUP);
                db.execSQL(FAST_RIDE_TABLE_BACKUP);

                db.execSQL(PAUSE_POINT_TABLE);
                db.execSQL(PAUSE_POINT_TABLE_BACKUP);

            }

            if(oldVersion < 12)
            {
                //Add the import columns only when neither of them exists yet
                if(needsImportColumns(db)) {
                    db.execSQL("ALTER TABLE SkiInfos ADD COLUMN Imported INTEGER DEFAULT 0;");
                    // Existing sessions get Imported 0 and ImportTime -9999.
                    db.execSQL("ALTER TABLE SkiInfos ADD COLUMN ImportTime REAL DEFAULT -9999;");
                }
            }

            if(oldVersion < 13) {
                String TRACK_VALUES_TABLE = "CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, IsMeasuring INTEGER NOT NULL )";
                db.execSQL(TRACK_VALUES_TABLE);
            }

            if(oldVersion < 14)
            {
                String SESSION_EVENT_TABLE= "CREATE TABLE SessionInterruptions (Id INTEGER PRIMARY KEY AUTOINCREMENT, SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, Permissions TEXT NOT NULL, Extra TEXT NOT NULL )";
                db.execSQL(SESSION_EVENT_TABLE);
            }

            if(oldVersion < 15)
            {
                String SESSION_FIX_TABLE = "CREATE TABLE SessionFixes (Id INTEGER PRIMARY KEY AUTOINCREMENT, SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, Extra TEXT NOT NULL )";
                db.execSQL(SESSION_FIX_TABLE);
            }

            if(oldVersion < 16)
            {
                // This step runs whenever the old version is below 16. A MapRoutes table that
                // already had Issue would make this ALTER throw and end the upgrade.
                String query = "ALTER TABLE MapRoutes ADD COLUMN Issue INTEGER DEFAULT 0;";
                db.execSQL(query);

                // MapRoutesBackup already has Issue when step 9 created it, so this ALTER fails
                // there. It runs without a nested transaction: one ended unsuccessful would roll
                // back the whole upgrade.
                try {
                    String queryBackup = "ALTER TABLE MapRoutesBackup ADD COLUMN Issue INTEGER DEFAULT 0;";
                    db.execSQL(queryBackup);
                } catch (Exception e) {
                    //Failed to upgrade table
                }

            }

            // Runs after every upgrade, whatever the old version was. It sets a value in
            // AppSettings and starts the thread that createOnce returns, if there is one. context
            // is the outer instance's field, already set because onUpgrade only runs on the first
            // database access.
            AppSettings.setVerticalUpgrade(context,1);
            MissingValueRepairThread repairThread = MissingValueRepairThread.createOnce(context);
            if (repairThread != null) repairThread.start();
            // Saved for onOpen, which passes them to the callback once the upgrade has committed.
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.upgraded= true;
        }
    }

    /**
     * Always uses writeFixes' replace mode, so the event's rows replace that session's stored
     * SessionFixes rows.
     */
    public synchronized void saveFixes(SessionEvent session)
    {
        writeFixes(session,helper.getWritableDatabase(),false);
    }

    /**
     * Calls each non-null listener synchronously on the calling thread. When called from a
     * synchronized method, listeners run while this instance's lock is held, and inside
     * updateLeaderboardChecklist, writeSession and writeFixes they run before endTransaction.
     */
    private void notifyListeners()
    {
        if(listeners == null || listeners.size() == 0) return;
        for(DataListener listener : listeners)
        {
            if(listener != null) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Same column mapping as getFastRides, applied to the imported file's connection and the given
     * query.
     */
    private void readFastRides(SQLiteDatabase database, ArrayList<FastRideRecord> list, String query)
    {
        Cursor cursor = database.rawQuery(query,null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new FastRideRecord(cursor.getLong(1), cursor.getInt(0), cursor.getLong(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5)));
                cursor.moveToNext();
            }
            cursor.close();
        }

    }

    /**
     * Issue is read only when the file's table has more than 9 columns, so files from before
     * version 16 import with Issue 0.
     */
    private void readMapRoutes(SQLiteDatabase database, ArrayList<MapRoute> list, String query)
    {
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            Log.d("SkiTrackerImport", "mapRoutesCursor is not null, size: " + cursor.getCount());

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MapRoute record = new MapRoute(cursor.getLong(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getLong(4), cursor.getDouble(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getLong(8), cursor.getColumnCount() > 9 ? cursor.getInt(9) : 0);

                // Only logs when a route sits at the default latitude; the record is added either
                // way.
                if(record.getLatitude() == MapRoute.defaultLatitude)
                {
                    Log.d("SkiTrackerImport", "Premium found : "+record.getSessionId());
                }
                list.add(record);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Same column mapping as getPausePointsForSession, used for both PausePoint and
     * PausePointBackup in imported files.
     */
    private void readPausePoints(SQLiteDatabase database, ArrayList<PausePoint> list, String query)
    {
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4)));
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Runs two statements per session with no transaction, so each commits on its own; 100
     * sessions means 200 separate writes. Listeners are not notified.
     */
    private void markAllSessionsSent(String checkColumnStr)
    {
        SQLiteDatabase database = helper.getWritableDatabase();
        String query = "SELECT SessionId FROM SkiInfos";

        Cursor cursor  = database.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                setChecklistFlag(database,cursor.getLong(0),checkColumnStr);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void setChecklistFlag(SQLiteDatabase database, long id, String column)
    {
        // INSERT OR IGNORE creates the checklist row with all flags at 0 when it is missing and
        // does nothing when it exists, so the UPDATE always has a row to change. The id and column
        // name go into the SQL text directly; callers pass only the three fixed flag names.
        String ADD_TO_CHECKLIST = "INSERT OR IGNORE INTO LeaderboardChecklist (SessionId) VALUES (" + id + ") ";
        database.execSQL(ADD_TO_CHECKLIST);
        String SET_ALTITUDE = "UPDATE LeaderboardChecklist SET " + column + " = 1 WHERE SessionId = " + id;
        database.execSQL(SET_ALTITUDE);
    }

    private void clearChecklistFlag(SQLiteDatabase database, long id, String column)
    {
        // Same two steps as setChecklistFlag, but the flag is written as 0.
        String ADD_TO_CHECKLIST = "INSERT OR IGNORE INTO LeaderboardChecklist (SessionId) VALUES (" + id + ") ";
        database.execSQL(ADD_TO_CHECKLIST);
        String SET_ALTITUDE = "UPDATE LeaderboardChecklist SET " + column + " = 0 WHERE SessionId = " + id;
        database.execSQL(SET_ALTITUDE);
    }

    /**
     * Example: MaxAltitude with AltitudeSend gives SELECT MaxAltitude, SkiInfos.SessionId,
     * Latitude, Longitude FROM SkiInfos LEFT JOIN MapRoutes ON the session ids, WHERE NOT EXISTS a
     * checklist row for that session with AltitudeSend == 1, ORDER BY MaxAltitude DESC LIMIT 1.
     */
    private String buildStatQuery(String column, String checkColumnStr) {

        String skiInfosId = "SkiInfos" + "." + "SessionId";
        String mapRoutesSession = "MapRoutes" + "." + "SessionId";
        String checklistId = "LeaderboardChecklist.SessionId";

        // The subquery matches a checklist row only when the flag equals 1. A session with no
        // checklist row, or with the flag at 0, passes the NOT EXISTS test.
        String subquery = "SELECT 1 FROM LeaderboardChecklist" +
                " WHERE " + checklistId + " == " + skiInfosId +
                " AND " + checkColumnStr + " == 1";

        return "SELECT " + column + ", " + skiInfosId + ", " +
                "Latitude, Longitude" +
                " FROM SkiInfos" +
                " LEFT JOIN MapRoutes" +
                " ON " + skiInfosId + "=" + mapRoutesSession +
                " WHERE NOT EXISTS (" + subquery + ")" +
                " ORDER BY " + column + " DESC LIMIT 1";
    }

}
