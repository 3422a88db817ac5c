/*
 * Turns distances, elevations, speeds, dates and a few body measures into display text, in the
 * unit system chosen once in the constructor. Most formatters return a SpannableStringBuilder
 * whose whole-number part is bold, while the rest (decimal part and unit label) is normal weight
 * and shrunk by a RelativeSizeSpan. Long distances are truncated to one decimal, while elevations,
 * short distances and speeds are rounded. One Calendar instance is reused by every formatMonthYear
 * call.
 */
package app.altimeter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

import app.units.UnitSystem;

public class UnitFormatter {

    public final double feetPerMeter = 3.280839895;
    private final double milesPerMeter = 0.000621371192;
    private final double milesPerFoot = 0.00018939;
    private final double kilometersPerMeter = 0.001;
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so the months array resource needs at least
     * twelve entries.
     */
    private final String monthNames[];
    private final Calendar calendar;
    private final Context context;
    private final UnitSystem units;

    public UnitFormatter(Context context) {
        calendar = Calendar.getInstance();
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int unitsPref = prefs.getInt("units", 0);
        // The preference is read only here, so a formatter built before the user changes units
        // keeps the old system. Any stored value other than 0 selects imperial.
        units = (unitsPref == 0) ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        monthNames = context.getResources().getStringArray(R.array.months);
    }

    public CharSequence formatElevationOrDash(float elevation) {
        // Exact float comparison: only a value of exactly -9999.0 shows the dash. Any other value,
        // negative ones included, is formatted as an elevation with the altitude label.
        if (elevation == -9999) {
            return "-";
        } else {
            return formatDistance(elevation);
        }
    }

    public String getFullDistanceUnit() {
        return getDistanceUnit() + " " + context.getResources().getString(R.string.altitude);
    }

    public String getDistanceUnit() {
        if (units == UnitSystem.IMPERIAL) {
            return context.getResources().getString(R.string.feet);
        } else {
            return context.getResources().getString(R.string.meters);
        }
    }

    public String getLongDistanceUnit() {
        if (units == UnitSystem.METRIC) {
            return context.getString(R.string.distancekm);
        } else {
            return context.getString(R.string.distancemi);
        }
    }

    public SpannableStringBuilder formatDistance(float meters) {
        return formatDistanceWithOptions(meters, true);
    }

    /**
     * Rounds to the nearest whole unit. For example, 100.4 m gives "100" in metric, and gives
     * 100.4 × 3.2808 ≈ 329.4, so "329", in imperial. When showUnitSuffix is false, the normal and
     * size spans both start and end at the string's length and so cover nothing.
     */
    public SpannableStringBuilder formatDistanceWithOptions(float meters, boolean showUnitSuffix) {
        if (units == UnitSystem.METRIC) {
            String number = "" + Math.round(meters);
            String str = number + (showUnitSuffix ? " " + context.getString(R.string.meters) + " " + context.getString(R.string.altitude) : "");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            int endIndex = number.length();
            ssb.setSpan(numberSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, endIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The suffix is drawn at half size, smaller than the 0.75 used by the other
            // formatters.
            ssb.setSpan(new RelativeSizeSpan(0.5f), endIndex, ssb.length(), 0);
            return ssb;
        } else {
            String number = "" + Math.round(meters * feetPerMeter);
            String str = number + (showUnitSuffix ? " " + context.getString(R.string.feet) + " " + context.getString(R.string.altitude) : "");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            int endIndex = number.length();
            ssb.setSpan(numberSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, endIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.5f), endIndex, ssb.length(), 0);
            return ssb;
        }
    }

