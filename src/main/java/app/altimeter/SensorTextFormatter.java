/*
 * Turns a SensorType into display text for a tracked Session in four forms. These are the current
 * value, a short uppercase label with its unit on a second line, a sentence-case name, and a
 * zeroed placeholder. Numeric values go through a UnitFormatter built from the context on each
 * call, and durations go through the local formatDuration. Types a switch does not list fall back
 * to a dash for values and placeholders, and to an empty string for labels and names.
 */
package app.altimeter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.model.Session;

public abstract class SensorTextFormatter {

    /**
     * Uppercases only the first character. Null and strings of length 0 or 1 come back unchanged,
     * so a single lowercase letter stays lowercase.
     */
    public static String capitalizeFirst(String s) {
        if (s != null && s.length() > 1)
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        else
            return s;
    }
    /**
     * SENSOR_NONE and unlisted types return before reading the session, so only those cases
     * tolerate a null session.
     */
    public static SpannableStringBuilder getSensorValueText(Context context, SensorType sensor, Session session) {
        UnitFormatter formatter = new UnitFormatter(context);
        switch (sensor) {
            case SENSOR_NONE:
                // No sensor selected shows nothing, unlike the dash returned for unlisted types.
                return SpannableStringBuilder.valueOf("");

            case SENSOR_MAX_SPEED:
                return formatter.formatSpeedWithUnit(session.getMaxSpeed(), false);

            case SENSOR_AVG_SPEED:
                return formatter.formatSpeedWithUnit(session.getAvgSpeed(), false);

            case SENSOR_SKI_DISTANCE:
                return formatter.formatLongDistanceWithUnit(session.getSkiDistance(), false);

            case SENSOR_ASCENT_DISTANCE:
                return formatter.formatLongDistanceWithUnit(session.getAscentDistance(), false);

            case SENSOR_TOTAL_DISTANCE:
                return formatter.formatLongDistanceWithUnit(session.getTotalDistance(), false);

            case SENSOR_ACTIVITY_TIME:
                // Session times are millisecond counts, rendered by formatDuration as hours,
                // minutes and seconds.
                return SpannableStringBuilder.valueOf(formatDuration(session.getActivityTime()));

            case SENSOR_SKI_TIME:
                return SpannableStringBuilder.valueOf(formatDuration(session.getSkiTime()));

            case SENSOR_ASCENT_TIME:
                return SpannableStringBuilder.valueOf(formatDuration(session.getAscentTime()));

            case SENSOR_REST_TIME:
                return SpannableStringBuilder.valueOf(formatDuration(session.getRestTime()));

            case SENSOR_MAX_ALTITUDE:
                return formatter.formatDistanceWithOptions(session.getMaxAltitude(), false);

            case SENSOR_MIN_ALTITUDE:
                return formatter.formatDistanceWithOptions(session.getMinAltitude(), false);

            case SENSOR_NUM_OF_RUNS:
                // Counts and slope are built by string concatenation, so they carry no unit and no
                // locale-specific grouping.
                return SpannableStringBuilder.valueOf("" + session.getNumOfRuns());

            case SENSOR_NUM_OF_LIFTS:
                return SpannableStringBuilder.valueOf("" + session.getNumOfLifts());

            case SENSOR_SLOPE:
                return SpannableStringBuilder.valueOf("" + session.getSlope());

            case SENSOR_VERTICAL_UPHILL:
                // All three vertical sensors use the detailed automatic-distance formatter with
                // the same flags, which getSensorPlaceholder repeats for zero.
                return formatter.formatAutoDistanceDetailed(session.getVerticalUphill(), false, false, true);

            case SENSOR_VERTICAL_DOWNHILL:
                return formatter.formatAutoDistanceDetailed(session.getVerticalDownhill(), false, false, true);

            case SENSOR_VERTICAL_TOTAL:
                return formatter.formatAutoDistanceDetailed(session.getVerticalTotal(), false, false, true);

            default:
                return SpannableStringBuilder.valueOf("-");
        }
    }

