/*
 * Fast-ride row of the session tree. It casts the bound item to FastRideRecord and shows the
 * completion and sync markers, the issue code, duration, distance, top speed and label. The text
 * colour and gradient follow the stored theme. The colour is then applied recursively to every
 * TextView in the row.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.theme.ThemeMode;

import java.text.NumberFormat;

import app.altimeter.UnitFormatter;
import app.model.TreeItem;
import app.model.FastRideRecord;

public abstract class SummaryEntryViewHolder extends BaseRowHolder {
    private View syncedView;
    private View completedView;
    private TextView issueCodeView;
    private TextView durationView;
    private TextView distanceView;
    private TextView speedView;
    private TextView labelView;

    /**
     * All instances share this; it is created once with at most one fraction digit.
     */
    private static NumberFormat numberFormat;

    public SummaryEntryViewHolder(final View itemView, final SessionCallbacks sessionCallbacks,
                                  UnitFormatter formatter) {
        super(itemView, sessionCallbacks, formatter);

        completedView = itemView.findViewById(R.id.fastRideCompleteView);
        syncedView = itemView.findViewById(R.id.fastRideSyncIcon);
        issueCodeView = itemView.findViewById(R.id.fastRideIssueTextView);
        durationView = itemView.findViewById(R.id.fastRideDurationView);
        distanceView = itemView.findViewById(R.id.fastRideDistanceView);
        speedView = itemView.findViewById(R.id.fastRideTopSpeedView);
        labelView = itemView.findViewById(R.id.fastRideLabelView);

        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);
        }
    }


    /**
     * Walks the view tree depth-first. Each TextView child is recoloured, and nested ViewGroups
     * are walked the same way, so labels inside inner layouts change too.
     */
    private void tintTextViews(ViewGroup vg, int normalTextColor) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View view = vg.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(normalTextColor);
            } else if (view instanceof ViewGroup) {
                tintTextViews((ViewGroup) view, normalTextColor);
            }
        }
    }

    @Override
    void bind(TreeItem item) {
        FastRideRecord record = (FastRideRecord) item;

        // GONE takes the markers out of the layout when the record is not completed or not synced.
        completedView.setVisibility(record.isCompleted() ? View.VISIBLE : View.GONE);
        syncedView.setVisibility(record.isSynced() ? View.VISIBLE : View.GONE);
        // Concatenation turns the issue code into text.
        issueCodeView.setText(record.getIssueCode() + "");
        // Shows full h:mm:ss, unlike the month and day rows, which drop seconds.
        durationView.setText(formatDuration(record.getTime()));
        distanceView.setText(formatLongDistance(record.getDistance()));
        speedView.setText(formatShortDistance(record.getTopSpeed()));
        labelView.setText(record.getLabel());

        // Stays 0 if the theme matches none of the cases below; in that case the gradient also
        // keeps its previous colour.
        int normalTextColor = 0;
        switch (ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(this.itemView.getContext()).getInt("theme", 0))) {
            case BLACK:
                normalTextColor = ContextCompat.getColor(this.itemView.getContext(), R.color.white);
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.off_black));
                break;
            case DARK:
                normalTextColor = ContextCompat.getColor(this.itemView.getContext(), R.color.white);
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark_summary));
                break;
            case GOLD:
                normalTextColor = ContextCompat.getColor(this.itemView.getContext(), R.color.white);
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark_summary));
                break;
            case NORMAL:
                normalTextColor = ContextCompat.getColor(this.itemView.getContext(), R.color.grey_dark);
                itemView.findViewById(R.id.gradient).setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), R.color.grey_very_light));
                break;
        }

        // Recolours every TextView in the row, including the ones set above, so this must run
        // after the switch has picked the colour.
        tintTextViews((ViewGroup) itemView, normalTextColor);
    }
}
