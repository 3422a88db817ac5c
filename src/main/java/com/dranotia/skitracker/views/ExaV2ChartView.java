/*
 * Draws the points as one polyline. Each point's x comes from its range (distance along the track
 * or time since the first point), scaled so the last point meets the right edge. Its y comes from
 * its value (altitude or speed), scaled between the lowest and highest value. The setters only
 * store and invalidate, so onDraw recomputes the scale every time, and onTouchEvent maps a touch
 * back into range units to report the nearest point.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.model.ActivityStats;

/**
 * Altitude or speed profile of a session's points. The points are ActivityStats filled as the
 * session screens fill them: getDistance() holds the altitude, getAverageSpeed() the distance
 * along the track, getMaxSpeed() the speed and getStartTime() the point's time. Touching the chart
 * reports the nearest point to the callbacks.
 */
public class ExaV2ChartView extends View {

    public enum ChartMode { ELEVATION, SPEED }

    public enum RangeMode { DISTANCE, TIME }

    public interface Callbacks {
        void onPointSelected(ActivityStats stat);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<ActivityStats> values = new ArrayList<>();
    private ChartMode chartMode = ChartMode.ELEVATION;
    private RangeMode rangeMode = RangeMode.DISTANCE;
    private Callbacks callbacks;

    public ExaV2ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xff1e88e5);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setChartMode(ChartMode chartMode) {
        this.chartMode = chartMode;
        invalidate();
    }

    public ChartMode getChartMode() {
        return chartMode;
    }

    public void setRangeMode(RangeMode rangeMode) {
        this.rangeMode = rangeMode;
        invalidate();
    }

    public void setValues(List<ActivityStats> values) {
        // Copies the given list, so later changes by the caller don't alter the chart; getValues
        // returns this copy itself.
        this.values = new ArrayList<>(values);
        invalidate();
    }

    public List<ActivityStats> getValues() {
        return values;
    }

    private float valueOf(ActivityStats stat) {
        return chartMode == ChartMode.ELEVATION ? stat.getDistance() : stat.getMaxSpeed();
    }

    private float rangeOf(ActivityStats stat) {
        // In TIME mode the range is the time elapsed since the first point, so the line starts at
        // x 0.
        return rangeMode == RangeMode.DISTANCE ? stat.getAverageSpeed() : stat.getStartTime() - values.get(0).getStartTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.size() < 2) {
            return;
        }
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        for (ActivityStats stat : values) {
            low = Math.min(low, valueOf(stat));
            high = Math.max(high, valueOf(stat));
        }
        // Floored at 1 so a track whose last range is 0 doesn't divide by zero below.
        float length = Math.max(rangeOf(values.get(values.size() - 1)), 1f);
        // Inset by the stroke width so the top and bottom of the line are not clipped.
        float pad = linePaint.getStrokeWidth();
        float height = getHeight() - 2 * pad;
        path.reset();
        for (int i = 0; i < values.size(); i++) {
            float x = rangeOf(values.get(i)) / length * getWidth();
            // Higher values are drawn higher: with pad 4, height 200, low 1000 and high 2000, a
            // value of 1500 lands at y = 4 + 0.5 × 200 = 104. When all values are equal, a flat
            // line is drawn across the middle.
            float y = pad + (high > low ? (high - valueOf(values.get(i))) / (high - low) * height : height / 2);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks == null || values.isEmpty() || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Turns the touch x into range units; e.g. on a 400 px view whose last point is at 2000, a
        // touch at x 100 targets range 500.
        float range = event.getX() / getWidth() * rangeOf(values.get(values.size() - 1));
        ActivityStats nearest = values.get(0);
        for (ActivityStats stat : values) {
            // The comparison is strict, so on a tie the earlier point stays selected.
            if (Math.abs(rangeOf(stat) - range) < Math.abs(rangeOf(nearest) - range)) {
                nearest = stat;
            }
        }
        callbacks.onPointSelected(nearest);
        return true;
    }
}
