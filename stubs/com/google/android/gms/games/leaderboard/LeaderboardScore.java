/*
 * Stand-in for a Google Play Games leaderboard score (not available): a player's best score on a
 * board, its rank and its tag.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final Player scoreHolder;
    private final String scoreTag;

    LeaderboardScore(long rank, long rawScore, Player scoreHolder, String scoreTag) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.scoreHolder = scoreHolder;
        this.scoreTag = scoreTag;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreTag() {
        return scoreTag;
    }
}
