/*
 * Day row of the session tree. It casts the bound item to DaySummary and shows the date, the total
 * time, a distance figure and the top speed, coloured from the stored theme. A mode icon appears
 * only on selected days. Tapping it switches the day's view mode, expands the row if needed and
 * notifies the listener. All instances share one short DateFormat.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.theme.ThemeMode;

import java.text.DateFormat;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewAlphaUtil;
import app.model.DaySummary;
import app.model.TreeItem;

public abstract class ExtendedEntryViewHolder extends BaseRowHolder {
    private TextView dateView;
    private TextView timeView;
    private TextView averageView;
    private TextView totalView;
    private ImageView iconView;
    /**
     * True only when the stored theme int is 0. It picks grey text and a white-smoke divider;
     * otherwise the text is white.
     */
    private boolean darkTheme;

    /**
     * The first constructor creates this, and every instance and formatDate reuse it.
     */
    private static DateFormat dateFormat;

    public ExtendedEntryViewHolder(final View itemView, final SessionCallbacks sessionCallbacks,
                                   UnitFormatter formatter) {
        super(itemView, sessionCallbacks, formatter);
        dateView = itemView.findViewById(R.id.extendedDayDateView);
        timeView = itemView.findViewById(R.id.extendedDayTimeView);
        averageView = itemView.findViewById(R.id.extendedDayAverageView);
        totalView = itemView.findViewById(R.id.extendedDayTotalView);
        iconView = itemView.findViewById(R.id.modeChangeIcon);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIconClick();
            }
        });

        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        // Font size setting 1 passes 0.08f and setting 2 passes 0.1f; other sizes apply nothing.
        if (AppSettings.getFontSize(itemView.getContext()) == 1) {
            ViewAlphaUtil.apply(itemView, 0.08f);
        } else if (AppSettings.getFontSize(itemView.getContext()) == 2) {
            ViewAlphaUtil.apply(itemView, 0.1f);
        }
    }

    /**
     * Switching the mode never collapses the row. A collapsed row is expanded first, and then the
     * listener receives the current expanded state.
     */
    private void onIconClick() {
        DaySummary day = (DaySummary) item;
        day.toggleViewMode();
        if (!item.isExpanded()) {
            item.toggleExpanded();
        }
        if (listener != null) {
            listener.onItemAction(item, item.isExpanded());
        }
    }

    /**
     * Returns an empty string if no holder has been constructed yet.
     */
    private static String formatDate(long dayStart) {
        if (dateFormat == null) {
            return "";
        }
        return dateFormat.format(dayStart);
    }

    @Override
    void bind(TreeItem item) {
        DaySummary day = (DaySummary) item;

        dateView.setText(formatDate(day.getDayStart()));
        timeView.setText(formatShortDuration(day.getTotalDuration()));
        // When avg_without_lifts is on, total ascent replaces total distance.
        if (PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getBoolean("avg_without_lifts", false)) {
            averageView.setText(formatLongDistance(day.getTotalAscent()));
        } else {
            averageView.setText(formatLongDistance(day.getTotalDistance()));
        }
        totalView.setText(formatter.formatSpeed(day.getMaxSpeed()));
        darkTheme = PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getInt("theme", 0) == 0;
        int normalTextColor = ContextCompat.getColor(this.itemView.getContext(), darkTheme ? R.color.grey_dark : R.color.white);
        // The gradient view is off-black for black, dark grey for dark and gold, and very light
        // grey for every other mode.
        switch (ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getInt("theme", 0))) {
            case BLACK:
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.off_black));
                break;
            case DARK:
            case GOLD:
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark));
                break;
            case NORMAL:
            default:
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_very_light));
                break;
        }
        // The divider is white-smoke alpha when darkTheme is true. Otherwise it is gold-grey only
        // if the is_dark_theme resource is true and the stored theme is 1; every other case gets
        // grey dark alpha.
        int divideColor = darkTheme ? ContextCompat.getColor(this.itemView.getContext(), R.color.white_smoke_alpha) :
                (this.itemView.getContext().getResources().getBoolean(R.bool.is_dark_theme)
                        ?
                        (PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getInt("theme", 0) == 1 ?
                                ContextCompat.getColor(this.itemView.getContext(), R.color.grey_light_gold)
                                : ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark_alpha))
                        : ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark_alpha));
        itemView.findViewById(R.id.divider).setBackgroundColor(divideColor);
        dateView.setTextColor(normalTextColor);
        timeView.setTextColor(normalTextColor);
        averageView.setTextColor(normalTextColor);
        totalView.setTextColor(normalTextColor);

        // INVISIBLE hides the icon but keeps its space in the layout.
        if (!day.isSelected()) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // Mode 1 shows the up-down icon; any other mode shows the calendar icon.
            iconView.setImageResource(day.getActiveViewMode() == 1 ?
                    R.drawable.ic_up_down : R.drawable.ic_calendar);
            // The icon is tinted white only when darkTheme is false and the mode is not 1;
            // otherwise the drawable keeps its own colours.
            if (darkTheme || day.getActiveViewMode() == 1) {
                iconView.clearColorFilter();
            } else {
                iconView.setColorFilter(Color.WHITE);
            }
        }
    }
}
