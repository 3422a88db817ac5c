/*
 * Models one recorded route point with its session id, position, time, altitude, speed figures and
 * issue code. It crosses Android process boundaries through Parcelable and turns itself into a
 * single TableRow for the main or backup table through SessionBundle. It also supplies latitude,
 * longitude, timestamp and altitude as a GPX point. State is set by the constructors; afterward
 * only the session id and the two speeds can change.
 */
package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import app.altimeter.GpxExporter;
import app.db.SessionBundle;
import app.db.TableRow;

public class MapRoute implements Parcelable, SessionBundle, GpxExporter.GpxPoint {

    // Constants

    /** Creator from parcel for Android SDK */
    public static final Parcelable.Creator<MapRoute> CREATOR = new Parcelable.Creator<MapRoute>() {
        // Rebuilds an instance through the private Parcel constructor, so a restored point holds
        // only the fields that writeToParcel wrote.
        public MapRoute createFromParcel(Parcel in) {
            return new MapRoute(in);
        }

        public MapRoute[] newArray(int size) {
            return new MapRoute[size];
        }
    };

    /** Default coordinates */
    public static double defaultLatitude = 27.98813378100929;
    /**
     * These defaults are static, so one pair is shared by the whole class rather than stored per
     * point.
     */
    public static double defaultLongitude = 86.92496463642966;

    // Variables

    private long recordId;
    private long sessionId;
    private double latitude;
    private double longitude;
    private long timestamp;
    private double altitude;
    private float averageSpeed;
    private float maxSpeed;
    private long maxSpeedTime;
    private int issue;

    // Constructors

    /** New MapRoute with data */
    public MapRoute(long recordId, long sessionId, double latitude,
                    double longitude, long timestamp, double altitude,
                    float averageSpeed, float maxSpeed,
                    long maxSpeedTime, int issue) {
        this.recordId = recordId;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
        this.issue = issue;
    }

    /** New MapRoute with data */
    public MapRoute(long sessionId, double latitude,
                    double longitude, long timestamp, double altitude,
                    float averageSpeed, float maxSpeed,
                    long maxSpeedTime, int issue) {
        // recordId is not assigned here and keeps its default 0.
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
        this.issue = issue;
    }

    /** Restored MapRoute creator from Parcel */
    private MapRoute(Parcel parcel) {
        // Reads fields in exactly the order writeToParcel writes them. Changing one side alone
        // misaligns every later read.
        sessionId = parcel.readLong();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        timestamp = parcel.readLong();
        altitude = parcel.readDouble();
        averageSpeed = parcel.readFloat();
        maxSpeed = parcel.readFloat();
        maxSpeedTime = parcel.readLong();
        issue = parcel.readInt();
    }

    // Getters


    /** Returns backup table name */
    public String getBackupName() {
        return "MapRoutesBackup";
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows() {
        // Delegates with backupMode false, so the row targets getTableName().
        return getRows(false);
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows(boolean backupMode) {
        // Builds one column-to-value map with nine entries; the record id is not included.
        ContentValues values = new ContentValues();
        values.put("SessionId", Long.valueOf(sessionId));
        values.put("Latitude", Double.valueOf(latitude));
        values.put("Longitude", Double.valueOf(longitude));
        values.put("Timestamp", Long.valueOf(timestamp));
        values.put("Altitude", Double.valueOf(altitude));
        values.put("AverageSpeed", Float.valueOf(averageSpeed));
        values.put("MaxSpeed", Float.valueOf(maxSpeed));
        values.put("MaxSpeedTime", Long.valueOf(maxSpeedTime));
        values.put("Issue", Integer.valueOf(issue));

        // backupMode chooses the table: true gives MapRoutesBackup and false gives MapRoutes.
        // Either way the array holds exactly one row.
        TableRow row = new TableRow(backupMode ? getBackupName() : getTableName(), values);
        return new TableRow[] { row };
    }

    /** Returns table name for database use */
    public String getTableName() {
        return "MapRoutes";
    }

    /** Content flags for Android SDK */
    @Override
    public int describeContents() {
        // 0 means the parcel carries no special content such as file descriptors.
        return 0;
    }

    /** ID of group in which item was saved */
    public long getSessionId() {
        return this.sessionId;
    }

    // GpxExporter.GpxPoint

    /** Latitude */
    @Override
    public double getLatitude() {
        // This getter and the next three carry @Override and satisfy GpxExporter.GpxPoint.
        return this.latitude;
    }

    /** Longitude */
    @Override
    public double getLongitude() {
        return this.longitude;
    }

    /** Timestamp */
    @Override
    public long getTimestamp() { return this.timestamp; }

    /** Altitude */
    @Override
    public double getAltitude() {
        return this.altitude;
    }

    /** Average speed */
    public float getAverageSpeed() { return this.averageSpeed; }

    /** Max speed */
    public float getMaxSpeed() { return this.maxSpeed; }

    // Extended information

    /** ID of object within database */
    public long getRecordId() {
        // Set only by the ten-argument constructor.
        return this.recordId;
    }

    /** Time of max speed */
    public long getMaxSpeedTime() { return this.maxSpeedTime; }

    /** Issue code */
    public int getIssue() {
        return this.issue;
    }

    // Setters

    /** Average speed */
    public void setAverageSpeed(float averageSpeed) {
        // The setters overwrite stored values without range checks. A changed value reaches a
        // table row only on the next getRows call.
        this.averageSpeed = averageSpeed;
    }

    /** Max speed */
    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /** ID of group in which item was saved */
    public void setSessionId(long sessionId) {
        // getRows reads this field, so the next row built carries the new session id.
        this.sessionId = sessionId;
    }

    // Data storage methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract read back by the Parcel constructor. Add new fields at
        // the same position on both sides.
        dest.writeLong(sessionId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timestamp);
        dest.writeDouble(altitude);
        dest.writeFloat(averageSpeed);
        dest.writeFloat(maxSpeed);
        dest.writeLong(maxSpeedTime);
        dest.writeInt(issue);
    }
}
