/*
 * Stand-in for the maker's app library helper (util.AppUtils), which is not available.
 * Written from its callers: it keeps the library's own preferences file and the full-version
 * state. The purchased state comes only from the billing result (setPremiumOwned), which the
 * billing stand-in reports as unpaid.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;

public class AppUtils {

    private static final String PREFERENCES_NAME = "app_library_preferences";
    private static final String KEY_FREE_FULL_VERSION = "applib_free_full_version";
    private static final String KEY_TRACKING_ALLOWED = "applib_tracking_allowed";
    private static final String KEY_ANALYTICS_ENABLED = "applib_analytics_enabled";
    private static final String KEY_LANGUAGE = "applib_language";

    /** Purchase state of this process, set only from the billing result. */
    private static boolean premiumOwned;
    private static boolean adBlockOwned;
    private static boolean promoOwned;

    /** The library's own preferences file (not the default shared preferences). */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Same file as getPreferences. */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context);
    }

    /** Whether the user lets the app share the location (library preferences). */
    public static boolean isLocationShared(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean("applib_location_shared", defaultValue);
    }

    public static void setLocationShared(Context context, boolean shared) {
        getPreferences(context).edit().putBoolean("applib_location_shared", shared).commit();
    }

    /** True for no context, or an activity that is finishing or destroyed. */
    public static boolean isActivityDead(Context context) {
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    /** Billing reports whether the full version is owned. */
    public static void setPremiumOwned(Context context, boolean owned) {
        premiumOwned = owned;
    }

    public static boolean isPremium(Context context) {
        return premiumOwned;
    }

    public static void setAdBlockOwned(Context context, boolean owned) {
        adBlockOwned = owned;
    }

    public static boolean isAdBlockOwned(Context context) {
        return adBlockOwned;
    }

    public static void setPromoOwned(Context context, boolean owned) {
        promoOwned = owned;
    }

    public static boolean isFullVersionPurchased(Context context) {
        return premiumOwned;
    }

    /** Full version granted without a purchase (the free start that PremiumActivity grants). */
    public static boolean isFullVersionUnlocked(Context context) {
        return getPreferences(context).getBoolean(KEY_FREE_FULL_VERSION, false);
    }

    public static void setFreeFullVersion(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(KEY_FREE_FULL_VERSION, enable).commit();
    }

    /** The full version was bought (billing). */
    public static boolean isPremiumUnlocked(Context context) {
        return isFullVersionPurchased(context);
    }

    /** The free full-version period granted by the premium screen is running. */
    public static boolean isTrialActive(Context context) {
        return isFullVersionUnlocked(context);
    }

    /** Storage access was refused for good ("don't ask again"): asking again shows nothing. */
    public static boolean isPermissionDenied(android.app.Activity activity) {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return androidx.core.content.ContextCompat.checkSelfPermission(activity, permission)
                != android.content.pm.PackageManager.PERMISSION_GRANTED
                && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Whether the user allowed tracking (consent); off until the consent flow stores it. */
    public static boolean isTrackingAllowed(Context context) {
        return getPreferences(context).getBoolean(KEY_TRACKING_ALLOWED, false);
    }

    /** The special offer is for users without the full version. */
    public static boolean isSpecialOfferAllowed(Context context) {
        return !isFullVersionPurchased(context) && !isFullVersionUnlocked(context);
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

    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(KEY_ANALYTICS_ENABLED, defaultValue);
    }

    /** The app's chosen language code, or null for the system language. */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(KEY_LANGUAGE, null);
    }

    public static void setLanguage(Context context, String language) {
        getPreferences(context).edit().putString(KEY_LANGUAGE, language).commit();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens this app's store page: the store app, or the web page without one. */
    public static void openStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /** Shares the link, or the app's store page when there is none, through the chooser. */
    public static void shareText(Context context, String appName, String appStoreUrl, String privacyUrl, String supportEmail, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, appName + "\n" + (link != null ? link : appStoreUrl));
        Intent chooser = Intent.createChooser(send, appName);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Contact with the developer: a mail to the feedback address, or its web page. */
    public static void openFeedbackDialog(Activity activity, String title, String privacyUrl, String feedbackUrl, String privacyLink, String termsUrl) {
        Uri uri = Uri.parse(feedbackUrl);
        Intent intent = new Intent("mailto".equals(uri.getScheme()) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The library's sounds: this stand-in plays none, so there is nothing to stop. */
    public static void stopSound() {
    }

    /** Keeps a screen whose theme asks for full screen in full screen. */
    public static void applyFullscreen(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        boolean fullscreen = a.getBoolean(0, false);
        a.recycle();
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The library's preferences, as getPreferences. */
    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    /** A message with two buttons; either one closes it. */
    public static void showConfirmDialog(android.app.Activity activity, String title, String message,
                                         String positiveText, String negativeText) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, null).setNegativeButton(negativeText, null).create().show();
    }

    /** A screen at least 600 dp wide on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
