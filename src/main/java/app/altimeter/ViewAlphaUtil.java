package app.altimeter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Enlarges the texts of a view tree for the bigger font-size settings: a factor of 0.1 makes
 * every text 10 % larger.
 */
public class ViewAlphaUtil {

    public static void apply(View view, float factor) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * (1 + factor));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), factor);
            }
        }
    }
}
