/*
 * Decides whether to show a seasonal offer notification and an offer service. The decision
 * combines the calendar, device type, an installed-package check, AppUtils, AppSettings, and flags
 * in a separate preference file. That file is opened once and cached in a static field. The
 * notification fires only once: marking it sets both a process-wide static flag and a persisted
 * flag, and either one blocks it.
 */
package app.altimeter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Calendar;

import util.AppUtils;

public abstract class SpecialOfferHelper {
    private static SharedPreferences specialOfferPrefs;
    private static boolean notificationPerformed = false;

    private static SharedPreferences getPrefs(Context context) {
        // Migration runs only on the first call in a process. If the main store still holds the
        // don't-show flag, the offer file is cleared except for that flag, and the flag is then
        // removed from the main store.
        if (specialOfferPrefs == null) {
            specialOfferPrefs = context.getSharedPreferences("SpecialOfferPrefs", Context.MODE_PRIVATE);
            if (AppUtils.getPreferences(context).getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false)) {
                specialOfferPrefs.edit().clear().putBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", true).commit();
                AppUtils.getPreferences(context).edit().remove("SPECIAL_OFFER_DONT_SHOW_AGAIN").commit();
            }
        }
        return specialOfferPrefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    private static boolean isAltimeterInstalled(Context context) {
        try {
            // The package counts as installed when the package manager resolves it;
            // NameNotFoundException means it is absent.
            context.getPackageManager()
                    .getApplicationInfo("com.dranotia.altimeter", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The offer runs from March 15 to September 14, on phones only
    private static boolean isSpecialOfferPeriod(Context context) {

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, but comparing against Calendar constants keeps the
        // checks right: September 14 passes, September 15 fails.
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        return !context.getResources().getBoolean(R.bool.is_tablet) &&
                (currentMonth > Calendar.MARCH && currentMonth < Calendar.SEPTEMBER ||
                        currentMonth == Calendar.MARCH && currentDay >= 15 ||
                        currentMonth == Calendar.SEPTEMBER && currentDay < 15)
                && (!isAltimeterInstalled(context))
                && AppUtils.isSpecialOfferAllowed(context);
    }

    public static void setDontShowSpecialOfferService(Context context) {
        getEditor(context).putBoolean("dont_show_special_offer_service", true).commit();
    }

    public static void setDontShowSpecialOfferAgain(Context context) {
        getEditor(context).putBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", true).commit();
    }

    public static void markNotificationPerformed(Context context) {
        // Setting the static flag first blocks the notification at once in this process, before
        // apply finishes writing.
        notificationPerformed = true;
        getEditor(context).putBoolean("performed_notification", true).apply();
    }

    public static boolean shouldShowSpecialOfferNotification(Context context) {
        return !notificationPerformed && !getPrefs(context).getBoolean("performed_notification", false)
                && isSpecialOfferPeriod(context)
                && AppSettings.isSpecialOffer(context);
    }

    public static boolean shouldShowSpecialOfferService(Context context) {
        return isSpecialOfferPeriod(context) && getPrefs(context).getBoolean("dont_show_special_offer_service", false)
                && !getPrefs(context).getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false)
                && AppSettings.isSpecialOffer(context);
    }
}
