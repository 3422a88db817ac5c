package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Intent intent = new Intent(app, SpecialOfferActivity.class).putExtra("ON_STARTUP", true);
        ActivityController<SpecialOfferActivity> controller = Robolectric.buildActivity(SpecialOfferActivity.class, intent).setup();
        SpecialOfferActivity activity = controller.get();
        CheckBox box = activity.findViewById(R.id.show_on_startup);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        controller.pause();
        assertTrue(app.getSharedPreferences("SpecialOfferPrefs", 0).getBoolean("SPECIAL_OFFER_DONT_SHOW_AGAIN", false));

        activity.findViewById(R.id.special_offer_button).performClick();
        assertEquals("market://details?id=com.dranotia.altimeter", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
