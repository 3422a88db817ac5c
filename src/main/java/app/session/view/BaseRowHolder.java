/*
 * Base RecyclerView row for the session tree. It holds the shared UnitFormatter and
 * SessionCallbacks, wires tap-to-expand and long-press, and offers duration and unit formatting
 * helpers to subclasses. Callers bind through bindItem, which stores the TreeItem, refreshes the
 * expand arrow and its theme tint, and then hands off to the subclass bind. The click handlers
 * read the same stored item, so clicks only act correctly once a row has been bound.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeMode;

import app.altimeter.UnitFormatter;
import app.model.TreeItem;

public abstract class BaseRowHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses use this directly as well as through the helpers below.
     */
    protected UnitFormatter formatter;
    private ThemeMode themeMode;

    protected SessionCallbacks listener;
    /**
     * Null until the first bindItem call; both click listeners read it.
     */
    protected TreeItem item;
    private ImageButton expandButton;

    public BaseRowHolder(View itemView, SessionCallbacks sessionCallbacks,
                         UnitFormatter formatter) {
        super(itemView);
        this.listener = sessionCallbacks;
        this.formatter = formatter;

        // Only layouts that contain dropDownView get a tap handler, so rows without it never
        // toggle on tap.
        expandButton = itemView.findViewById(R.id.dropDownView);
        if (expandButton != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick();
                }
            });
            // The theme is read from the default preferences as an int, 0 when unset, and mapped
            // to ThemeMode. Dark, gold and black tint the arrow white-smoke; normal tints it dark
            // grey.
            themeMode = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0));
            switch (themeMode) {
                case DARK:
                case GOLD:
                case BLACK:
                    expandButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.white_smoke));
                    break;
                case NORMAL:
                    expandButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.grey_dark));
                    break;
            }
        }
        // Every row gets this listener, whether it can expand or not. Returning false leaves the
        // long press unconsumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(item);
                return false;
            }
        });
    }

    /**
     * Whole seconds are split into h:mm:ss and the hours are not capped. For example, 3723500 ms
     * gives 3723 s, which shows as "1:02:03". Sub-second remainders are dropped.
     */
    static String formatDuration(long durationMillis) {
        long durationSeconds = durationMillis / 1000;
        return String.format("%d:%02d:%02d",
                durationSeconds / 3600, (durationSeconds % 3600) / 60, (durationSeconds % 60));
    }

    /**
     * Uses the same split but leaves out seconds, so 3723500 ms shows as "1:02".
     */
    static String formatShortDuration(long durationMillis) {
        long durationSeconds = durationMillis / 1000;
        return String.format("%d:%02d",
                durationSeconds / 3600, (durationSeconds % 3600) / 60);
    }

    /**
     * The item is toggled first, so the listener receives the state after the change.
     */
    private void onItemClick() {
        item.toggleExpanded();
        if (listener != null) {
            listener.onItemAction(item, item.isExpanded());
        }
    }

    SpannableStringBuilder formatDistance(float distance) {
        return formatter.formatDistance(distance);
    }

    SpannableStringBuilder formatLongDistance(float distance) {
        return formatter.formatLongDistance(distance);
    }

    String formatMonth(long dayStart) {
        return formatter.formatMonthYear(dayStart);
    }

    SpannableStringBuilder formatShortDistance(float distance) {
        return formatter.formatSpeed(distance);
    }

    SpannableStringBuilder formatAutoDistance(float distance, boolean useScale) {
        return formatter.formatAutoDistance(distance, useScale);
    }

    /** Speeds take the short-distance format, as in the month and day rows */
    SpannableStringBuilder formatSpeed(float speed) {
        return formatter.formatSpeed(speed);
    }

    /**
     * Formats with two decimals in the default locale; for example, 1.236f gives "1.24".
     */
    String formatRatio(float ratio) {
        return String.format("%.2f", ratio);
    }

    /** The tall format shows kilometres (miles) where metres (feet) grow too long */
    SpannableStringBuilder formatAltitude(float altitude, boolean tallFormat) {
        return tallFormat ? formatter.formatLongDistance(altitude) : formatter.formatDistance(altitude);
    }

    /** Refreshes what a state change alters without a full bind; rows without such state keep it */
    public void bindSessionState(TreeItem item) {
    }

    /**
     * The item is stored before anything else, so after the holder is recycled the tap and
     * long-press handlers act on the current row.
     */
    public void bindItem(TreeItem item) {
        this.item = item;

        // not every row layout has an expand button
        if (expandButton != null) {
            // The arrow points up while expanded and down while collapsed. The tint is read again
            // here so a theme change shows on rebind.
            expandButton.setImageResource(item.isExpanded() ?
                    R.drawable.ic_up_arrow_circle : R.drawable.ic_down_arrow_circle);
            themeMode = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getInt("theme", 0));
            switch (themeMode) {
                case DARK:
                case GOLD:
                case BLACK:
                    expandButton.setColorFilter(ContextCompat.getColor(this.itemView.getContext(), R.color.white_smoke));
                    break;
                case NORMAL:
                    expandButton.setColorFilter(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark));
                    break;
            }
        }
        // The subclass fields are filled last, once the shared state is in place.
        bind(item);
    }

    /**
     * Fills the subclass views; the item has already been stored by bindItem.
     */
    abstract void bind(TreeItem item);

    public abstract void onItemLongClick(TreeItem item);
}
