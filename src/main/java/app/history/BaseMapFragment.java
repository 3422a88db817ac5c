package app.history;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.dranotia.skitracker.R;

import java.util.LinkedList;

import app.altimeter.LocationUtils;
import app.theme.ThemeMode;
import app.views.ElevationChartView;

/**
 * Base of the live map page: the map layout (the map's container, the elevation chart under it,
 * the header text and the loading indicator), its colours by theme, the recorded track's altitude
 * profile in the chart, and a notice in the header while location is off.
 */
public abstract class BaseMapFragment extends Fragment implements View.OnClickListener {

    protected RelativeLayout chartLayout;
    protected ElevationChartView elevationChart;
    protected TextView infoText;
    protected ContentLoadingProgressBar loadingIndicator;
    /** Whether the map follows the current position (default preference "follow_elevation"). */
    protected boolean followElevation;

    protected void bindViews(View root) {
        chartLayout = root.findViewById(R.id.map_container);
        elevationChart = root.findViewById(R.id.map_elevation_chart);
        infoText = root.findViewById(R.id.map_info_text);
        loadingIndicator = root.findViewById(R.id.map_loading);
    }

    protected void checkGpsStatus() {
        infoText.setText(LocationUtils.isGpsEnabled(getContext()) ? "" : getString(R.string.map_location_off));
    }

    public void applyTheme(ThemeMode theme) {
        boolean dark = theme == ThemeMode.DARK || theme == ThemeMode.BLACK;
        int text = ContextCompat.getColor(requireContext(), theme == ThemeMode.GOLD ? R.color.colorGold
                : dark ? R.color.colorTextDark : R.color.colorText);
        infoText.setTextColor(text);
        elevationChart.setLineColor(text);
        int background = ContextCompat.getColor(requireContext(), dark ? R.color.colorCardBlack : R.color.colorWhite);
        elevationChart.setBackgroundColor(background);
        infoText.setBackgroundColor(background);
    }

    /** Shows the altitude profile of the recorded track (its altitude points) in the chart. */
    protected void showTrack(LinkedList trackPoints) {
        if (trackPoints != null) {
            elevationChart.setPoints(trackPoints);
        }
    }

    /** The page's buttons carry listeners of their own; nothing is bound to this one. */
    @Override
    public void onClick(View v) {
    }
}
