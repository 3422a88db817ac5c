package app.settings;

import android.content.Context;

import com.dranotia.skitracker.R;

import java.util.Locale;

import app.units.UnitSystem;
import util.AppUtils;

/**
 * The distance notification settings: its kinds, repetitions and the interval distance that
 * SettingsActivity stores (AppUtils preferences "notification_speed", in km).
 */
public class DistanceFormatter {

    /** Kinds of notification (array notification_types); OFF hides the other rows. */
    public enum NotificationType {
        OFF, SOUND, VIBRATION;

        /** Out-of-range values give OFF. */
        public static NotificationType fromIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : OFF;
        }

        public int getIndex() {
            return ordinal();
        }
    }

    /** How often a notification repeats (array notification_repetitions). */
    public enum Repetition {
        ONCE, TWICE, THREE_TIMES;

        /** Out-of-range values give ONCE. */
        public static Repetition fromIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : ONCE;
        }

        public int getIndex() {
            return ordinal();
        }
    }

    /**
     * The stored interval in the given units, e.g. 1.5 km gives "1.5 km" metric or "0.93 mi"
     * imperial; without the unit only the number.
     */
    public static String formatInterval(Context context, UnitSystem units, boolean withUnit) {
        float km = AppUtils.getPreferences(context).getFloat("notification_speed", 1f);
        float value = units == UnitSystem.IMPERIAL ? (float) (km * 0.621371192) : km;
        String text = String.format(Locale.US, "%.2f", value).replaceAll("\\.?0+$", "");
        if (!withUnit) {
            return text;
        }
        return text + " " + context.getString(units == UnitSystem.IMPERIAL ? R.string.suffix_mi : R.string.suffix_km);
    }
}
