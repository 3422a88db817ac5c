package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import app.db.SessionBundle;
import app.db.TableRow;

/**
 * A single ride shown as a leaf in the list tree that can also be parcelled and stored as a row.
 */
public class FastRideRecord extends TreeItem implements Parcelable, SessionBundle {

    // Constants

    /** Creator from parcel for Android SDK */
    public static final Parcelable.Creator<FastRideRecord> CREATOR = new Parcelable.Creator<FastRideRecord>() {

        public FastRideRecord createFromParcel(Parcel in) {
            return new FastRideRecord(in);
        }

        public FastRideRecord[] newArray(int size) {
            return new FastRideRecord[size];
        }
    };

    // Variables

    private long sessionId;
    private int rideId;
    private long time;
    private float topSpeed;
    private float distance;
    private float avgSpeed;

    /**
     * issueCode, completed, synced and label are neither parcelled nor written to rows, so they
     * keep their defaults after restoring.
     */
    private int issueCode;
    private boolean completed;
    private boolean synced;
    /**
     * Starts empty rather than null.
     */
    private String label = "";

    // Constructors

    public FastRideRecord(long sessionId, int rideId, long time, float distance, float topSpeed, float avgSpeed) {
        this.sessionId = sessionId;
        this.rideId = rideId;
        this.time = time;
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.avgSpeed = avgSpeed;
    }

    /** Restored fast-ride record from Parcel */
    private FastRideRecord(Parcel parcel) {
        // The read order mirrors writeToParcel: sessionId, rideId, time, distance, topSpeed,
        // avgSpeed.
        sessionId = parcel.readLong();
        rideId = parcel.readInt();
        time = parcel.readLong();
        distance = parcel.readFloat();
        topSpeed = parcel.readFloat();
        avgSpeed = parcel.readFloat();
    }

    // Getters

    /** Returns false to ensure no sub-items can be expanded */
    @Override
    public boolean isExpanded() {
        // Always false, so addDescendants never walks below a ride and toggleExpanded has no
        // effect on listing.
        return false;
    }

    /** From TreeItem */
    @Override
    public int getItemType() {
        // Item type 3 marks a ride; months are 0 and days are 1.
        return 3;
    }

    /** Ride identifier */
    public int getRideId() {
        return this.rideId;
    }

    /** Returns backup table name */
    public String getBackupName() {
        return "FastRidesBackup";
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows() {

        return getRows(false);
    }

    /** Converts object to TableRow instance for database use */
    @Override
    public TableRow[] getRows(boolean backupMode) {

        ContentValues values = new ContentValues();
        // rideId is not a column; rows carry only session and ride statistics.
        values.put("SessionId", Long.valueOf(sessionId));
        values.put("Time", Long.valueOf(this.time));
        values.put("Distance", Float.valueOf(this.distance));
        values.put("TopSpeed", Float.valueOf(this.topSpeed));
        values.put("AvgSpeed", Float.valueOf(this.avgSpeed));

        // backupMode switches only the table name, between FastRides and FastRidesBackup.
        TableRow row = new TableRow(backupMode ? getBackupName() : getTableName(), values);
        return new TableRow[]{row};
    }

    /** Returns table name for database use */
    public String getTableName() {
        return "FastRides";
    }

    /** Content flags for Android SDK */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Time of the ride */
    public long getTime() {
        return time;
    }

    /** Distance of the ride */
    public float getDistance() {
        return distance;
    }

    /** Top speed of the ride */
    public float getTopSpeed() {
        return topSpeed;
    }

    /** Miscellaneous issues during ride */
    public int getIssueCode() {
        return this.issueCode;
    }

    /** Synced flag */
    public boolean isSynced() {
        return this.synced;
    }

    /** Whether the ride has completed */
    public boolean isCompleted() {
        return completed;
    }

    /** ID of session the ride belongs to */
    public long getSessionId() {
        return sessionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Setters

    /** Whether the ride has completed */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /** Synced flag */
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /** Miscellaneous issues during ride */
    public void setIssueCode(int issueCode) {
        this.issueCode = issueCode;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }


    // Equality

    /** Checks equality based on ride id */
    @Override
    public boolean equals(Object other) {

        if (other == null) return false;
        // isAssignableFrom also accepts subclasses of FastRideRecord.
        if (!FastRideRecord.class.isAssignableFrom(other.getClass())) return false;
        FastRideRecord ride = (FastRideRecord) other;

        // Only rideId counts, so rides from different sessions with the same id compare equal.
        return ride.getRideId() == getRideId();
    }

    /** Hash code consistent with equals, based on ride id */
    @Override
    public int hashCode() {
        return rideId;
    }

    /** Textual representation with data */
    @Override
    public String toString() {
        // There is no separator between the id and "Top".
        return "Id: " + rideId + "Top: " + topSpeed + " Avg: " + avgSpeed;
    }

    // Data storage methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order breaks reading parcels back.
        dest.writeLong(sessionId);
        dest.writeInt(rideId);
        dest.writeLong(time);
        dest.writeFloat(distance);
        dest.writeFloat(topSpeed);
        dest.writeFloat(avgSpeed);
    }
}
