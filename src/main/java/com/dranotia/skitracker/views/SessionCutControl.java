/*
 * Draws the inherited chart, then handle lines at startIndex and endIndex, which fall back to
 * defaults while no position is stored; CUT also shades the points outside the kept range. A
 * touch-down picks which handle the gesture moves, and each event snaps that handle to the nearest
 * point, stores it and calls the listener. Loading values or changing the mode clears both
 * positions, so getLastStartPos and getLastFinishPos return null until a handle is dragged.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

import app.altimeter.SessionCalculator;
import app.model.ActivityStats;

/**
 * The session's chart with handles to choose points: in CUT mode a start and an end handle (the
 * kept range), in DIVIDE mode one handle (the split point, the middle until moved). Dragging a
 * handle reports the nearest point to the listener.
 */
public class SessionCutControl extends ExaV2ChartView {

    public interface SessionCutListener {
        void onStartChanged(int position, ActivityStats stat);

        void onEndChanged(int position, ActivityStats stat);
    }

    /** A handle's place: the index of the point and the point. */
    public static class HandlePosition {
        public final int position;
        public final ActivityStats stat;

        HandlePosition(int position, ActivityStats stat) {
            this.position = position;
            this.stat = stat;
        }
    }

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private SessionCutListener listener;
    private SessionCalculator.SplitMode cutType = SessionCalculator.SplitMode.CUT;
    /**
     * Copy of the range mode the parent keeps privately; setRangeMode updates both, so the handles
     * use the same x scale as the line.
     */
    private RangeMode rangeMode = RangeMode.DISTANCE;
    private HandlePosition lastStartPos;
    private HandlePosition lastFinishPos;
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so a handle stays grabbed even when
     * the finger passes the other one.
     */
    private boolean draggingEnd;

    public SessionCutControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(0xfff57c00);
        handlePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x66000000);
    }

    public void setListener(SessionCutListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRangeMode(RangeMode rangeMode) {
        this.rangeMode = rangeMode;
        super.setRangeMode(rangeMode);
    }

    /** A new mode starts with the handles at their defaults (the whole track, or the middle). */
    public void setSessionCutType(SessionCalculator.SplitMode cutType) {
        this.cutType = cutType;
        lastStartPos = null;
        lastFinishPos = null;
        invalidate();
    }

    public void setElevationValues(LinkedList<ActivityStats> values) {
        // Stored positions are indexes into the old points and could fall outside the new list, so
        // they are cleared.
        lastStartPos = null;
        lastFinishPos = null;
        setValues(values);
    }

    public void reset() {
        setValues(new LinkedList<ActivityStats>());
        lastStartPos = null;
        lastFinishPos = null;
    }

    public HandlePosition getLastStartPos() {
        return lastStartPos;
    }

    public HandlePosition getLastFinishPos() {
        return lastFinishPos;
    }

    private float rangeOf(int index) {
        List<ActivityStats> values = getValues();
        return rangeMode == RangeMode.DISTANCE ? values.get(index).getAverageSpeed() : values.get(index).getStartTime() - values.get(0).getStartTime();
    }

    private float xOf(int index) {
        float length = Math.max(rangeOf(getValues().size() - 1), 1f);
        return rangeOf(index) / length * getWidth();
    }

    private int indexAt(float x) {
        // Inverse of xOf followed by a nearest-point search; the strict comparison keeps the lower
        // index on ties.
        float range = x / getWidth() * rangeOf(getValues().size() - 1);
        int nearest = 0;
        for (int i = 1; i < getValues().size(); i++) {
            if (Math.abs(rangeOf(i) - range) < Math.abs(rangeOf(nearest) - range)) {
                nearest = i;
            }
        }
        return nearest;
    }

    private int startIndex() {
        if (lastStartPos != null) {
            return lastStartPos.position;
        }
        // Defaults: DIVIDE starts at the middle point, e.g. index 4 of 9 points, and CUT at the
        // first.
        return cutType == SessionCalculator.SplitMode.DIVIDE ? getValues().size() / 2 : 0;
    }

    private int endIndex() {
        return lastFinishPos != null ? lastFinishPos.position : getValues().size() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getValues().size() < 2) {
            return;
        }
        float start = xOf(startIndex());
        canvas.drawLine(start, 0, start, getHeight(), handlePaint);
        if (cutType == SessionCalculator.SplitMode.CUT) {
            float end = xOf(endIndex());
            // Points left of the start and right of the end are shaded, marking what lies outside
            // the kept range.
            canvas.drawRect(0, 0, start, getHeight(), shadePaint);
            canvas.drawRect(end, 0, getWidth(), getHeight(), shadePaint);
            canvas.drawLine(end, 0, end, getHeight(), handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getValues().size() < 2 || getWidth() == 0) {
            // Returning false with fewer than two points leaves the touch unconsumed, so no handle
            // can be set on an empty chart.
            return false;
        }
        int index = indexAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The handle nearer to the touch is dragged; DIVIDE has only the start handle.
            draggingEnd = cutType == SessionCalculator.SplitMode.CUT
                    && Math.abs(event.getX() - xOf(endIndex())) < Math.abs(event.getX() - xOf(startIndex()));
        }
        if (draggingEnd) {
            // The end cannot move left of the start, so the kept range never reverses.
            index = Math.max(index, startIndex());
            lastFinishPos = new HandlePosition(index, getValues().get(index));
            if (listener != null) {
                listener.onEndChanged(index, lastFinishPos.stat);
            }
        } else {
            if (cutType == SessionCalculator.SplitMode.CUT) {
                // In CUT the start cannot pass the end; DIVIDE's single handle may go anywhere.
                index = Math.min(index, endIndex());
            }
            lastStartPos = new HandlePosition(index, getValues().get(index));
            if (listener != null) {
                listener.onStartChanged(index, lastStartPos.stat);
            }
        }
        // Every event of the gesture, including the final ACTION_UP, stores a position and
        // notifies the listener before redrawing.
        invalidate();
        return true;
    }
}
