/*
 * Robolectric tests for the profile screen: one edits the profile through MyProfileDataActivity
 * and checks what the profile shows afterwards, the other seeds sessions and checks the weekly
 * totals and the goal progress. setUp clears the SkiDatabase singleton and redirects AsyncTask
 * background work into a list, so nothing runs until open() says so. open() builds the activity,
 * runs the queued background tasks in order, then idles the main looper so their posted results
 * reach the views. Tests must read views only after open() returns, because before that the
 * session load has not happened.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.db.SkiDatabase;
import app.model.Session;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    private Context context;
    /**
     * Filled by the executor override in setUp and drained by open(). JUnit creates a new instance
     * for each test method, so each test starts with an empty list.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The shared database outlives a test; each test starts with its own application.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        // setAccessible lets the reflective write through whatever the field's access modifier is;
        // the static field is then set to null.
        instance.setAccessible(true);
        instance.set(null, null);
        // The sessions load in an AsyncTask; its background part ends after onResume, as on a device.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private ActivityController<MyProfileActivity> open() {
        // setup() drives the activity through create, start and resume. That is where the
        // AsyncTask is queued, so the loop below must come after this call.
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        for (Runnable task : background) {
            task.run();
        }
        // The background tasks post their results to the main looper; idling runs those posts so
        // the list and texts are filled.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String text(Activity activity, int id) {
        // Every id passed here must name a TextView or a subclass such as EditText, or the cast
        // fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Only the start time, distance and max speed vary. Distance fills two positions, and the
     * 3600000 ms argument is one hour, which matches the 01:00:00 the totals test expects.
     */
    private static Session ski(long start, float distance, float maxSpeed) {
        return new Session(start, "Day", "", 0, maxSpeed, 20, distance, 0, distance, 3600000,
                0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0);
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap. editedProfileIsShown checks that width on the profile's avatar to
            // show that the picked file is the one displayed.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The values of every row under the section headers, in order. */
    private static List<String> rowValues(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is created and bound by hand, so every row is read, not only those a
            // laid-out RecyclerView would attach. Header rows have no row_value view, so the null
            // check skips them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView value = holder.itemView.findViewById(R.id.row_value);
            if (value != null) {
                values.add(value.getText().toString());
            }
        }
        return values;
    }

    @Test
    public void editedProfileIsShown() throws Exception {
        ActivityController<MyProfileActivity> controller = open();
        MyProfileActivity profile = controller.get();
        ShadowActivity shadow = shadowOf(profile);
        // The edit menu item is expected to start MyProfileDataActivity. That intent is reused
        // below to open the editor twice.
        shadow.clickMenuItem(R.id.edit);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(MyProfileDataActivity.class.getName(), edit.getComponent().getClassName());

        MyProfileDataActivity data = Robolectric.buildActivity(MyProfileDataActivity.class, edit).setup().get();
        type(data, R.id.profile_data_first_name, "Anna");
        type(data, R.id.profile_data_last_name, "Berg");
        type(data, R.id.profile_data_city, "Innsbruck");
        type(data, R.id.profile_data_state, "Austria");
        ((RadioGroup) data.findViewById(R.id.profile_data_gender)).check(R.id.profile_data_gender_woman);
        data.findViewById(R.id.profile_data_avatar).performClick();
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        File picked = png(new File(context.getCacheDir(), "picked.png"));
        // Stands in for an image picker returning a file Uri to the 8 by 8 PNG written just above.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        data.findViewById(R.id.profile_data_save).performClick();
        // Saving finishes the editor; the profile screen has not been touched yet.
        assertTrue(data.isFinishing());

        // Returning from the editor is modelled by pausing and resuming the profile. Idling then
        // lets any updates it posts reach the views before the assertions.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Anna Berg", text(profile, R.id.my_profile_name));
        assertEquals("Innsbruck, Austria", text(profile, R.id.my_profile_location));
        // No club was entered, so the placeholder string is expected.
        assertEquals(profile.getString(R.string.no_club), text(profile, R.id.my_profile_club));
        BitmapDrawable avatar = (BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.my_profile_avatar)).getDrawable();
        assertEquals(8, avatar.getBitmap().getWidth());

        // The editor opens again with what was stored.
        MyProfileDataActivity again = Robolectric.buildActivity(MyProfileDataActivity.class, edit).setup().get();
        assertEquals("Anna", text(again, R.id.profile_data_first_name));
        assertEquals(R.id.profile_data_gender_woman,
                ((RadioGroup) again.findViewById(R.id.profile_data_gender)).getCheckedRadioButtonId());
    }

    @Test
    public void sessionsOfThisWeekAndMonthGiveTheTotals() {
        SkiDatabase db = SkiDatabase.getInstance(context);
        long now = System.currentTimeMillis();
        // One second ago, so it falls in this week and this month. It is the only session behind
        // the 1, 5.0 km and 42.5 km/h below.
        db.saveSession(ski(now - 1000, 5000, 42.5f));
        // The same week number and the same month of last year count toward neither.
        db.saveSession(ski(now - 364L * 24 * 3600000, 7000, 50));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Exactly one calendar year back, so it has the same month number in the previous year.
        db.saveSession(ski(lastYear.getTimeInMillis(), 9000, 50));
        // commit() writes synchronously, so the goal is stored before the activity reads it during
        // open().
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ski_goal", 10).commit();

        MyProfileActivity profile = open().get();

        List<String> rows = rowValues(profile.findViewById(R.id.content_list));
        // The first four row values are the session count, duration, distance and top speed.
        assertEquals(Arrays.asList("1", "01:00:00", "5.0 km", "42.5 km/h"), rows.subList(0, 4));
        assertEquals("3", rows.get(8));
        assertEquals("50% " + profile.getString(R.string.goal_done),
                text(profile, R.id.my_profile_goal_progress_done_text));
    }
}
