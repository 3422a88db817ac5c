package app.model;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

/**
 * Base for rank results. The private constructor limits subclasses to the nested classes.
 */
public abstract class RankResult {

    // Variables

    /** Type of this rank result */
    private int type;

    // Constructors

    /** Empty rank result with a defined type */
    private RankResult(int type) {
        this.type = type;
    }

    // Getters

    /** Type of score */
    public int getType() {
        return this.type;
    }

    /** Leaderboard rank, -1 by default */
    public long getRank() {
        // Only ScoreRank overrides this; the others always return -1.
        return -1;
    }

    // Inner classes

    /** Result with a flag and a time */
    public static class TimedRank extends RankResult {

        // Variables

        private long time;
        private boolean flagged;

        // Constructors

        /** Result with a flag and the time it occurred */
        public TimedRank(long time, boolean flagged) {
            // Type 3 means a timed rank.
            super(3);
            this.time = time;
            this.flagged = flagged;
        }

        // Getters

        /** Time of the result */
        public long getTime() {
            return this.time;
        }

        /** Flag status */
        public boolean isFlagged() {
            return flagged;
        }
    }

    /** Result with a flag */
    public static class FlagRank extends RankResult {

        // Variables

        private boolean flag;

        // Constructors

        /** Result with the new flag value */
        public FlagRank(boolean flag) {
            // Type 2 means a flag result.
            super(2);
            this.flag = flag;
        }

        // Getters

        /** New value of flag */
        public boolean getFlag() {
            return this.flag;
        }
    }

    /** Result containing a leaderboard score */
    public static class ScoreRank extends RankResult {

        // Variables

        private LeaderboardScore score;

        // Constructors

        /** Result with a new score */
        public ScoreRank(LeaderboardScore score) {
            // Type 1 means a leaderboard score.
            super(1);
            this.score = score;
        }

        // Getters

        /** New leaderboard score */
        public LeaderboardScore getScore() {
            return this.score;
        }

        /** Leaderboard rank of the score */
        @Override
        public long getRank() {
            // Fails if the score is null.
            return score.getRank();
        }
    }
}
