/*
 * The methods come in pairs: a has or can method asks isSettingAvailable whether any activity
 * resolves the intent, and the matching open method starts it through openSetting, so callers
 * check first. shouldShowPowerSaverDialog combines these checks with the saved hide preference and
 * the current power state. The foreground and background pairs both lead to the app's own details
 * page.
 */
package app.altimeter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.dialogs.PowerSaverDialog;
import util.AppUtils;

/**
 * The phone's settings screens that keep a recording alive in the background (vendor start-up
 * managers, battery saver, battery optimisation, location permission), whether each one can be
 * opened here, and whether the power-saver hint is due.
 */
public class DeviceSettings {

    /** Huawei's start-up manager, where the app may be allowed to launch itself. */
    public static final Intent appLaunchSettings = new Intent().setComponent(new ComponentName(
            "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
    /** Huawei's protected apps, which are not killed when the screen is off. */
    public static final Intent protectedAppsSettings = new Intent().setComponent(new ComponentName(
            "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));

    /**
     * MATCH_DEFAULT_ONLY restricts the lookup to activities that accept an implicit start; null
     * means nothing on this phone handles the intent.
     */
    public static boolean isSettingAvailable(Context context, Intent setting) {
        return context.getPackageManager().resolveActivity(setting, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static void openSetting(Context context, Intent setting) {
        // Copying the intent keeps the flag off the shared static intents, and
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
        context.startActivity(new Intent(setting).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean hasBatterySaverSettings(Context context) {
        return isSettingAvailable(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    public static void openBatterySaverSettings(Context context) {
        openSetting(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    public static boolean hasBatteryOptimizationSettings(Context context) {
        // Below API 23 this reports false without resolving anything.
        return Build.VERSION.SDK_INT >= 23
                && isSettingAvailable(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public static void openBatteryOptimizationSettings(Context context) {
        openSetting(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below API 23 the app counts as exempt, which keeps battery optimisation out of the hint;
        // a missing PowerManager counts as not exempt.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /** The light logo suits a dark (night) system theme. */
    public static boolean useLightLogo(Context context) {
        // Only the night bits of uiMode are compared, so night-no and undefined both give false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }

    public static boolean canOpenForegroundSettings(Context context) {
        return isSettingAvailable(context, appDetails(context));
    }

    public static void openForegroundSettings(Context context) {
        openSetting(context, appDetails(context));
    }

    public static boolean canOpenBackgroundSettings(Context context) {
        return isSettingAvailable(context, appDetails(context));
    }

    public static void openBackgroundSettings(Context context) {
        openSetting(context, appDetails(context));
    }

    public static boolean hasForegroundServicePermission(Context context) {
        // Below API 34 no such grant exists, so the method reports true.
        return Build.VERSION.SDK_INT < 34 || ContextCompat.checkSelfPermission(context,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The hint is due while something can still stop a recording in the background and the user
     * has not ticked "hide warning" in the dialog.
     */
    public static boolean shouldShowPowerSaverDialog(Context context) {
        // The hide preference is checked before anything else and defaults to false, so the hint
        // stays due until the user sets it.
        if (AppUtils.getPreferences(context).getBoolean(PowerSaverDialog.prefHideWarning, false)) {
            return false;
        }
        // Background location is a separate permission only from API 29, so it cannot be missing
        // before that.
        boolean backgroundDenied = Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Any one condition is enough. The Huawei screens count simply by being present, whatever
        // the user chose in them. Battery optimisation counts only when its screen exists and the
        // app is not yet exempt.
        return backgroundDenied
                || isSettingAvailable(context, appLaunchSettings)
                || isSettingAvailable(context, protectedAppsSettings)
                || (hasBatteryOptimizationSettings(context) && !isIgnoringBatteryOptimizations(context))
                || isPowerSaveMode(context);
    }
}