    /**
     * Builds the compact label in uppercase, with the unit in parentheses on a second line where
     * the sensor has one; rest time, counts and slope have no second line.
     */
    public static String getSensorLabel(Context context, SensorType sensor) {
        UnitFormatter formatter = new UnitFormatter(context);
        String res = "";
        switch (sensor) {
            case SENSOR_NONE:
                // Sentence-cases the none resource, with the first character uppercase and the
                // rest lowercase; the string is fetched three times from the same resource.
                return context.getString(R.string.none).substring(0, 1).toUpperCase() +
                        context.getString(R.string.none).toLowerCase().substring(1, context.getString(R.string.none).length());
            case SENSOR_AVG_SPEED:
                return context.getString(R.string.avg_speed).toUpperCase() + "\n(" +
                        formatter.getSpeedUnit() + ")";
            case SENSOR_MAX_SPEED:
                return context.getString(R.string.max_speed).toUpperCase() + "\n(" +
                        formatter.getSpeedUnit() + ")";
            case SENSOR_SKI_DISTANCE:
                return context.getString(R.string.ski_distance).toUpperCase() + "\n(" +
                        formatter.getLongDistanceUnit() + ")";
            case SENSOR_ASCENT_DISTANCE:
                return context.getString(R.string.ascent_distance).toUpperCase() + "\n(" +
                        formatter.getLongDistanceUnit() + ")";
            case SENSOR_TOTAL_DISTANCE:
                return context.getString(R.string.total_distance).toUpperCase() + "\n(" +
                        formatter.getLongDistanceUnit() + ")";
            case SENSOR_ACTIVITY_TIME:
                // Time sensors put the text from getNotAvailableLabel in the unit slot in place of
                // a unit.
                return context.getString(R.string.activity_time).toUpperCase() + "\n(" +
                        formatter.getNotAvailableLabel() + ")";
            case SENSOR_SKI_TIME:
                // Drops the last character of the ski_time text: a ten-character string yields
                // nine uppercase characters. The same cut applies to ascent time here and to both
                // times in getSensorName.
                return context.getString(R.string.ski_time).toUpperCase().substring(0, context.getString(R.string.ski_time).length() - 1) + "\n(" +
                        formatter.getNotAvailableLabel() + ")";
            case SENSOR_ASCENT_TIME:
                return context.getString(R.string.ascent_time).toUpperCase().substring(0, context.getString(R.string.ascent_time).length() - 1) + "\n(" +
                        formatter.getNotAvailableLabel() + ")";
            case SENSOR_REST_TIME:
                return context.getString(R.string.rest_time).toUpperCase();
            case SENSOR_MAX_ALTITUDE:
                // Altitude labels join the elevation and above-sea-level strings with a space, and
                // take their unit from getDistanceUnitFor(false).
                return context.getString(R.string.max_elev).toUpperCase() + " " +
                        context.getString(R.string.above_sea_level).toUpperCase() + "\n(" +
                        formatter.getDistanceUnitFor(false) + ")";
            case SENSOR_MIN_ALTITUDE:
                return context.getString(R.string.min_elev).toUpperCase() + " " +
                        context.getString(R.string.above_sea_level).toUpperCase() + "\n(" +
                        formatter.getDistanceUnitFor(false) + ")";
            case SENSOR_NUM_OF_RUNS:
                return context.getString(R.string.num_runs).toUpperCase();
            case SENSOR_NUM_OF_LIFTS:
                return context.getString(R.string.num_lifts).toUpperCase();
            case SENSOR_SLOPE:
                return context.getString(R.string.slope).toUpperCase();
            case SENSOR_VERTICAL_UPHILL:
                // The three vertical labels differ only in the symbol resource placed after the
                // vertical label.
                return context.getString(R.string.vertical_label).toUpperCase() + " " +
                        context.getString(R.string.uphill_symbol) + "\n(" +
                        formatter.getDistanceUnitFor(false) + ")";
            case SENSOR_VERTICAL_DOWNHILL:
                return context.getString(R.string.vertical_label).toUpperCase() + " " +
                        context.getString(R.string.downhill_symbol) + "\n(" +
                        formatter.getDistanceUnitFor(false) + ")";
            case SENSOR_VERTICAL_TOTAL:
                return context.getString(R.string.vertical_label).toUpperCase() + " " +
                        context.getString(R.string.total_symbol) + "\n(" +
                        formatter.getDistanceUnitFor(false) + ")";
        }
        // Reached only for types without a case, giving an empty label.
        return res;
    }

