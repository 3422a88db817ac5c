/*
 * Stand-in for Google Play Games' score buffer (not available): one window of a board's ranked
 * scores. It remembers which board, time span and collection it shows and where the window
 * starts, so that more scores can be loaded on either side.
 */
package com.google.android.gms.games.leaderboard;

import java.util.Iterator;
import java.util.List;

public class LeaderboardScoreBuffer implements Iterable<LeaderboardScore> {
    final String leaderboardId;
    final int timeSpan;
    final int collection;
    final int start;
    private final List<LeaderboardScore> scores;

    LeaderboardScoreBuffer(String leaderboardId, int timeSpan, int collection, int start, List<LeaderboardScore> scores) {
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.start = start;
        this.scores = scores;
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    @Override
    public Iterator<LeaderboardScore> iterator() {
        return scores.iterator();
    }
}
