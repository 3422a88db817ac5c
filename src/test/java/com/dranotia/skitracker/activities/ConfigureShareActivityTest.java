/*
 * Tests the share-style screen, opened the way a user reaches it: clicking the settings row and
 * building the activity from the intent that click started. The tests cover a style saved during
 * the free trial showing up on the next share's map, dark styles and the style item sending a user
 * without premium to the premium screen, and a figure chosen for a card slot being saved for that
 * slot. The setup pauses frame callbacks and calls ShareActivityTest's offline helper, whose
 * saveSession, open and hasOverlay helpers are also reused here.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.altimeter.AppSettings;
import app.altimeter.SensorTextFormatter;
import app.altimeter.SensorType;
import app.theme.ShareThemeMode;
import theme.ColorOverlay;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfigureShareActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The hint images blink in an endless loop: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        ShareActivityTest.offline(app);
    }

    /** Opened from the settings screen's share-style row. */
    private ConfigureShareActivity open() {
        // Building the real settings screen and clicking its row means the configure screen
        // receives the exact intent and extras its caller sends.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.share_style_row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // visible() attaches the window, so the dispatched touches and the layout pass in the
        // tests below reach the views.
        return Robolectric.buildActivity(ConfigureShareActivity.class, intent).setup().visible().get();
    }

    /**
     * Sends a raw down/up pair at (1,1) with one timestamp instead of calling performClick, so
     * code on the view that reacts to touch events sees a real gesture.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aStyleSavedDuringTheTrialIsUsedByTheNextShare() {
        // Turning on the free full version stands for the trial, under which the dark style can be
        // chosen and saved.
        AppSettings.setFreeFullVersion(app, true);
        ConfigureShareActivity configure = open();
        configure.findViewById(R.id.sharePreviewStyleDarkRadioButton).performClick();
        configure.findViewById(R.id.shareConfigurationSaveButton).performClick();

        // Saving both closes the screen and writes the chosen theme to the settings.
        assertTrue(configure.isFinishing());
        assertEquals(ShareThemeMode.DARK, AppSettings.getShareTheme(app));

        // A stored session is then opened in the share screen, and the dark style shows there as a
        // ColorOverlay on its map.
        ShareActivityTest.saveSession(app);
        MapView map = ShareActivityTest.open(ShareActivityTest.ID).findViewById(R.id.map);
        assertTrue(ShareActivityTest.hasOverlay(map, ColorOverlay.class));
    }

    @Test
    public void premiumStylesAndTheColourStayLockedWithoutPremium() {
        AppUtils.setPremiumOwned(app, false); // the purchase state is process-wide
        ConfigureShareActivity configure = open();
        ShadowActivity shadow = shadowOf(configure);
        RadioButton dark = configure.findViewById(R.id.sharePreviewStyleDarkRadioButton);

        // Without premium, tapping dark leaves it unchecked and starts PremiumActivity for a
        // result with request code 7485. The style item below uses the same code.
        tap(dark);
        assertFalse(dark.isChecked());
        ShadowActivity.IntentForResult premium = shadow.getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(7485, premium.requestCode);

        configure.findViewById(R.id.sharePreviewConfigureStyleItem).performClick();
        assertEquals(7485, shadow.getNextStartedActivityForResult().requestCode);

        // Saving while locked keeps the BASIC theme and leaves rows off.
        configure.findViewById(R.id.shareConfigurationSaveButton).performClick();
        assertEquals(ShareThemeMode.BASIC, AppSettings.getShareTheme(app));
        assertFalse(AppSettings.isShareRows(app));
    }

    @Test
    public void aFigurePickedForASlotIsSavedForTheCard() {
        ConfigureShareActivity configure = open();
        // Clicking the first left slot's value opens a single-choice list of 17 figures.
        configure.findViewById(R.id.shareConfigurationFieldValueLeftFirst).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(17, picker.getListView().getCount());

        // Checking the row at SENSOR_NUM_OF_RUNS's index and pressing OK stands for choosing that
        // figure. This relies on list positions matching SensorType indexes.
        picker.getListView().setItemChecked(SensorType.SENSOR_NUM_OF_RUNS.getIndex(), true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The window's pending layout holds messages back until a (paused) frame runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The slot's title shows the chosen figure's label as SensorTextFormatter formats it.
        assertEquals(SensorTextFormatter.getSensorLabel(configure, SensorType.SENSOR_NUM_OF_RUNS),
                ((TextView) configure.findViewById(R.id.shareConfigurationFieldTitleLeftFirst)).getText().toString());

        configure.findViewById(R.id.shareConfigurationSaveButton).performClick();
        // Position 0 of the saved map-share figures is the first left slot picked above.
        assertEquals(SensorType.SENSOR_NUM_OF_RUNS, AppSettings.getMapSharePosition(app, 0));
    }
}
