/*
 * Classifies each step of a track by its slope and counts a new run, lift or rest whenever the
 * class changes from the previous step. It also adds up descent, ascent and the steepest slope
 * seen. addStep is the only method that changes the totals and counters. reset() sets the class
 * back to none, so the next step opens a new segment even if its class is unchanged.
 */
package statistics;

/**
 * Splits a track into segments by the slope of each step: descending (a run), ascending (a lift)
 * or flat (a rest), counting each new segment, and sums descent, ascent and the steepest slope (%).
 */
public class SegmentStats {
    /** Slope in % below which a step counts as flat. */
    private static final float FLAT_SLOPE = 5f;

    public enum SegmentType {
        SEGMENT_NONE,
        SEGMENT_DESCENDING,
        SEGMENT_ASCENDING,
        SEGMENT_FLAT
    }

    /**
     * NONE is never produced by addStep, so after reset the first step with distance always
     * increments a counter.
     */
    private SegmentType segmentType = SegmentType.SEGMENT_NONE;
    private float totalDescent;
    private float totalAscent;
    private float maxSlope;
    private int runCount;
    private int liftCount;
    private int restCount;
    private float startDistance;
    private float highest = Float.NaN;
    private float lowest = Float.NaN;

    public void addStep(float ascentDiff, float distanceDiff) {
        // Altitude is summed before the distance check, so a purely vertical step (distance ≤ 0)
        // still counts in the totals but yields no slope or segment.
        if (ascentDiff < 0) {
            totalDescent -= ascentDiff;
        } else {
            totalAscent += ascentDiff;
        }
        if (distanceDiff <= 0) {
            return;
        }

        // E.g. -3 m over 20 m gives -15 %, descending; 0.5 m over 20 m gives 2.5 %, flat. Exactly
        // -5 counts as descending and exactly 5 as ascending.
        float slope = ascentDiff / distanceDiff * 100f;
        maxSlope = Math.max(maxSlope, Math.abs(slope));
        SegmentType type = slope <= -FLAT_SLOPE ? SegmentType.SEGMENT_DESCENDING
                : slope >= FLAT_SLOPE ? SegmentType.SEGMENT_ASCENDING : SegmentType.SEGMENT_FLAT;
        // Counting only on a change makes consecutive descending steps a single run.
        if (type != segmentType) {
            segmentType = type;
            if (type == SegmentType.SEGMENT_DESCENDING) {
                runCount++;
            } else if (type == SegmentType.SEGMENT_ASCENDING) {
                liftCount++;
            } else {
                restCount++;
            }
        }
    }

    /** Starts a new segment; the totals and counters stay. */
    public void reset() {
        segmentType = SegmentType.SEGMENT_NONE;
        startDistance = 0;
        highest = Float.NaN;
        lowest = Float.NaN;
    }

    public SegmentType getSegmentType() {
        return segmentType;
    }

    public boolean isRiding() {
        return segmentType == SegmentType.SEGMENT_DESCENDING;
    }

    public void setStartDistance(float startDistance) {
        this.startDistance = startDistance;
    }

    public void updateHighest(float value) {
        // The first value replaces NaN, since Math.max with NaN would stay NaN.
        highest = Float.isNaN(highest) ? value : Math.max(highest, value);
    }

    public void updateLowest(float value) {
        lowest = Float.isNaN(lowest) ? value : Math.min(lowest, value);
    }

    public float getTotalDescent() {
        return totalDescent;
    }

    public float getTotalAscent() {
        return totalAscent;
    }

    public float getMaxSlope() {
        return maxSlope;
    }

    public int getRunCount() {
        return runCount;
    }

    public int getLiftCount() {
        return liftCount;
    }

    public int getRestCount() {
        return restCount;
    }
}
