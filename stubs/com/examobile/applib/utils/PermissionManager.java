/*
 * Stand-in for the maker's app library permission manager
 * (com.examobile.applib.utils.PermissionManager), which is not available. After init it is
 * available, and its settings screen is the app's page in the system settings, where the user
 * changes the app's permissions.
 */
package com.examobile.applib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionManager {
    private static PermissionManager instance;
    private boolean available;

    public interface Callback {
        void onError(String message);

        void onSuccess();
    }

    public interface InitListener {
        void onInitialized(boolean smartAdServerEnabled, int exaSchedule);
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /** No ad server settings are loaded here: ad scheduling stays off. */
    public void init(Activity activity, InitListener listener) {
        available = true;
        listener.onInitialized(false, 0);
    }

    public boolean isAvailable() {
        return available;
    }

    public void showSettings(Activity activity, Callback callback) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            callback.onSuccess();
        } catch (ActivityNotFoundException e) {
            callback.onError(e.getMessage());
        }
    }
}
