/*
 * Stand-in for a Google Play Games leaderboard variant (not available): one time span and
 * collection of a board, with its number of scores and the current player's rank and score.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant {
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;

    private final int timeSpan;
    private final int collection;
    private final long numScores;
    private final long playerRank;
    private final long rawPlayerScore;

    LeaderboardVariant(int timeSpan, int collection, long numScores, long playerRank, long rawPlayerScore) {
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.numScores = numScores;
        this.playerRank = playerRank;
        this.rawPlayerScore = rawPlayerScore;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public int getCollection() {
        return collection;
    }

    public long getNumScores() {
        return numScores;
    }

    /** The current player's rank, -1 when the player has no score here. */
    public long getPlayerRank() {
        return playerRank;
    }

    /** The current player's score, -1 when the player has no score here. */
    public long getRawPlayerScore() {
        return rawPlayerScore;
    }
}
