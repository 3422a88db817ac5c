/*
 * Robolectric tests for the session cut screen. setUp stores one session with seven route points;
 * each test drags the handles of SessionCutControl, confirms, and then drives SaveSessionActivity
 * or SaveDoubleSessionActivity. The database is then checked for which sessions exist and which
 * points each one holds. Cut mode keeps a range between two handles, and divide mode splits at a
 * single handle. open() waits for loading and lays the control out at a fixed width, so drag() can
 * turn point indexes into x positions. Loading and saving finish asynchronously, so every database
 * check goes through waitFor.
 */
package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.SessionCutControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.Session;
import app.types.SportType;

@RunWith(RobolectricTestRunner.class)
public class SessionCutActivityTest {
    /**
     * Used both as the session's identifier when it is inserted and as its recording time in the
     * naming test.
     */
    private static final long SESSION = 1700000000000L;
    /**
     * Seven points, so the chart has six gaps.
     */
    private static final int POINTS = 7;
    /**
     * At this width each gap is 600 / 6 = 100 px.
     */
    private static final int WIDTH = 600;

    private Context context;
    private SkiDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Created after the singleton is cleared, so it is a fresh instance for this test's
        // application.
        db = SkiDatabase.getInstance(context);
        db.insertSession(new Session(SESSION, "Morning", "", 0, 20, 10, 3000, 1000, 4000, 3600000,
                1800000, 900000, 900000, 2100, 1500, 2, 1, 20, 600, 600, 1200, 0, 0));
        // Points 111 m apart along a meridian, a minute apart, climbing 50 m each.
        for (int i = 0; i < POINTS; i++) {
            // 0.001 degrees of latitude is about 111 m. Point i is recorded i minutes after the
            // start, at an altitude of 1500 + 50·i m.
            db.insertMapRoute(new MapRoute(SESSION, 46.0 + i * 0.001, 7.0, SESSION + i * 60000L, 1500 + 50 * i, 5, 8, 0, 0));
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1500 passes of about 10 ms each, idling the main looper so posted results arrive.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never became true within the passes.
        assertTrue(done.call());
    }

    /** The cut screen as the detail screen opens it, loaded, its chart laid out. */
    private SessionCutActivity open() throws Exception {
        Intent intent = new Intent(context, SessionCutActivity.class).putExtra("session_id", SESSION);
        final SessionCutActivity activity = Robolectric.buildActivity(SessionCutActivity.class, intent).setup().get();
        // The loader overlay is hidden once the session's points have loaded.
        waitFor(() -> activity.findViewById(R.id.overlayLoader).getVisibility() == View.GONE);
        SessionCutControl control = activity.findViewById(R.id.cutControl);
        // An explicit measure and layout fix the control's size at WIDTH by 100. Without them the
        // x positions used by drag() would not match the point spacing.
        control.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        control.layout(0, 0, WIDTH, 100);
        return activity;
    }

    /** Drags the handle that starts at fromIndex to toIndex. */
    private static void drag(SessionCutControl control, int fromIndex, int toIndex) {
        long now = SystemClock.uptimeMillis();
        // x = index × 600 / 6, so index 2 is 200 px. The 1f makes the division float.
        float from = fromIndex * WIDTH / (POINTS - 1f);
        float to = toIndex * WIDTH / (POINTS - 1f);
        // Down at the handle, move to the target, then up, all at mid-height (y = 50).
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to, 50, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    private <T extends android.app.Activity> T next(SessionCutActivity activity, Class<T> type) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        final T screen = Robolectric.buildActivity(type, started).setup().get();
        // The save screens show "-" until their figures load. SaveSessionActivity is checked on
        // its label for both conditions, SaveDoubleSessionActivity on its two titles.
        waitFor(() -> !"-".contentEquals(((TextView) screen.findViewById(type == SaveSessionActivity.class ? R.id.label : R.id.first_title)).getText())
                && ((TextView) screen.findViewById(type == SaveSessionActivity.class ? R.id.label : R.id.second_title)).length() > 0);
        return screen;
    }