    /** A plain figure with one decimal (speeds, g-forces) */
    public String formatValue(float value) {
        // Uses the default locale, so the separator may be a comma, for example "3,5".
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    public SpannableStringBuilder formatLongDistance(float meters) {
        return formatLongDistanceWithUnit(meters, true);
    }

    /**
     * Truncates toward zero rather than rounding. For example, 1299 m gives 1.299 km, shown as
     * "1.2", and 1609 m gives about 0.9998 mi, shown as "0.9".
     */
    public SpannableStringBuilder formatLongDistanceWithUnit(float meters, boolean withUnit) {
        if (units == UnitSystem.METRIC) {
            float distKm = meters / 1000f;
            // Float.toString gives the decimal string form of the value. This avoids
            // binary noise such as 0.29999 truncating to 0.2.
            BigDecimal bigDecimal = new BigDecimal(Float.toString(distKm));
            String distStr = String.format("%.1f", bigDecimal.setScale(1, RoundingMode.DOWN));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(distStr);
            if (withUnit) {
                ssb.append(" " + context.getString(R.string.distancekm));
            }
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            // String.format without a Locale uses the default format locale, so the separator may
            // be a comma. If neither a dot nor a comma is found, the whole number stays bold and
            // only the unit label is shrunk.
            int pt = distStr.indexOf(".");
            if (pt == -1) {
                pt = distStr.indexOf(",");
            }
            if (pt == -1) {
                pt = distStr.length();
            }
            ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
            return ssb;
        } else {
            double distMiles = meters * milesPerMeter;
            // BigDecimal.valueOf goes through Double.toString, so the truncation works on the
            // shortest decimal form of the double, as in the metric branch.
            BigDecimal bigDecimal = BigDecimal.valueOf(distMiles);
            String distStr = String.format("%.1f", bigDecimal.setScale(1, RoundingMode.DOWN));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(distStr);
            if (withUnit) {
                ssb.append(" " + context.getString(R.string.distancemi));
            }
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            int pt = distStr.indexOf(".");
            if (pt == -1) {
                pt = distStr.indexOf(",");
            }
            if (pt == -1) {
                pt = distStr.length();
            }
            ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
            return ssb;
        }
    }

    /**
     * Changes the shared calendar's time on each call. The builder's text is returned as a plain
     * String, so there is no styling. For example, a time in March 2024 gives the months[2] entry
     * followed by " 2024".
     */
    public String formatMonthYear(long time) {
        calendar.setTimeInMillis(time);
        SpannableStringBuilder stringbuilder = new SpannableStringBuilder();
        stringbuilder.append(monthNames[calendar.get(Calendar.MONTH)]);
        stringbuilder.append(" ");
        stringbuilder.append(String.valueOf(calendar.get(Calendar.YEAR)));
        return stringbuilder.toString();
    }

    public SpannableStringBuilder formatSpeed(float kmh) {
        return formatSpeedWithUnit(kmh, true);
    }

    /**
     * Values above 10000 show as a dash. Infinity also takes that branch first. Only NaN and
     * negative infinity reach the reset to zero.
     */
    public SpannableStringBuilder formatSpeedWithUnit(float kmh, boolean withUnit) {
        if (kmh > 10000) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("-");
            return ssb;
        }

        // At this point negative values below the dash threshold are still formatted as they are.
        // For example, -3.5 gives "-3.5".
        if (Float.isInfinite(kmh) || Float.isNaN(kmh)) {
            kmh = 0f;
        }
        if (units == UnitSystem.METRIC) {
            // %.1f rounds half up instead of truncating. For example, 12.46 km/h gives "12.5".
            String distStr = String.format("%.1f", kmh);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(distStr);
            if (withUnit) {
                ssb.append(" " + context.getString(R.string.distancem));
            }
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            int pt = distStr.indexOf(".");
            if (pt == -1) {
                pt = distStr.indexOf(",");
            }
            if (pt == -1) {
                pt = distStr.length();
            }
            ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
            return ssb;
        } else {
            // Converts km/h to mph. For example, 100 km/h gives 62.137…, shown as "62.1", followed
            // by the distanceft label. getSpeedUnit returns the same two labels.
            double mph = kmh * 0.621371192;
            String distStr = String.format("%.1f", mph);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(distStr);
            if (withUnit) {
                ssb.append(" " + context.getString(R.string.distanceft));
            }
            StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
            int pt = distStr.indexOf(".");
            if (pt == -1) {
                pt = distStr.indexOf(",");
            }
            if (pt == -1) {
                pt = distStr.length();
            }
            ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
            return ssb;
        }
    }

    /**
     * Defaults to showing the unit and to showing a dash for zero or negative distances.
     */
    public SpannableStringBuilder formatAutoDistance(float meters, boolean small) {
        return formatAutoDistanceDetailed(meters, small, true, false);
    }

