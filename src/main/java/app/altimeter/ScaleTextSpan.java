/*
 * Scales text by a fixed factor and raises or lowers its baseline by the resulting height change.
 * The same change is applied in both the draw and measure passes, so layout matches what is drawn.
 */
package app.altimeter;

import android.graphics.Rect;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ScaleTextSpan extends MetricAffectingSpan {

    private final float scale;

    public ScaleTextSpan(float scale) {
        this.scale = scale;
    }

    private void scaleTextPaint(TextPaint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("1A", 0, 2, bounds);
        // diff holds minus the unscaled height of "1A", since bounds.top lies above bounds.bottom.
        int diff = bounds.top - bounds.bottom;
        paint.setTextSize(paint.getTextSize() * scale);

        paint.getTextBounds("1A", 0, 2, bounds);
        // shift the baseline by the old height minus 60% of the scaled height
        int shift = (int) (diff + (bounds.bottom - bounds.top) * 0.6);
        paint.baselineShift += shift;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        scaleTextPaint(tp);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        scaleTextPaint(ds);
    }
}
