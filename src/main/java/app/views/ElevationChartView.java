/*
 * Draws the recorded track's altitude-over-distance line and, on touch, reports the altitude
 * nearest the touched distance. setPoints copies the list and redraws. onDraw scales distance to
 * the full width and scales altitude between the lowest and highest point to the padded height.
 * onTouchEvent maps the touch x back to a distance and writes the nearest point's altitude into
 * the header text supplied by the callbacks.
 */
package app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import callbacks.MapCallbacks;
import models.AltitudePoint;

/**
 * Altitude profile of the recorded track (altitude over distance) under the map. Touching it writes
 * the altitude at that distance into the map page's header, in metres (unit 0) or feet (unit 1).
 */
public class ElevationChartView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<AltitudePoint> points = new ArrayList<>();
    private MapCallbacks callbacks;
    private int unit;

    public ElevationChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.BLUE);
    }

    public void setCallbacks(MapCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setPoints(List<AltitudePoint> points) {
        this.points = new ArrayList<>(points);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A line needs two points; with fewer the view stays blank.
        if (points.size() < 2) {
            return;
        }
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        for (AltitudePoint point : points) {
            low = Math.min(low, point.getAltitude());
            high = Math.max(high, point.getAltitude());
        }
        // The last point is taken as the track length, so points must come in increasing distance
        // order; the floor of 1 avoids dividing by zero for a track that never moved.
        float length = Math.max(points.get(points.size() - 1).getDistance(), 1f);
        float pad = linePaint.getStrokeWidth();
        float height = getHeight() - 2 * pad;
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            AltitudePoint point = points.get(i);
            float x = point.getDistance() / length * getWidth();
            // Higher altitude gets a smaller y, so the top of the range sits at the top pad, and a
            // flat track is drawn along the middle. For example, low 1000, high 1200 and height
            // 200 give altitude 1150 a y of pad + 50.
            float y = pad + (high > low ? (high - point.getAltitude()) / (high - low) * height : height / 2);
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
        if (callbacks == null || points.isEmpty() || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Converts touch x to a distance along the track; the width was checked to be non-zero
        // above.
        float distance = event.getX() / getWidth() * points.get(points.size() - 1).getDistance();
        AltitudePoint nearest = points.get(0);
        for (AltitudePoint point : points) {
            if (Math.abs(point.getDistance() - distance) < Math.abs(nearest.getDistance() - distance)) {
                nearest = point;
            }
        }
        float altitude = unit == 1 ? nearest.getAltitude() * 3.28084f : nearest.getAltitude();
        callbacks.getHeaderText().setText(Math.round(altitude) + (unit == 1 ? " ft" : " m"));
        return true;
    }
}