    private ArrayList<Session> sessionsOtherThanTheOriginal() {
        ArrayList<Session> result = new ArrayList<>();
        for (Session session : db.getSessions()) {
            // The original keeps SESSION as its id, so any other id is a session this screen
            // created.
            if (session.getId() != SESSION) {
                result.add(session);
            }
        }
        return result;
    }

    private static double latitude(Object point) {
        return ((MapRoute) point).getLatitude();
    }

    @Test
    public void cutToAMiddleRangeSavesANewSessionOfThosePointsAndKeepsTheOriginal() throws Exception {
        SessionCutActivity activity = open();
        SessionCutControl control = activity.findViewById(R.id.cutControl);
        // The start handle moves from 0 to 2 and the end handle from 6 to 4. That keeps indexes 2
        // to 4: three points.
        drag(control, 0, 2);
        drag(control, POINTS - 1, 4);
        assertEquals("Confirm", ((TextView) activity.findViewById(R.id.confirmButton)).getText().toString());
        activity.findViewById(R.id.confirmButton).performClick();

        SaveSessionActivity save = next(activity, SaveSessionActivity.class);
        // Save-and-publish stores the range as a new session. The original is checked below to
        // still hold all seven points.
        save.findViewById(R.id.save_and_publish).performClick();
        waitFor(() -> sessionsOtherThanTheOriginal().size() == 1
                && db.getMapRoutesAscending(sessionsOtherThanTheOriginal().get(0).getId()).size() == 3);

        Session cut = sessionsOtherThanTheOriginal().get(0);
        ArrayList<?> points = db.getMapRoutesAscending(cut.getId());
        assertEquals(3, points.size());
        assertEquals(46.002, latitude(points.get(0)), 1e-9);
        assertEquals(46.004, latitude(points.get(2)), 1e-9);
        // Figures recomputed from the kept points: two legs of about 111 m and two minutes.
        assertEquals(222, cut.getDistance(), 5);
        assertEquals(POINTS, db.getMapRoutesAscending(SESSION).size());
    }

    @Test
    public void plainSaveOfACutKeepsOnlyTheRangeInTheOriginal() throws Exception {
        SessionCutActivity activity = open();
        // The end handle moves from 6 to 3, keeping indexes 0 to 3. A plain save is expected to
        // trim the original to those four points without adding a session.
        drag((SessionCutControl) activity.findViewById(R.id.cutControl), POINTS - 1, 3);
        activity.findViewById(R.id.confirmButton).performClick();

        next(activity, SaveSessionActivity.class).findViewById(R.id.save).performClick();
        waitFor(() -> db.getMapRoutesAscending(SESSION).size() == 4);
        assertTrue(sessionsOtherThanTheOriginal().isEmpty());
    }

    @Test
    public void divideGivesTwoSessionsWhosePointsAreTheOriginalsAndRemovesItAsChosen() throws Exception {
        SessionCutActivity activity = open();
        activity.findViewById(R.id.divideModeButton).performClick();
        SessionCutControl control = activity.findViewById(R.id.cutControl);
        // POINTS / 2 is 3 by integer division, so the split handle starts at index 3 and is
        // dragged to 2. The first part then holds three points.
        drag(control, POINTS / 2, 2);
        activity.findViewById(R.id.confirmButton).performClick();

        SaveDoubleSessionActivity save = next(activity, SaveDoubleSessionActivity.class);
        // This path is expected to create both parts and delete the original, so the wait covers
        // both.
        save.findViewById(R.id.save_and_share_button).performClick();
        waitFor(() -> sessionsOtherThanTheOriginal().size() == 2 && !db.hasSession(SESSION)
                && sessionsOtherThanTheOriginal().stream()
                .mapToInt(part -> db.getMapRoutesAscending(part.getId()).size()).sum() == POINTS);

        ArrayList<Session> parts = sessionsOtherThanTheOriginal();
        ArrayList<?> first = db.getMapRoutesAscending(parts.get(0).getId());
        ArrayList<?> second = db.getMapRoutesAscending(parts.get(1).getId());
        // The order of the parts in the database is not assumed. The part that starts further
        // south is taken as the first.
        if (latitude(first.get(0)) > latitude(second.get(0))) {
            ArrayList<?> swap = first;
            first = second;
            second = swap;
        }
        assertEquals(3, first.size());
        assertEquals(POINTS - 3, second.size());
        // Together the parts hold every original point exactly once and in order: indexes 0 to 2,
        // then 3 to 6.
        for (int i = 0; i < POINTS; i++) {
            Object point = i < 3 ? first.get(i) : second.get(i - 3);
            assertEquals(46.0 + i * 0.001, latitude(point), 1e-9);
        }
        assertTrue(db.getMapRoutesAscending(SESSION).isEmpty());
    }

