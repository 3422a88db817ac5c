/*
 * Stand-in for Google Play Games' leaderboards API, which is not available. Submitted scores
 * are kept in memory for this process, per leaderboard id; nothing is sent. A board ranks each
 * player's best score (higher is better) among the scores submitted in the chosen time span:
 * today, this week or all time. The only player is the local one, who is in every collection.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

    /** A loaded window of scores, with the board's variants. */
    public interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();

        LeaderboardScoreBuffer getScores();
    }

    /** One submitted score: value, tag (null when none was given), time and player. */
    private static class SubmittedScore {
        final long score;
        final String scoreTag;
        final long time;
        final Player player;

        SubmittedScore(long score, String scoreTag, long time, Player player) {
            this.score = score;
            this.scoreTag = scoreTag;
            this.time = time;
            this.player = player;
        }
    }

    private final Map<String, List<SubmittedScore>> scores = new HashMap<>();

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        submitScore(apiClient, leaderboardId, score, null);
    }

    public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
        Player player = Games.Players.getCurrentPlayer(apiClient);
        List<SubmittedScore> list = scores.get(leaderboardId);
        if (list == null) {
            list = new ArrayList<>();
            scores.put(leaderboardId, list);
        }
        list.add(new SubmittedScore(score, scoreTag, System.currentTimeMillis(), player));
    }

    /**
     * forceReload is ignored here, and every call ranks the scores held in memory afresh; in Play
     * Games a true value drops locally cached data and fetches the latest scores from the server.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int timeSpan,
                                                         int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> board = rank(leaderboardId, timeSpan);
        return result(apiClient, leaderboardId, timeSpan, collection, board, 0, Math.min(maxResults, board.size()));
    }

    /** The window holds the current player's row near its middle; the top when the player has no score. */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardId,
                                                                    int timeSpan, int collection, int maxResults,
                                                                    boolean forceReload) {
        List<LeaderboardScore> board = rank(leaderboardId, timeSpan);
        int index = indexOf(board, Games.Players.getCurrentPlayer(apiClient));
        int start = Math.max(0, index - maxResults / 2);
        int end = Math.min(board.size(), start + maxResults);
        start = Math.max(0, end - maxResults);
        return result(apiClient, leaderboardId, timeSpan, collection, board, start, end);
    }

    /**
     * The given window grown by up to maxResults scores: below it for page direction 0, above it
     * for any other.
     */
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer,
                                                          int maxResults, int pageDirection) {
        List<LeaderboardScore> board = rank(buffer.leaderboardId, buffer.timeSpan);
        int start = Math.min(buffer.start, board.size());
        int end = Math.min(board.size(), buffer.start + buffer.getCount());
        if (pageDirection == 0) {
            end = Math.min(board.size(), end + maxResults);
        } else {
            start = Math.max(0, start - maxResults);
        }
        return result(apiClient, buffer.leaderboardId, buffer.timeSpan, buffer.collection, board, start, end);
    }

    /** Each player's best score of the time span, best first, ranked from 1. */
    private synchronized List<LeaderboardScore> rank(String leaderboardId, int timeSpan) {
        long since = spanStart(timeSpan);
        Map<Player, SubmittedScore> best = new LinkedHashMap<>();
        List<SubmittedScore> list = scores.get(leaderboardId);
        if (list != null) {
            for (SubmittedScore submitted : list) {
                SubmittedScore current = best.get(submitted.player);
                if (submitted.time >= since && (current == null || submitted.score > current.score)) {
                    best.put(submitted.player, submitted);
                }
            }
        }
        List<SubmittedScore> sorted = new ArrayList<>(best.values());
        Collections.sort(sorted, new Comparator<SubmittedScore>() {
            @Override
            public int compare(SubmittedScore a, SubmittedScore b) {
                return Long.compare(b.score, a.score);
            }
        });
        List<LeaderboardScore> board = new ArrayList<>();
        for (SubmittedScore submitted : sorted) {
            board.add(new LeaderboardScore(board.size() + 1, submitted.score, submitted.player, submitted.scoreTag));
        }
        return board;
    }

    private static long spanStart(int timeSpan) {
        if (timeSpan == LeaderboardVariant.TIME_SPAN_ALL_TIME) {
            return Long.MIN_VALUE;
        }
        // The day and week start at midnight in the device's default time zone, and the week on
        // the locale's first weekday, while Play Games resets daily and weekly boards at midnight
        // Pacific time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (timeSpan == LeaderboardVariant.TIME_SPAN_WEEKLY) {
            while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return calendar.getTimeInMillis();
    }

    private static int indexOf(List<LeaderboardScore> board, Player player) {
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).getScoreHolder() == player) {
                return i;
            }
        }
        return -1;
    }

    /** The window [start, end) of the board, with a variant for each time span of the collection. */
    private PendingResult<LoadScoresResult> result(GoogleApiClient apiClient, String leaderboardId, int timeSpan,
                                                   int collection, List<LeaderboardScore> board, int start, int end) {
        Player player = Games.Players.getCurrentPlayer(apiClient);
        ArrayList<LeaderboardVariant> variants = new ArrayList<>();
        int[] spans = {LeaderboardVariant.TIME_SPAN_DAILY, LeaderboardVariant.TIME_SPAN_WEEKLY,
                LeaderboardVariant.TIME_SPAN_ALL_TIME};
        for (int span : spans) {
            List<LeaderboardScore> spanBoard = span == timeSpan ? board : rank(leaderboardId, span);
            int index = indexOf(spanBoard, player);
            variants.add(new LeaderboardVariant(span, collection, spanBoard.size(), index < 0 ? -1 : index + 1,
                    index < 0 ? -1 : spanBoard.get(index).getRawScore()));
        }
        final Leaderboard leaderboard = new Leaderboard(variants);
        final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(leaderboardId, timeSpan, collection, start,
                new ArrayList<>(board.subList(start, end)));
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public Status getStatus() {
                // Every load reports STATUS_OK here, whereas Play Games can answer with a failure
                // status, for example on a network error.
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public Leaderboard getLeaderboard() {
                return leaderboard;
            }

            @Override
            public LeaderboardScoreBuffer getScores() {
                return buffer;
            }
        });
    }
}
