/*
 * These tests exercise MainActivity's leaderboard page, index 3 of main_pages: the sign-in prompt
 * and share-location dialog, saved sessions sent as scores, reloads on retry, on a time-span
 * change and after paging away, the premium player list and the place tag on the player's own row.
 * Scores are kept in the map held in the "scores" field of Games.Leaderboards; setUp clears it and
 * nulls SkiDatabase's static instance so each test starts with no sessions and no scores. Tests
 * sign in through getGamesClientHelper, submit scores directly or through saved sessions, then
 * idle the looper or poll until the score RecyclerView has rows.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.services.ServiceHost;
import com.dranotia.skitracker.services.SkiService;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.db.SkiDatabase;
import app.dialogs.PowerSaverDialog;
import app.model.Session;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    private Context context;
    /**
     * Assigned by openPage or directly in the last test; text and list read from it, so one of
     * these must run first.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The Play Games stand-in keeps its scores for the whole process.
        Field scores = Leaderboards.class.getDeclaredField("scores");
        scores.setAccessible(true);
        ((Map<?, ?>) scores.get(Games.Leaderboards)).clear();
    }

    private void openPage() {
        ServiceHost.attach();
        // setCurrentItem with false jumps straight to page 3 without a smooth scroll, so a single
        // idle is enough to show it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pages)).setCurrentItem(3, false);
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The submitter sends on its own thread, then the page reloads. */
    private void waitForScores() throws InterruptedException {
        // Up to 1250 polls of 20 ms each, about 25 s, ending once the list has an adapter with at
        // least one item; it asserts nothing, so callers check the result.
        for (int i = 0; i < 1250 && (list().getAdapter() == null || list().getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.playerScoreRecyclerView);
    }

    @Test
    public void signInSendsTheSavedSessionAndListsItFirst() throws Exception {
        long id = 1700000000000L;
        // Saved before the page opens, so the first sign-in finds one unsent session to send.
        SkiDatabase.getInstance(context).saveSession(new Session(id, "Day", "", 0, 42.5f, 20, 2500, 2500, 5000,
                10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, -9999, -9999, -9999, 0, 0));
        openPage();
        // Signing in shows the ShareLocationDialog; its positive "Send" button sends the saved
        // session and then the board loads.
        activity.findViewById(R.id.leaderboardSignInButton).performClick();
        idle();
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareLocationDialog");
        assertEquals("Send", ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForScores();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardContentFrame).getVisibility());
        // One sent session makes the total runs line read with "1", and the first row shows the
        // rank icon and the highlight.
        assertEquals(context.getString(R.string.leaderboard_total_runs_text, "1"), text(R.id.leaderboardTotalTripsText));
        View row = list().getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rankIcon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.highlightView).getVisibility());
        // Speed goes out in tenths and the first board shows it back as a speed.
        assertEquals(new UnitFormatter(context).formatSpeed(42.5f).toString(),
                ((TextView) row.findViewById(R.id.scoreView)).getText().toString());
        // The session was sent: a second run has nothing new to send.
        assertEquals(null, SkiDatabase.getInstance(context).getMaxSpeedStat());
        // the board was loaded after the sending, so it never told of no score
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("showNoScoreForUserDialog"));
    }

    @Test
    public void notSignedInOffersSignInAndOfflineOffersRetry() {
        // Without sign-in, the error panel shows the sign-in prompt and the sign-in button.
        openPage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardScoreError).getVisibility());
        assertEquals(context.getString(R.string.click_to_sign_into_game_services), text(R.id.leaderboardScoreMessageText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardSignInButton).getVisibility());

        // With no active network, Retry shows not_signed_into_games and swaps the sign-in button
        // for the retry button.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.leaderboardRetryButton).performClick();
        idle();
        assertEquals(context.getString(R.string.not_signed_into_games), text(R.id.leaderboardScoreMessageText));
        assertEquals(View.GONE, activity.findViewById(R.id.leaderboardSignInButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardRetryButton).getVisibility());
    }

    @Test
    public void switchingTheTimeSpanReloadsTheBoard() {
        openPage();
        // Signed in through the helper rather than the button; this still shows the share-location
        // dialog.
        activity.getGamesClientHelper().signIn();
        idle();
        // "Not now": nothing is sent, the board loads once the dialog is gone
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareLocationDialog");
        ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With nothing sent, the public board shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardPublicEmpty).getVisibility());

        Games.Leaderboards.submitScore(activity.getGamesClientHelper().getApiClient(),
                context.getString(R.string.leaderboard_type_first), 300);
        ((AppCompatSpinner) activity.findViewById(R.id.leaderboardDateSpanSpinner)).setSelection(1);
        idle();

        assertEquals(1, AppUtils.getPrefs(context).getInt("leaderboardtimespan", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboardContentFrame).getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(text(R.id.leaderboardTotalTripsText).endsWith("1"));
    }

    /** Signs in, submits one top-speed score and shows the board again. */
    private void showOneScore() {
        // The score of 300 goes straight to the first board's id, and Retry reloads the page so it
        // shows up.
        activity.getGamesClientHelper().signIn();
        Games.Leaderboards.submitScore(activity.getGamesClientHelper().getApiClient(),
                context.getString(R.string.leaderboard_type_first), 300);
        activity.findViewById(R.id.leaderboardRetryButton).performClick();
        idle();
    }

    @Test
    public void premiumPlayersGetThePlayerCentredList() {
        // The full-version flag is set before the page opens; the list then uses
        // app.filter.LeaderboardAdapter, its first row is named "Local player" and shows
        // shadow_highlight.
        AppUtils.setFreeFullVersion(context, true);
        openPage();
        showOneScore();

        assertTrue(list().getAdapter() instanceof app.filter.LeaderboardAdapter);
        View row = list().getChildAt(0);
        assertEquals("Local player", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.shadow_highlight).getVisibility());
    }

    @Test
    public void theOwnRowShowsItsPlaceOnlyWhileSharingIsOn() {
        openPage();
        activity.getGamesClientHelper().signIn();
        // The submitter's tag: the session time as 16 hex digits, then country and place.
        Games.Leaderboards.submitScore(activity.getGamesClientHelper().getApiClient(),
                context.getString(R.string.leaderboard_type_first), 300, "0000018BCFE56800CH_Zurich");
        activity.findViewById(R.id.leaderboardRetryButton).performClick();
        idle();
        // With sharing on, the tag's country and place show as the asserted text.
        assertEquals("CH, Zurich", ((TextView) list().getChildAt(0).findViewById(R.id.tagView)).getText().toString());

        // Turning share_location_in_leaderboard off and reloading blanks the same row's tagView.
        AppUtils.getPreferences(context).edit().putBoolean("share_location_in_leaderboard", false).commit();
        activity.findViewById(R.id.leaderboardRetryButton).performClick();
        idle();
        assertEquals("", ((TextView) list().getChildAt(0).findViewById(R.id.tagView)).getText().toString());
    }

    @Test
    public void aSessionSavedWhileSignedInIsSent() throws Exception {
        openPage();
        activity.getGamesClientHelper().signIn();
        SkiDatabase.getInstance(context).saveSession(new Session(1700000000000L, "Day", "", 0, 42.5f, 20, 2500, 2500,
                5000, 10800000, 3600000, 3600000, 3600000, 2356, 986, 2, 2, 5, -9999, -9999, -9999, 0, 0));
        // What SkiService tells its listener once the session is written.
        activity.onSessionSaved();
        // The saved session is sent and the page reloads, giving exactly one row.
        waitForScores();
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void theRowsShowAgainAfterTheTrackerPage() {
        openPage();
        showOneScore();
        ViewPager pages = activity.findViewById(R.id.main_pages);
        // Paging to the tracker and back must keep both the adapter's item and a laid-out child
        // view.
        pages.setCurrentItem(0, false);
        idle();
        pages.setCurrentItem(3, false);
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void aRecordedSessionSendsItsFinalValuesNotTheMinutesSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppUtils.getPreferences(app).edit().putBoolean(PowerSaverDialog.prefHideWarning, true).commit();
        AppSettings.setFastRideEnabled(app, false);
        SkiService service = ServiceHost.attach();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        activity.getGamesClientHelper().signIn();
        activity.findViewById(R.id.ready_btn).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceHost.deliverStarts(service);
        // Six fixes 0.001° of latitude apart, about 111 m each, so five gaps give roughly 556 m,
        // above the 500 m checked below.
        for (int i = 0; i < 6; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(46.0 + i * 0.001);
            location.setLongitude(10.0);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // After the third fix the running session is saved mid-run; the poll waits up to 10 s
            // for its row, and the extra 500 ms leaves time for any send before checking that none
            // was made.
            if (i == 2) {
                // the minute's save of the running session, as the service's periodic task makes it
                service.saveSession();
                for (int j = 0; j < 500 && SkiDatabase.getInstance(context).getSession(service.getSessionId()) == null; j++) {
                    Thread.sleep(20);
                }
                Thread.sleep(500);
                assertTrue(scores().isEmpty());
            }
        }
        // Stopping the recording is what sends; the poll waits up to 10 s for an entry on the
        // distance board.
        activity.stopRecording();
        String board = context.getString(R.string.leaderboard_distance);
        for (int i = 0; i < 500 && scores().get(board) == null; i++) {
            Thread.sleep(20);
        }
        Session saved = SkiDatabase.getInstance(context).getSession(service.getSessionId());
        assertTrue(saved.getDistance() > 500);
        List<?> sent = scores().get(board);
        assertEquals(1, sent.size());
        // The entry's class is read by reflection for its "score" field; the sent value must equal
        // the stored final distance cast to long, for example 556.4 becoming 556, and not the
        // mid-run value.
        Field score = sent.get(0).getClass().getDeclaredField("score");
        score.setAccessible(true);
        assertEquals((long) saved.getDistance(), score.getLong(sent.get(0)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<?>> scores() throws Exception {
        Field scores = Leaderboards.class.getDeclaredField("scores");
        scores.setAccessible(true);
        return (Map<String, List<?>>) scores.get(Games.Leaderboards);
    }
}
