package app.theme;

/**
 * App colour theme. The int stored under the default preference "theme" is the position of the
 * mode in this enum (0 is the daylight theme; SettingsActivity stores the chosen list index).
 */
public enum ThemeMode {
    NORMAL,
    GOLD,
    BLACK,
    DARK;

    /** Mode for a stored value; unknown values give NORMAL. */
    public static ThemeMode fromValue(int value) {
        ThemeMode[] modes = values();
        return value >= 0 && value < modes.length ? modes[value] : NORMAL;
    }

    public static ThemeMode fromIndex(int index) {
        return fromValue(index);
    }

    public static ThemeMode fromId(int id) {
        return fromValue(id);
    }

    public static ThemeMode fromPreference(int preference) {
        return fromValue(preference);
    }

    /** Number of modes, used to cycle through them. */
    public static int count() {
        return values().length;
    }
}
