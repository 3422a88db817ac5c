package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import app.db.SessionBundle;
import app.db.TableRow;

/**
 * A tracking sample that can be parcelled and stored as one row, either in its own table or in the
 * backup table.
 */
public class TrackingValuesBackup implements Parcelable, SessionBundle {

	// Constants

	/** Creator from parcel for Android SDK */
	public static final Parcelable.Creator<TrackingValuesBackup> CREATOR = new Parcelable.Creator<TrackingValuesBackup>() {
		public TrackingValuesBackup createFromParcel(Parcel in) {
			return new TrackingValuesBackup(in);
		}

		public TrackingValuesBackup[] newArray(int size) {
			return new TrackingValuesBackup[size];
		}
	};

	// Variables

	/** ID of object within database */
	private long recordId;
	/** ID of group in which item was saved */
	private long sessionId;
	/** Latitude */
	private double latitude;
	/** Longitude */
	private double longitude;
	/** Timestamp */
	private long timestamp;
	/** Is Measuring */
	private boolean measuring;

	// Constructors

	/** New TrackingValuesBackup with data */
	public TrackingValuesBackup(long recordId, long sessionId, double latitude, double longitude, long timestamp, boolean measuring) {
		this.recordId = recordId;
		this.sessionId = sessionId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timestamp = timestamp;
		this.measuring = measuring;
	}

	/** Restored TrackingValuesBackup creator from Parcel */
	protected TrackingValuesBackup(Parcel parcel) {
		// Fields are read in the same order writeToParcel writes them, so both methods must change
		// together.
		recordId = parcel.readLong();
		sessionId = parcel.readLong();
		latitude = parcel.readDouble();
		longitude = parcel.readDouble();
		timestamp = parcel.readLong();
		// Any nonzero byte restores as measuring.
		measuring = parcel.readByte() != 0;
	}

	// Getters

	/** Returns backup table name */
	public String getBackupName() {
		return "TrackingValuesBackup";
	}

	/** Converts object to TableRow instance for database use */
	@Override
	public TableRow[] getRows() {
		// Targets the regular table, not the backup table.
		return getRows(false);
	}

	/** Converts object to TableRow instance for database use */
	@Override
	public TableRow[] getRows(boolean backupMode) {
		// Column names here must match the table schema, and the same names serve both the regular
		// and the backup table.
		ContentValues values = new ContentValues();
		values.put("Id", Long.valueOf(recordId));
		values.put("SessionId", Long.valueOf(sessionId));
		values.put("Latitude", Double.valueOf(latitude));
		values.put("Longitude", Double.valueOf(longitude));
		values.put("Timestamp", Long.valueOf(timestamp));
		// The flag is stored through ContentValues as a Boolean.
		values.put("IsMeasuring", Boolean.valueOf(measuring));

		// backupMode only picks the table name; the values are the same either way.
		TableRow row = new TableRow(backupMode ? getBackupName() : getTableName(), values);
		// Always exactly one row.
		return new TableRow[] { row };
	}

	/** ID of group in which item was saved */
	public long getSessionId() {
		return this.sessionId;
	}

	/** Content flags for Android SDK */
	@Override
	public int describeContents() {
		return 0;
	}

	/** Returns table name for database use */
	public String getTableName() {
		return "TrackingValues";
	}

	/** Is Measuring */
	public boolean isMeasuring() {
		return this.measuring;
	}

	// Setters

	/** Is Measuring */
	public void setMeasuring(boolean measuring) {
		this.measuring = measuring;
	}

	/** ID of group in which item was saved */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	// Data storage methods

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order defines the parcel layout that the Parcel constructor reads back.
		dest.writeLong(recordId);
		dest.writeLong(sessionId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeLong(timestamp);
		dest.writeInt(measuring ? 1 : 0);
	}
}
