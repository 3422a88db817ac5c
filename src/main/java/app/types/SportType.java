package app.types;

/**
 * Sport of a session. Its value is the session's SkiType column and the position in values()
 * (the "activity_type" preference and the stored sport type are read as ordinals).
 */
public enum SportType {
    SKI(0),
    SNOWBOARD(1),
    CROSS_COUNTRY(2);

    private final int value;

    SportType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Sport for a stored value; unknown values give SKI. */
    public static SportType fromValue(int value) {
        for (SportType type : values()) {
            if (type.value == value) return type;
        }
        return SKI;
    }
}
