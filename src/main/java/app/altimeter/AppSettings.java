/*
 * Reads and writes the app's user settings as static getters and setters over a key-value
 * preference store. Most of them go through getPreferences, which delegates to AppUtils, while a
 * few use the default shared preferences directly. Each getter supplies the value returned when
 * the key was never written, so changing a default affects every user who has not set that option.
 * Keys are mostly SettingKey names, plus a few literal strings. Older setters persist with commit,
 * which writes synchronously; newer ones use apply, which updates memory at once and queues the
 * disk write.
 */
package app.altimeter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.theme.ShareThemeMode;
import app.theme.ThemeMode;
import util.AppUtils;

public abstract class AppSettings {
    /**
     * Constant names double as preference keys through toString, which this enum does not
     * override. Renaming or respelling a constant therefore switches to a new key and loses the
     * stored value, so the mixed naming styles have to stay as they are.
     */
    public enum SettingKey {
        GPS_ALTITUDE, LOCATION_ALTITUDE,
        BAROMETER_ALTITUDE, BAROMETER_INTERNET, LOCATION_INTERNET,
        SPECIAL_OFFER, SHOW_VERTICAL, VERTICAL_UPGRADE, FAST_RIDE_ENABLED,
        MAP_SHARE_SENSOR_POSITION, LOCATION_RATIONALE_RESOLVED, 
        FREE_TIME, SPO_TOTAL_DIST, SPO_SESSIONS_COUNT, MAP_TYPE, MAP_STYLE, SLOPES, ShareColor, ShareRows, ShareTheme, ShareText,
        DontShowNotificationPermissionRequest, NotificationTimeSettings, InterstitialShowed
        , AdReplacementCount, LastAddress, ShowSessionTerminatedDialog, FontSize
    }

    /**
     * Default share layout: six sensor ids joined by semicolons. The map-share methods parse this
     * list, and setMapSharePosition keeps its length, so six slots exist until a string with
     * another count is stored.
     */
    private static final String defaultSensorOrder = SensorType.SENSOR_MAX_SPEED.getId() + ";" +
            SensorType.SENSOR_TOTAL_DISTANCE.getId() + ";" + SensorType.SENSOR_ACTIVITY_TIME.getId() + ";" +
            SensorType.SENSOR_MAX_ALTITUDE.getId() + ";" + SensorType.SENSOR_VERTICAL_TOTAL.getId() + ";" +
            SensorType.SENSOR_SKI_TIME.getId();


    public static SharedPreferences getPreferences(Context context) {
        return AppUtils.getPreferences(context);
    }


    /**
     * Premium when either AppUtils check passes; a purchase and an unlock are treated alike.
     */
    public static boolean isPremium(Context context) {
        return AppUtils.isFullVersionPurchased(context) || AppUtils.isFullVersionUnlocked(context);
    }

    public static boolean isFreeFullVersion(Context context) {
        // Reads the default shared preferences rather than getPreferences, so it sees the copy
        // setFreeFullVersion writes there; a missing key means false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean freeFullVersion = prefs.getBoolean("free_full_version", false);
        return freeFullVersion;
    }

    public static void setFreeFullVersion(Context context, boolean enable) {
        // The flag is written twice, once through AppUtils and once into the default shared
        // preferences read by isFreeFullVersion; commit blocks until that second write is on disk.
        AppUtils.setFreeFullVersion(context, enable);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("free_full_version", enable);
        e.commit();
    }

    public static boolean isTrackingAllowed(Context context) {
        return AppUtils.isTrackingAllowed(context);
    }

    public static boolean isGpsAltitudeEnabled(Context context) {
        // Defaults to true, so GPS altitude stays on until the user turns it off; the barometer,
        // location altitude and internet toggles below follow the same pattern.
        return getPreferences(context).getBoolean(SettingKey.GPS_ALTITUDE.toString(), true);
    }

