/*
 * Stand-in for the maker's app library analytics wrapper (util.Analytics), which is not
 * available. It accepts events and sends nothing.
 */
package util;

import android.content.Context;

public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label, long value) {
    }

    public void logEvent(String category, String action, String label, long value) {
    }
}
