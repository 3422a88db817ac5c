/*
 * Robolectric tests check that SpecialOfferActivity stores its "don't show on startup" choice and
 * opens the store, and that MainActivity starts the offer during its period only until that box is
 * ticked. SpecialOfferHelper keeps static fields that outlive each test's new application, so both
 * tests reset them through reflection before building any activity. The second test also mocks
 * Calendar.getInstance on its thread to put the helper's date inside the offer period, and it
 * relaunches MainActivity to play a later start of the program.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.shadows.ShadowLooper;

import app.altimeter.AppSettings;
import com.dranotia.skitracker.services.ServiceHost;

import app.altimeter.SpecialOfferHelper;

@RunWith(RobolectricTestRunner.class)
public class SpecialOfferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startupChoiceIsSavedAndGetItOpensTheStore() throws Exception {
        // The helper keeps the preferences of an earlier test's application.
        Field prefs = SpecialOfferHelper.class.getDeclaredField("specialOfferPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // With ON_STARTUP set, the startup checkbox is visible.
        Intent intent = new Intent(app, SpecialOfferActivity.class).putExtra("ON_STARTUP", true);
        ActivityController<SpecialOfferActivity> controller = Robolectric.buildActivity(SpecialOfferActivity.class, intent).setup();
        SpecialOfferActivity activity = controller.get();
        CheckBox box = activity.findViewById(R.id.show_on_startup);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        // The choice is written when the activity pauses; the preference is read right after
        // pause() to prove it.
        controller.pause();
        // The flag is read straight from the "SpecialOfferPrefs" file under its key, separate from
        // the default preferences.
        assertTrue(app.getSharedPreferences("SpecialOfferPrefs", 0).getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false));

        activity.findViewById(R.id.special_offer_button).performClick();
        assertEquals("market://details?id=com.dranotia.altimeter", shadowOf(activity).getNextStartedActivity().getDataString());
        // Tapping the offer button also finishes the offer screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * The helper reads the date from Calendar.getInstance, which runs on real time: a static mock
     * gives it June 1st, inside the offer period, on this thread (the test's main thread).
     */
    @Test
    public void inItsPeriodTheOfferOpensAtStartUntilItsStartupBoxIsTicked() throws Exception {
        for (String name : new String[]{"specialOfferPrefs", "notificationPerformed"}) {
            Field field = SpecialOfferHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            // A primitive boolean field cannot be set to null (Field.set would throw), so it gets
            // false and the preferences field gets null.
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        // The offer setting is turned on and fine location is granted before MainActivity is
        // built.
        AppSettings.setSpecialOffer(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Calendar june = new GregorianCalendar(2026, Calendar.JUNE, 1, 12, 0);
        // CALLS_REAL_METHODS keeps every other Calendar static method real; the mock lasts only
        // for the try block.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // Each call gets its own clone, so a caller that changes its Calendar cannot move the
            // date seen by later calls.
            clock.when(Calendar::getInstance).thenAnswer(call -> june.clone());
            ServiceHost.attach();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Building MainActivity during the period must start the offer screen.
            Intent offer = shadowOf(main).getNextStartedActivity();
            assertEquals(SpecialOfferActivity.class.getName(), offer.getComponent().getClassName());
            ActivityController<SpecialOfferActivity> screen = Robolectric.buildActivity(SpecialOfferActivity.class, offer).setup();
            ((CheckBox) screen.get().findViewById(R.id.show_on_startup)).setChecked(true);
            screen.pause();

            // a later start of the program (the helper's memory of this process dropped) opens no offer
            Field performed = SpecialOfferHelper.class.getDeclaredField("notificationPerformed");
            performed.setAccessible(true);
            // Only the in-memory flag is cleared; the stored choice stays, so the second
            // MainActivity must start nothing.
            performed.set(null, false);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The idle runs any delayed start before the check that no activity was started.
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