    public static void setGpsAltitude(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.GPS_ALTITUDE.toString(), value).commit();
    }

    public static boolean isBarometerAltitude(Context context) {
        return getPreferences(context).getBoolean(SettingKey.BAROMETER_ALTITUDE.toString(), true);
    }

    public static void setBarometerAltitude(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.BAROMETER_ALTITUDE.toString(), value).commit();
    }

    public static boolean isBarometerInternet(Context context) {
        return getPreferences(context).getBoolean(SettingKey.BAROMETER_INTERNET.toString(), true);
    }

    public static void setBarometerInternet(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.BAROMETER_INTERNET.toString(), value).commit();
    }

    public static boolean isHonorFixEnabled(Context context) {
        // The default comes from device identity: Build.MANUFACTURER and Build.BRAND joined by a
        // space and matched case-sensitively against the uppercase marker. A value stored by
        // setHonorFixEnabled overrides this detection either way.
        boolean defaultValue = (Build.MANUFACTURER + " " + Build.BRAND).contains("HONOR");
        return getPreferences(context).getBoolean("HonorFixEnabled", defaultValue);
    }

    public static void setHonorFixEnabled(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("HonorFixEnabled", value).commit();
    }

    public static boolean isHiddenSettingsEnabled(Context context) {
        return getPreferences(context).getBoolean("HiddenSettingsEnabled", false);
    }

    public static void enableHiddenSettings(Context context) {
        // One-way switch: this is the only writer of the key in the shown code and it stores only
        // true, so once enabled the hidden settings stay enabled.
        getPreferences(context).edit().putBoolean("HiddenSettingsEnabled", true).commit();
    }

    public static boolean isLocationInternetEnabled(Context context) {
        return getPreferences(context).getBoolean(SettingKey.LOCATION_INTERNET.toString(), true);
    }

    public static void setLocationInternet(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.LOCATION_INTERNET.toString(), value).commit();
    }

    public static boolean isLocationAltitudeEnabled(Context context) {
        return getPreferences(context).getBoolean(SettingKey.LOCATION_ALTITUDE.toString(), true);
    }

    public static void setLocationRationaleResolved(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.LOCATION_RATIONALE_RESOLVED.toString(), value).commit();
    }

    public static boolean isLocationRationaleResolved(Context context) {
        // False until setLocationRationaleResolved stores a value.
        return getPreferences(context).getBoolean(SettingKey.LOCATION_RATIONALE_RESOLVED.toString(), false);
    }


    public static void setLocationAltitude(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(SettingKey.LOCATION_ALTITUDE.toString(), value).commit();
    }

    public static boolean isSpecialOffer(Context context) {
        // Offer starts enabled; SpecialOfferHelper's notification and service checks both require
        // this to be true.
        return getPreferences(context).getBoolean(SettingKey.SPECIAL_OFFER.toString(), true);
    }

    public static boolean isShowVertical(Context context) { return getPreferences(context).getBoolean(SettingKey.SHOW_VERTICAL.toString(), false); }

    public static void setShowVertical(Context context, boolean enabled) { getPreferences(context).edit().putBoolean(SettingKey.SHOW_VERTICAL.toString(), enabled).commit(); }

    public static int getVerticalUpgrade(Context context) {
        // Integer state with 0 as the never-written value; nothing here bounds it or gives other
        // values a meaning.
        return getPreferences(context).getInt(SettingKey.VERTICAL_UPGRADE.toString(), 0);
    }

    public static void setVerticalUpgrade(Context context, int value) {
        getPreferences(context).edit().putInt(SettingKey.VERTICAL_UPGRADE.toString(), value).commit();
    }

    public static void setSpecialOffer(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(SettingKey.SPECIAL_OFFER.toString(), enable).commit();
    }

    public static boolean isSessionTerminatedDialogShown(Context context) {
        // Its setter uses apply, so a read right after setting sees the new value from memory even
        // before the disk write finishes.
        return getPreferences(context).getBoolean(SettingKey.ShowSessionTerminatedDialog.toString(), false);
    }

    public static void setShowSessionTerminatedDialog(Context context, boolean showed) {
        getPreferences(context).edit().putBoolean(SettingKey.ShowSessionTerminatedDialog.toString(), showed).apply();
    }

    public static boolean isFastRideEnabled(Context context) {
        return getPreferences(context).getBoolean(SettingKey.FAST_RIDE_ENABLED.toString(), true);
    }

    public static void setFastRideEnabled(Context context, boolean enabled) {
       getPreferences(context).edit().putBoolean(SettingKey.FAST_RIDE_ENABLED.toString(), enabled).commit();
    }

    public static List getMapSharePositions(Context context) {
        // Parses the stored or default list into sensor types in slot order. Every entry must be a
        // decimal integer, because Integer.parseInt throws NumberFormatException otherwise; an
        // empty stored string splits into one empty entry and fails the same way.
        String[] strings = getPreferences(context).getString(SettingKey.MAP_SHARE_SENSOR_POSITION.toString(),
                defaultSensorOrder).split(";");
        List res = new ArrayList();
        for (String str : strings) {
            res.add(SensorType.fromId(Integer.parseInt(str)));
        }
        return res;
    }

    public static SensorType getMapSharePosition(Context context, int position) {
        String[] strings = getPreferences(context).getString(SettingKey.MAP_SHARE_SENSOR_POSITION.toString(),
                defaultSensorOrder).split(";");
        // The slot index wraps by the entry count: with the six default entries, position 7 reads
        // slot 7 % 6 = 1.
        return SensorType.fromId(Integer.parseInt(strings[position % strings.length]));
    }

    public static void setMapSharePosition(Context context, int position, SensorType sensor) {
        // Read-modify-write of one slot. The list keeps its length and only the wrapped slot
        // changes; for example, position 2 on the default list replaces the third id before the
        // list is joined back with semicolons.
        String value = getPreferences(context).getString(SettingKey.MAP_SHARE_SENSOR_POSITION.toString(), defaultSensorOrder);
        String[] strings = value.split(";");
        strings[position % strings.length] = sensor.getId() + "";
        getPreferences(context).edit().putString(SettingKey.MAP_SHARE_SENSOR_POSITION.toString(), TextUtils.join(";", strings)).commit();
    }

    public static long getFreeTime(Context context) {
        // -1 marks a value never stored, so it stays distinct from a stored 0; the two SPO getters
        // below use the same sentinel.
        return getPreferences(context).getLong(SettingKey.FREE_TIME.toString(), -1);
    }

    public static void setFreeTime(Context context, long time) {
            getPreferences(context).edit().putLong(SettingKey.FREE_TIME.toString(), time).apply();
    }

    public static float getSpoTotalDist(Context context) {
        return getPreferences(context).getFloat(SettingKey.SPO_TOTAL_DIST.toString(), -1);
    }

    public static void setSpoTotalDist(Context context, float dist) {
        getPreferences(context).edit().putFloat(SettingKey.SPO_TOTAL_DIST.toString(), dist).apply();
    }

    public static int getSpoSessionsCount(Context context) {
        return getPreferences(context).getInt(SettingKey.SPO_SESSIONS_COUNT.toString(), -1);
    }

    public static void setSpoSessionsCount(Context context, int sessionsCount) {
        getPreferences(context).edit().putInt(SettingKey.SPO_SESSIONS_COUNT.toString(), sessionsCount).apply();
    }

    public static int getMapType(Context context) {
        return getPreferences(context).getInt(SettingKey.MAP_TYPE.toString(), 0);
    }

    public static void setMapType(Context context, int mapType) {
        getPreferences(context).edit().putInt(SettingKey.MAP_TYPE.toString(), mapType).apply();
    }

    /** The tracker's ready button; nothing turns it off yet, so it shows. */
    public static boolean isReadyButtonEnabled(Context context) {
        return getPreferences(context).getBoolean("READY_BUTTON", true);
    }

    /** 1 runs the service's startup location task 5 s after the service asks for it. */
    public static int getStartupTaskMode(Context context) {
        return getPreferences(context).getInt("STARTUP_TASK_MODE", 0);
    }

    public static int getMapStyle(Context context) {
        return getPreferences(context).getInt(SettingKey.MAP_STYLE.toString(), 0);
    }

    public static void setMapStyle(Context context, int mapType) {
        getPreferences(context).edit().putInt(SettingKey.MAP_STYLE.toString(), mapType).apply();
    }

    public static float getMapZoom(Context context) {
        // Zoom starts at 4 until setMapZoom stores one; the key is a literal string rather than a
        // SettingKey name.
        return getPreferences(context).getFloat("map_zoom", 4);
    }

    public static void setMapZoom(Context context, float mapZoom) {
        getPreferences(context).edit().putFloat("map_zoom", mapZoom).apply();
    }

    public static boolean isSlopes(Context context) {
        // Slopes and both share toggles below default to off.
        return getPreferences(context).getBoolean(SettingKey.SLOPES.toString(), false);
    }

    public static void setSlopes(Context context, boolean enable) {
        getPreferences(context).edit().putBoolean(SettingKey.SLOPES.toString(), enable).apply();
    }

    public static boolean isShareRows(Context context) {
        return getPreferences(context).getBoolean(SettingKey.ShareRows.toString(), false);
    }

    public static void setShareRows(Context context, boolean experimental) {
        getPreferences(context).edit().putBoolean(SettingKey.ShareRows.toString(), experimental).apply();
    }

    public static boolean isShareText(Context context) {
        return getPreferences(context).getBoolean(SettingKey.ShareText.toString(), false);
    }

    public static void setShareText(Context context, boolean experimental) {
        getPreferences(context).edit().putBoolean(SettingKey.ShareText.toString(), experimental).apply();
    }

    public static ShareThemeMode getShareTheme(Context context) {
        // Stored as the mode's integer value. When unset, BASIC's value is used before
        // ShareThemeMode.fromValue turns the number back into a mode.
        int value = getPreferences(context).getInt(SettingKey.ShareTheme.toString(),
                ShareThemeMode.BASIC.getValue());
        return ShareThemeMode.fromValue(value);
    }

    public static void setShareTheme(Context context, ShareThemeMode mode) {
        getPreferences(context).edit().putInt(SettingKey.ShareTheme.toString(),
                mode.getValue()).apply();
    }

    public static int getShareColor(Context context) {
        // The default color follows the current theme, and a color saved by setShareColor always
        // wins over either default.
        int color;
        // The theme index is read under the literal key theme from the default shared preferences,
        // with 0 when absent; getThemeResId reads it the same way.
        ThemeMode themeMode = ThemeMode.fromValue(PreferenceManager
                .getDefaultSharedPreferences(context).getInt("theme", 0));
        if (themeMode == ThemeMode.GOLD) {
            color = context.getResources().getColor(R.color.goldRedDarker);
        } else {
            color = context.getResources().getColor(R.color.colorPrimaryDark);
        }
        int value = getPreferences(context).getInt(SettingKey.ShareColor.toString(), color);
        return value;
    }

    public static void setShareColor(Context context, int color) {
        getPreferences(context).edit().putInt(SettingKey.ShareColor.toString(), color).apply();
    }

    public static boolean isInterstitialShowed(Context context) {
        return getPreferences(context).getBoolean(SettingKey.InterstitialShowed.toString(), false);
    }

    public static void setInterstitialShowed(Context context, boolean showed) {
        getPreferences(context).edit().putBoolean(SettingKey.InterstitialShowed.toString(), showed).apply();
    }

    public static int getAdReplacementCount(Context context) {
        // Counter starting at 0; nothing here increments it, so callers store the full new value.
        return getPreferences(context).getInt(SettingKey.AdReplacementCount.toString(), 0);
    }

    public static void setAdReplacementCount(Context context, int count) {
        getPreferences(context).edit().putInt(SettingKey.AdReplacementCount.toString(), count).apply();
    }

    public static String getLastAddress(Context context) {
        // When no address has been saved, returns the localized text of the the_forest string
        // resource.
        String res = getPreferences(context).getString(SettingKey.LastAddress.toString(), context.getString(R.string.the_forest));
        return res;
    }

    public static void setLastAddress(Context context, String address) {
        getPreferences(context).edit().putString(SettingKey.LastAddress.toString(), address).apply();
    }

    public static int getFontSize(Context context) {
        return getPreferences(context).getInt(SettingKey.FontSize.toString(), 0);
    }

    public static void setFontSize(Context context, int fontSize) {
        getPreferences(context).edit().putInt(SettingKey.FontSize.toString(), fontSize).apply();
    }

    public static int getThemeResId(Context context) {
        // Maps the stored theme to a no-action-bar style. GOLD and BLACK each get their own style,
        // and every other result of ThemeMode.fromValue gets the base style.
        ThemeMode themeMode = ThemeMode.fromValue(PreferenceManager
                .getDefaultSharedPreferences(context).getInt("theme", 0));
        int resId;
        if (themeMode == ThemeMode.GOLD) {
            resId = R.style.AppTheme_Gold_NoActionBar;
        } else if (themeMode == ThemeMode.BLACK) {
            resId = R.style.AppTheme_Black_NoActionBar;
        } else {
            resId = R.style.AppTheme_NoActionBar;
        }
        return resId;
    }

    public static boolean isAutoTimeEnabled(Context context) {
        // Reads the system-wide automatic time setting rather than an app preference; a missing
        // value is taken as 0, so the method reports false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static int getNotificationTimeSettings(Context context) {
        return getPreferences(context).getInt(SettingKey.NotificationTimeSettings.toString(), 0);
    }

    public static void setNotificationTimeSettings(Context context, int value) {
        getPreferences(context).edit().putInt(SettingKey.NotificationTimeSettings.toString(), value).apply();
    }
}
