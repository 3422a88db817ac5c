/*
 * Holds the display parts of an activity label: an activity name, date-and-time text, location
 * name, personal name, a LabelType choice and a SportType format. All state lives in plain mutable
 * fields set by the constructor or the setters, and nothing here combines them into one string.
 */
package app.model;

import android.util.Log;
import app.types.SportType;

public class ActivityLabel {

    private String activityName;
    private String myName;
    private String dateAndTime;
    private String locationName;
    private String customName;

    public enum LabelType {
        DATE_AND_TIME,
        LOCATION_NAME,
        MY_NAME
    }
    private LabelType labelType;
    private SportType format;


    /**
     * Arguments come in the order activityName, dateAndTime, locationName, myName, which differs
     * from the field declaration order, so callers must match positions. customName is not taken
     * here and stays null until setCustomName is called.
     */
    public ActivityLabel(String activityName, String dateAndTime,
                    String locationName, String myName, LabelType labelType, SportType format) {
        this.activityName = activityName;
        this.dateAndTime = dateAndTime;
        this.locationName = locationName;
        this.myName = myName;
        this.labelType = labelType;
        this.format = format;
    }

    public String getMyName() {
        return myName;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getActivityName() {
        return activityName;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public SportType getFormat() {
        return format;
    }

    public String getCustomName() {
        return customName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setActivityName(String activityName) {
        // Writes the new name to the Android debug log before storing it.
        Log.d("SkiTrackerDb", "setActivityNameMyName: " + activityName);
        this.activityName = activityName;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public void setFormat(SportType format) {
        this.format = format;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
