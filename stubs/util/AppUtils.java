/*
 * Stand-in for the maker's app library helper (util.AppUtils), which is not available.
 * Written from its callers: it keeps the library's own preferences file and the full-version
 * state. The purchased state comes only from the billing result (setPremiumOwned), which the
 * billing stand-in reports as unpaid.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {

    private static final String PREFERENCES_NAME = "app_library_preferences";
    private static final String KEY_FREE_FULL_VERSION = "applib_free_full_version";
    private static final String KEY_TRACKING_ALLOWED = "applib_tracking_allowed";

    /** Purchase state of this process, set only from the billing result. */
    private static boolean premiumOwned;

    /** The library's own preferences file (not the default shared preferences). */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Same file as getPreferences. */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    /** True for no context, or an activity that is finishing or destroyed. */
    public static boolean isActivityDead(Context context) {
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    /** Same file as getPreferences. */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    /** Billing reports whether the full version is owned. */
    public static void setPremiumOwned(Context context, boolean owned) {
        premiumOwned = owned;
    }

    public static boolean isFullVersionPurchased(Context context) {
        return premiumOwned;
    }

    /** Full version granted without a purchase (the free start that PremiumActivity grants). */
    public static boolean isFullVersionUnlocked(Context context) {
        return getPreferences(context).getBoolean(KEY_FREE_FULL_VERSION, false);
    }

    /** Purchased or unlocked, as AppSettings.isPremium. */
    public static boolean isPremium(Context context) {
        return isFullVersionPurchased(context) || isFullVersionUnlocked(context);
    }

    public static void setFreeFullVersion(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(KEY_FREE_FULL_VERSION, enable).commit();
    }

    /** Whether the user allowed tracking (consent); off until the consent flow stores it. */
    public static boolean isTrackingAllowed(Context context) {
        return getPreferences(context).getBoolean(KEY_TRACKING_ALLOWED, false);
    }

    /** Whether analytics may be sent; the given default until the user chooses. */
    public static boolean isAnalyticsEnabled(Context context, boolean byDefault) {
        return getPreferences(context).getBoolean("applib_analytics_enabled", byDefault);
    }

    /** The special offer is for users without the full version. */
    public static boolean isSpecialOfferAllowed(Context context) {
        return !isFullVersionPurchased(context) && !isFullVersionUnlocked(context);
    }

    /** True while the phone is connected to a Wi-Fi network. */
    /** A connected network of any kind. */
    public static boolean isOnline(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells the user that the action needs the internet. */
    public static void showNoInternetDialog(android.app.Activity activity) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(com.dranotia.skitracker.R.string.err_no_internet)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isWifiOn(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** The app language chosen in the settings; empty for the phone's own. */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString("applib_language", "");
    }

    /** A screen at least 600 dp wide on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
