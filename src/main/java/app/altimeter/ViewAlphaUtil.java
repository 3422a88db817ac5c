package app.altimeter;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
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

    /**
     * Applies the font-size setting (1: 10 %, 2: 20 % larger than the phone's own) to the
     * activity's resources; called before its layout is inflated and on configuration changes.
     */
    public static void updateConfiguration(Activity activity, Configuration configuration) {
        int fontSize = AppSettings.getFontSize(activity);
        configuration.fontScale = Resources.getSystem().getConfiguration().fontScale
                * (fontSize == 1 ? 1.1f : fontSize == 2 ? 1.2f : 1f);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
