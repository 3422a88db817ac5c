package app.theme;

/**
 * Style of the share card; its value is stored by AppSettings.setShareTheme.
 */
public enum ShareThemeMode {
    BASIC(0),
    DARK(1),
    OUTLINE(2),
    OVERLAY(3),
    SHADOW(4);

    private final int value;

    ShareThemeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Mode for a stored value; unknown values give BASIC. */
    public static ShareThemeMode fromValue(int value) {
        for (ShareThemeMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return BASIC;
    }
}
