package utils;

import android.content.Context;

/**
 * Settings of the route recording.
 */
public class RecordingSettings {
    /** Metres a fix must move from the last track point to add a new one. */
    private static final float MIN_POINT_DISTANCE = 5f;

    public static float getMinPointDistance(Context context) {
        return MIN_POINT_DISTANCE;
    }
}
