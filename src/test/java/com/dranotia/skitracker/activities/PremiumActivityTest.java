/*
 * Robolectric tests for PremiumActivity: buying through billing, starting the free trial, and how
 * trial state follows a first-route timestamp kept in SkiDatabase. Some of the activity's work
 * finishes off the main thread, so waitFor polls a condition, sleeping and idling the main looper
 * between checks, and fails after 20 seconds. setUp clears the database singleton so one test's
 * stored marker cannot reach another. Each test opens the screen through start() with a plain
 * intent and then reads the dialogs, preferences and database it leaves behind.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.altimeter.AppSettings;
import app.db.SkiDatabase;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * One day in milliseconds, used to place the marker a whole number of days in the past.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Shared instances outlive a test; each test starts with its own application.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A deadline of 20 seconds of wall-clock time; each pass of the loop takes at least 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping gives background threads time to work, and idling then runs anything they
            // posted to the main thread. Without the idle, results that are delivered on the main
            // looper would never arrive.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Started the way the history, leaderboard and PremiumDialog start it. */
    private PremiumActivity start() {
        // The intent carries no extras.
        return Robolectric.buildActivity(PremiumActivity.class, new Intent(app, PremiumActivity.class)).setup().get();
    }

    private static DialogFragment info(PremiumActivity activity) {
        // Returns null when no dialog with this tag has been added, and infoMessage would then
        // fail.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDialog");
    }

    private static String infoMessage(PremiumActivity activity) {
        return info(activity).requireArguments().getString("message");
    }

    @Test
    public void buyGoesThroughBillingWhichLeavesTheAppUnpaid() {
        PremiumActivity activity = start();
        activity.findViewById(R.id.premium_purchase_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // In the test environment the purchase ends in the unavailable alert. The app stays
        // non-premium and the screen stays open.
        assertEquals(app.getString(R.string.applib_purchaseUnavailable), shadowOf(dialog).getMessage().toString());
        assertFalse(AppUtils.isPremium(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startingTheTrialStoresTheMarkerWhichGrantsThirtyDays() throws Exception {
        PremiumActivity activity = start();
        activity.findViewById(R.id.premium_free_btn).performClick();
        // Idling commits the fragment transaction, so the InfoDialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.free_trial_info), infoMessage(activity));

        ((androidx.appcompat.app.AlertDialog) info(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A negative first-route timestamp reads as no marker, so this waits until confirming the
        // trial has written one.
        waitFor(() -> SkiDatabase.getInstance(app).getFirstRouteTimestamp() >= 0);
        waitFor(() -> AppSettings.isFreeFullVersion(app) && AppSettings.isSlopes(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trialStateFollowsTheDatabaseMarker() throws Exception {
        // The marker is 5 days and 1 second old. That leaves just under 25 of the 30 days, which
        // the info dialog is expected to show as 25.
        SkiDatabase.getInstance(app).insertSampleRoute(System.currentTimeMillis() - 5 * DAY - 1000);
        PremiumActivity activity = start();
        // Waits until the activity has both restored the flag from the marker and set its result
        // code.
        waitFor(() -> AppSettings.isFreeFullVersion(app) && shadowOf(activity).getResultCode() == 17);
        activity.findViewById(R.id.premium_free_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25 " + app.getString(R.string.days_left), infoMessage(activity));
    }

    @Test
    public void anExpiredMarkerEndsTheTrial() throws Exception {
        AppSettings.setFreeFullVersion(app, true);
        // The marker is 31 days old, past the 30-day trial, even though the flag says the trial is
        // on.
        SkiDatabase.getInstance(app).insertSampleRoute(System.currentTimeMillis() - 31 * DAY);
        PremiumActivity activity = start();
        // The free button disappears once the expiry has been handled, so the checks below only
        // run after that.
        waitFor(() -> activity.findViewById(R.id.premium_free_btn).getVisibility() == View.GONE);
        assertFalse(AppSettings.isFreeFullVersion(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("free_premium_passed", false));
    }
}
