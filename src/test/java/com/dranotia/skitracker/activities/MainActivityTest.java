package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.db.SkiDatabase;
import util.AppUtils;
import app.dialogs.PowerSaverDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private void skipPowerSaverHint() {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
    }

    @Test
    public void launchShowsTheTrackerCards() {
        MainActivity activity = launch();
        RecyclerView cards = activity.findViewById(R.id.my_ski_card_recycler_view);
        assertNotNull(cards);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.speed_primary_text));
    }

    @Test
    public void readyButtonStartsAndStopsASavedSession() {
        skipPowerSaverHint();
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isRecording());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(activity.isRecording());
    }

    @Test
    public void powerSaverHintComesBeforeTheStart() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PowerSaverDialog.isDialogShowing());
        assertFalse(activity.isRecording());
    }

    @Test
    public void fastRideCountsDownThenRuns() {
        skipPowerSaverHint();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("fast_ride_countdown_value", 3).commit();
        app.altimeter.AppSettings.setFastRideEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = launch();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment start = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FastRideStartDialog");
        assertNotNull(start);
        ((androidx.appcompat.app.AlertDialog) start.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isCountdownRunning());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(activity.isCountdownRunning());
        assertTrue(activity.isRecording());
    }

    @Test
    public void checkboxInfoIsNotShownOnceTicked() {
        MainActivity activity = launch();
        activity.showCheckboxInfo("msg", "showNoScoreForUserDialog");
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showNoScoreForUserDialog"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("showPrivateProfileDialog", true).commit();
        activity.showCheckboxInfo("msg", "showPrivateProfileDialog");
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("showPrivateProfileDialog"));
    }
}
