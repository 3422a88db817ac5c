/*
 * Stand-in for Google Play Games' leaderboards API, which is not available. Submitted scores
 * are kept in memory for this process, per leaderboard id; nothing is sent.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

    /** One submitted score: value and tag (null when none was given). */
    public static class SubmittedScore {
        public final long score;
        public final String scoreTag;

        SubmittedScore(long score, String scoreTag) {
            this.score = score;
            this.scoreTag = scoreTag;
        }
    }

    private final Map<String, List<SubmittedScore>> scores = new HashMap<>();

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        submitScore(apiClient, leaderboardId, score, null);
    }

    public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
        List<SubmittedScore> list = scores.get(leaderboardId);
        if (list == null) {
            list = new ArrayList<>();
            scores.put(leaderboardId, list);
        }
        list.add(new SubmittedScore(score, scoreTag));
    }
}
