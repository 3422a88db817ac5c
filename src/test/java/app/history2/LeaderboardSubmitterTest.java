/*
 * Tests the leaderboard submitter against the games client under Robolectric. The first test
 * stores one session, then makes three calls to submitAllRetryingWithCallback: one signed out, one
 * where the place lookup finds nothing, and one that sends. After that it reads the altitude board
 * back. The second test checks stripNonAscii on place names. The run helper blocks on a latch
 * until the submitter's callback fires, so each step's asserts see that call's finished effects.
 */
package app.history2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dranotia.skitracker.R;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.db.SkiDatabase;
import app.model.Session;
import games.GamesClientHelper;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardSubmitterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Hands the latch's countDown to the submitter as its completion callback and waits up to 10
     * s. The await result is not checked, so a callback that never comes costs the timeout and
     * leaves the failure to the asserts that follow. The retries value is passed through
     * unchanged.
     */
    private void run(GamesClientHelper account, int retries) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        LeaderboardSubmitter.submitAllRetryingWithCallback(context, account, done::countDown, retries);
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * Loads the top 10 all-time scores of the altitude board. The result arrives in a callback, so
     * a one-slot array carries it out of the lambda. The main looper is idled so the callback runs
     * before the return; if it has not run, the method returns null.
     */
    private LeaderboardScoreBuffer altitudeBoard(GamesClientHelper account) {
        final LeaderboardScoreBuffer[] board = new LeaderboardScoreBuffer[1];
        Games.Leaderboards.loadTopScores(account.getApiClient(), context.getString(R.string.leaderboard_altitude),
                LeaderboardVariant.TIME_SPAN_ALL_TIME, 0, 10, true)
                .setResultCallback(result -> board[0] = result.getScores(), 10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return board[0];
    }

    @Test
    public void anUnknownPlaceDelaysTheSendForTheGivenRunsThenSendsWithoutIt() throws Exception {
        // Clears SkiDatabase's static instance so getInstance builds a fresh database for this
        // test rather than reusing one from an earlier test in the same process.
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The session id is also its start time in milliseconds, and the score tag asserted at the
        // end is built from it.
        long id = 1700000000000L;
        SkiDatabase.getInstance(context).saveSession(new Session(id, "Day", "", 0, 40, 20, 2500, 2500, 5000,
                10800000, 3600000, 3600000, 3600000, 3123, 986, 2, 2, 5, -9999, -9999, -9999, 0, 0));
        // The account starts signed out and is signed in only before the second run.
        GamesClientHelper account = new GamesClientHelper(null, 0);

        // Not signed in: nothing is sent, and the callback still comes.
        run(account, 0);
        // With no sign-in, the max altitude stat is still pending, so nothing was consumed.
        assertNotNull(SkiDatabase.getInstance(context).getMaxAltitudeStat());

        account.signIn();
        // The geocoder finds no place here: the first run only counts.
        run(account, 1);
        // With retries set to 1, the first signed-in run only raises the stored retry counter to 1
        // and leaves the stat pending.
        assertEquals(1, AppUtils.getDefaultPreferences(context).getInt("LeaderboardsAltitudeSendRetries", 0));
        assertNotNull(SkiDatabase.getInstance(context).getMaxAltitudeStat());

        // The counter now matches the allowed retries, so this run sends without a place and the
        // pending stat is gone afterwards.
        run(account, 1);
        assertNull(SkiDatabase.getInstance(context).getMaxAltitudeStat());
        LeaderboardScoreBuffer board = altitudeBoard(account);
        assertEquals(3123, board.get(0).getRawScore());
        // The tag is the session's time as 16 hex digits, with no place after it.
        assertEquals("0000018BCFE56800", board.get(0).getScoreTag());
    }

    @Test
    public void placeNamesKeepOnlyTheirAsciiLetters() {
        assertEquals("Zurich", LeaderboardSubmitter.stripNonAscii("Zürich"));
        assertEquals("Val d'Isere", LeaderboardSubmitter.stripNonAscii("Val d'Isère"));
    }
}