    public SpannableStringBuilder formatAutoDistanceDetailed(float meters, boolean small, boolean withUnit, boolean allowZeroOrNegative) {
        // NaN fails the <= 0 test, so it does not get the dash and goes on to the unit branches.
        if (meters <= 0 && !allowZeroOrNegative) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("-");
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ssb.setSpan(boldSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ssb;
        }

        if (units == UnitSystem.METRIC) {
            // When small is set, the value is shown in kilometres or miles, truncated to one
            // decimal. Otherwise it is shown in whole metres or feet, rounded. For example, 2550 m
            // gives "2.5" in the first case and "2550" in the second.
            if (small) {
                double distKm = meters * kilometersPerMeter;
                BigDecimal bigDecimal = BigDecimal.valueOf(distKm);
                String distStr = String.format("%.1f", bigDecimal.setScale(1, RoundingMode.DOWN));
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(distStr);
                if (withUnit) {
                    ssb.append(" " + context.getString(R.string.distancekm));
                }
                StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
                StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
                int pt = distStr.indexOf(".");
                if (pt == -1) {
                    pt = distStr.indexOf(",");
                }
                if (pt == -1) {
                    pt = distStr.length();
                }
                ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
                return ssb;
            } else {
                // Unlike formatDistance, there is no altitude label, and the suffix is drawn at
                // 0.75 size instead of 0.5.
                String number = "" + Math.round(meters);
                String str = number + (withUnit ? " " + context.getString(R.string.meters) : "");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(str);
                StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
                StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
                int endIndex = number.length();
                ssb.setSpan(numberSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(textSpan, endIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.75f), endIndex, ssb.length(), 0);
                return ssb;
            }
        } else {
            if (small) {
                // Same truncation as the metric branch. For example, 2000 m gives 1.2427… mi,
                // shown as "1.2".
                double distMiles = meters * milesPerMeter;
                BigDecimal bigDecimal = BigDecimal.valueOf(distMiles);
                String distStr = String.format("%.1f", bigDecimal.setScale(1, RoundingMode.DOWN));
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(distStr);
                if (withUnit) {
                    ssb.append(" " + context.getString(R.string.distancemi));
                }
                StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
                StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
                int pt = distStr.indexOf(".");
                if (pt == -1) {
                    pt = distStr.indexOf(",");
                }
                if (pt == -1) {
                    pt = distStr.length();
                }
                ssb.setSpan(numberSpan, 0, pt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(textSpan, pt, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.75f), pt, ssb.length(), 0);
                return ssb;
            } else {
                // For example, 10 m gives 10 × 3.2808 = 32.8, which rounds to "33".
                String number = "" + Math.round(meters * feetPerMeter);
                String str = number + (withUnit ? " " + context.getString(R.string.feet) : "");
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(str);
                StyleSpan numberSpan = new StyleSpan(Typeface.BOLD);
                StyleSpan textSpan = new StyleSpan(Typeface.NORMAL);
                int endIndex = number.length();
                ssb.setSpan(numberSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(textSpan, endIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.75f), endIndex, ssb.length(), 0);
                return ssb;
            }
        }
    }

    public String getSpeedUnit() {
        if (units == UnitSystem.METRIC) {
            return context.getString(R.string.distancem);
        } else {
            return context.getString(R.string.distanceft);
        }
    }

    public String getNotAvailableLabel() {
        return context.getString(R.string.na);
    }

    /**
     * Returns the same labels that formatAutoDistanceDetailed appends: the long-unit labels for
     * the true case and the metre or foot labels otherwise.
     */
    public String getDistanceUnitFor(boolean longUnit) {
        if (units == UnitSystem.METRIC) {
            if (longUnit) {
                return context.getString(R.string.distancekm);
            } else {
                return context.getString(R.string.meters);
            }
        } else {
            if (longUnit) {
                return context.getString(R.string.distancemi);
            } else {
                return context.getString(R.string.feet);
            }
        }
    }

    /**
     * Converts a slope angle in degrees to a percent grade, truncated toward zero. For example,
     * 30° gives tan ≈ 0.57735, so 57. Near 90° the tangent grows very large, and the int cast then
     * clamps at Integer.MAX_VALUE.
     */
    public static int gradePercent(int angle) {
        double angleRadians = Math.toRadians(angle);
        return (int) (100 * (Math.tan(angleRadians)));
    }

    public static SpannableStringBuilder percentSymbol() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("%");
        // Flag 0 is passed, as for the other size spans, and the percent sign is shrunk to half
        // size.
        sb.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
        return sb;
    }

    /**
     * Takes centimetres and truncates both parts. For example, 180 cm gives about 70.87 in, which
     * is 5 ft (70.87 / 12) and 10 in (70.87 % 12 ≈ 10.87). Because 2.54f is widened from float,
     * the divisor differs very slightly from exactly 2.54.
     */
    public static int[] toFeetAndInches(float centi) {
        double totalInches = centi / (double) 2.54f;
        int[] feetAndInches = new int[2];
        feetAndInches[0] = (int) (totalInches / 12);
        feetAndInches[1] = (int) (totalInches % 12);
        return feetAndInches;
    }

    /**
     * Inverse of kilogramsToPounds and uses the same factor. For example, 22.046225 lb gives 10
     * kg.
     */
    public static float poundsToKilograms(float weight) {
        return weight / 2.2046225f;
    }

    /**
     * For example, 10 kg gives 22.046225 lb. Converting a value back and forth may not return
     * exactly the starting float.
     */
    public static float kilogramsToPounds(float weight) {
        return weight * 2.2046225f;
    }

}