    @Test
    public void plainSaveOfADivideKeepsTheOriginal() throws Exception {
        SessionCutActivity activity = open();
        activity.findViewById(R.id.divideModeButton).performClick();
        // Confirms without dragging, so the split stays at its starting index.
        activity.findViewById(R.id.confirmButton).performClick();

        // A plain save adds the two parts but leaves the original and its seven points in place.
        next(activity, SaveDoubleSessionActivity.class).findViewById(R.id.save_button).performClick();
        waitFor(() -> sessionsOtherThanTheOriginal().size() == 2);
        assertTrue(db.hasSession(SESSION));
        assertEquals(POINTS, db.getMapRoutesAscending(SESSION).size());
    }

    @Test
    public void aRangeOfOnePointOrASplitAtAnEndIsRefused() throws Exception {
        SessionCutActivity activity = open();
        SessionCutControl control = activity.findViewById(R.id.cutControl);
        // Both handles end on index 3, so the range is a single point and cut_error is expected.
        drag(control, 0, 3);
        drag(control, POINTS - 1, 3);
        activity.findViewById(R.id.confirmButton).performClick();
        assertEquals(context.getString(R.string.cut_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.divideModeButton).performClick();
        // Moving the split to index 0 would leave one part empty, so divide_error is expected.
        drag(control, POINTS / 2, 0);
        activity.findViewById(R.id.confirmButton).performClick();
        assertEquals(context.getString(R.string.divide_error), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a save screen or finishes the cut screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNameDialogSetsTheSavedSessionsNameAndSport() throws Exception {
        SessionCutActivity activity = open();
        // Keeps indexes 0 to 4.
        drag((SessionCutControl) activity.findViewById(R.id.cutControl), POINTS - 1, 4);
        activity.findViewById(R.id.confirmButton).performClick();
        SaveSessionActivity save = next(activity, SaveSessionActivity.class);

        save.findViewById(R.id.label).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.nd_type_my_name)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.nd_name_edit)).setText("Powder day");
        ((RadioButton) dialog.findViewById(R.id.nd_sport_snowboard)).setChecked(true);
        // Applying the dialog is idled through before the label is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Powder day", ((TextView) save.findViewById(R.id.label)).getText().toString());

        save.findViewById(R.id.save_and_publish).performClick();
        waitFor(() -> sessionsOtherThanTheOriginal().size() == 1);
        Session saved = sessionsOtherThanTheOriginal().get(0);
        assertEquals("Powder day", saved.getName());
        // The sport is stored as the enum's numeric value.
        assertEquals(SportType.SNOWBOARD.getValue(), saved.getSportType());
    }

    @Test
    public void dateAndTimeNamingShowsWhenTheSessionWasRecorded() throws Exception {
        SessionCutActivity activity = open();
        // On the cut screen the title text opens the same naming dialog.
        activity.findViewById(R.id.titleText).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.nd_type_date)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Date recorded = new Date(SESSION);
        // The expected title is the medium date and the medium time in the default locale, joined
        // by one space.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(recorded) + " "
                + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(recorded),
                ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
    }
}