    public static String getSensorName(Context context, SensorType sensor) {
        // Returns the longer readable name, mostly straight from resources without changing case;
        // unlisted types give an empty string.
        switch (sensor) {
            case SENSOR_NONE:
                return context.getString(R.string.none).substring(0, 1).toUpperCase() +
                        context.getString(R.string.none).toLowerCase().substring(1);

            case SENSOR_AVG_SPEED:
                // Speeds and total distance use the _full resource variants, while getSensorLabel
                // uses the short ones.
                return context.getString(R.string.avg_speed_full);

            case SENSOR_MAX_SPEED:
                return context.getString(R.string.max_speed_full);

            case SENSOR_SKI_DISTANCE:
                return context.getString(R.string.ski_distance);

            case SENSOR_ASCENT_DISTANCE:
                return context.getString(R.string.ascent_distance);

            case SENSOR_TOTAL_DISTANCE:
                return context.getString(R.string.total_distance_full);

            case SENSOR_ACTIVITY_TIME:
                return context.getString(R.string.activity_time);

            case SENSOR_SKI_TIME:
                return context.getString(R.string.ski_time).substring(0, context.getString(R.string.ski_time).length() - 1);

            case SENSOR_ASCENT_TIME:
                return context.getString(R.string.ascent_time).substring(0, context.getString(R.string.ascent_time).length() - 1);

            case SENSOR_REST_TIME:
                return context.getString(R.string.rest_time);

            case SENSOR_MAX_ALTITUDE:
                return context.getString(R.string.max_elev) + " " +
                        context.getString(R.string.above_sea_level);

            case SENSOR_MIN_ALTITUDE:
                return context.getString(R.string.min_elev) + " " +
                        context.getString(R.string.above_sea_level);

            case SENSOR_NUM_OF_RUNS:
                return context.getString(R.string.num_runs);

            case SENSOR_NUM_OF_LIFTS:
                return context.getString(R.string.num_lifts);

            case SENSOR_SLOPE:
                return context.getString(R.string.slope);

            case SENSOR_VERTICAL_UPHILL:
                // Gets sentence case by lowercasing the vertical and direction words, capitalizing
                // only the first, and then appending the arrow symbol.
                return capitalizeFirst(context.getString(R.string.vertical).toLowerCase()) + " "
                        + context.getString(R.string.uphill).toLowerCase() + " " +
                        context.getString(R.string.uphill_symbol);

            case SENSOR_VERTICAL_DOWNHILL:
                return capitalizeFirst(context.getString(R.string.vertical).toLowerCase()) + " "
                        + context.getString(R.string.downhill).toLowerCase() + " " +
                        context.getString(R.string.downhill_symbol);

            case SENSOR_VERTICAL_TOTAL:
                // Sentence-cases vertical inline instead of through capitalizeFirst, so even a
                // one-character string gets its first letter uppercased here.
                return context.getString(R.string.vertical).substring(0, 1).toUpperCase() +
                        context.getString(R.string.vertical).toLowerCase().substring(1) + " " +
                        context.getString(R.string.total_symbol);
        }
        return "";
    }

    /**
     * Shows what a sensor looks like before any data exists: zero goes through the same formatter
     * calls getSensorValueText uses, so units and layout match the live value.
     */
    public static SpannableStringBuilder getSensorPlaceholder(Context context, SensorType sensor) {
        UnitFormatter formatter = new UnitFormatter(context);
        switch (sensor) {
            case SENSOR_NONE:
                return SpannableStringBuilder.valueOf("");

            case SENSOR_AVG_SPEED:
            case SENSOR_MAX_SPEED:
                return formatter.formatSpeedWithUnit(0, false);

            case SENSOR_SKI_DISTANCE:
            case SENSOR_ASCENT_DISTANCE:
            case SENSOR_TOTAL_DISTANCE:
                return formatter.formatLongDistanceWithUnit(0, false);

            case SENSOR_ACTIVITY_TIME:
            case SENSOR_ASCENT_TIME:
            case SENSOR_SKI_TIME:
            case SENSOR_REST_TIME:
                // Matches what formatDuration produces for 0 ms.
                return SpannableStringBuilder.valueOf("00:00:00");

            case SENSOR_MAX_ALTITUDE:
            case SENSOR_MIN_ALTITUDE:
                return formatter.formatDistanceWithOptions(0, false);

            case SENSOR_NUM_OF_RUNS:
            case SENSOR_NUM_OF_LIFTS:
            case SENSOR_SLOPE:
                return SpannableStringBuilder.valueOf("0");

            case SENSOR_VERTICAL_UPHILL:
            case SENSOR_VERTICAL_DOWNHILL:
            case SENSOR_VERTICAL_TOTAL:
                return formatter.formatAutoDistanceDetailed(0, false,false, true);

            default:
                // Unlisted types get the same dash as getSensorValueText.
                return SpannableStringBuilder.valueOf("-");
        }
    }

    /**
     * Formats milliseconds as two-digit hours, minutes and seconds, with hours not wrapped at 24
     * and sub-second remainders truncated. For example, 3,723,000 ms gives 1 h, 62 % 60 = 2 min
     * and 3,723 % 60 = 3 s, so 01:02:03; 90,000,000 ms gives 25:00:00.
     */
    private static String formatDuration(long time) {

        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) %
                        TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) %
                        TimeUnit.MINUTES.toSeconds(1)
        );
    }

}
