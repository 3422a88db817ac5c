/*
 * Month row of the session tree. It casts the bound item to MonthSummary and shows the month, the
 * total time, a distance figure and the top speed. Background and text colours then follow the
 * stored theme. The text views are looked up once in the constructor and reused on every bind.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.theme.ThemeMode;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewAlphaUtil;
import app.model.MonthSummary;
import app.model.TreeItem;

public abstract class ContextEntryViewHolder extends BaseRowHolder {
    private TextView monthView;
    private TextView durationView;
    private TextView averageView;
    private TextView speedView;
    /**
     * Used for preferences and colours; kept separately from the item view's own context.
     */
    private Context context;

    public ContextEntryViewHolder(final View itemView, final SessionCallbacks sessionCallbacks,
                                  UnitFormatter formatter, Context context) {
        super(itemView, sessionCallbacks, formatter);
        this.context = context;
        monthView = (TextView) itemView.findViewById(R.id.monthTextView);
        durationView = (TextView) itemView.findViewById(R.id.monthDurationView);
        averageView = (TextView) itemView.findViewById(R.id.monthDistanceView);
        speedView = (TextView) itemView.findViewById(R.id.monthTopSpeedView);

        // Font size setting 1 passes 0.1f and setting 2 passes 0.2f to ViewAlphaUtil; any other
        // value applies nothing.
        if (AppSettings.getFontSize(context) == 1) {
            ViewAlphaUtil.apply(itemView, 0.1f);
        } else if (AppSettings.getFontSize(context) == 2) {
            ViewAlphaUtil.apply(itemView, 0.2f);
        }
    }

    @Override
    public void bind(TreeItem item) {
        // Throws ClassCastException if the item is not a MonthSummary.
        MonthSummary month = (MonthSummary) item;

        monthView.setText(formatMonth(month.getMonthStart()));
        durationView.setText(formatShortDuration(month.getTotalDuration()));
        // When avg_without_lifts is on, this slot shows total ascent instead of total distance;
        // both use the long distance format.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("avg_without_lifts", false)) {
            averageView.setText(formatLongDistance(month.getTotalAscent()));
        } else {
            averageView.setText(formatLongDistance(month.getTotalDistance()));
        }
        speedView.setText(formatter.formatSpeed(month.getMaxSpeed()));

        // These are the normal-theme defaults; the switch below replaces both values for black,
        // dark and gold.
        int backgroundColor = ContextCompat.getColor(context, R.color.white_smoke_alpha);
        int normalTextColor = ContextCompat.getColor(context, R.color.grey_dark);
        switch (ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0))) {
            case BLACK:
                backgroundColor = ContextCompat.getColor(context, R.color.grey_dark_alpha);
                normalTextColor = ContextCompat.getColor(context, R.color.white);
                break;
            case DARK:
                backgroundColor = ContextCompat.getColor(context, R.color.grey_dark_alpha);
                normalTextColor = ContextCompat.getColor(context, R.color.white);
                break;
            case GOLD:
                backgroundColor = ContextCompat.getColor(context, R.color.grey_light_gold);
                normalTextColor = ContextCompat.getColor(context, R.color.white);
                break;
            case NORMAL:
            default:
                break;
        }
        itemView.setBackgroundColor(backgroundColor);
        monthView.setTextColor(normalTextColor);
        durationView.setTextColor(normalTextColor);
        averageView.setTextColor(normalTextColor);
        speedView.setTextColor(normalTextColor);
    }
}
