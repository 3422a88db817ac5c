/*
 * Binds a list of SessionInterval objects to RecyclerView rows: onCreateViewHolder inflates
 * list_item_interval into an IntervalHolder that looks up its five text views once, and
 * onBindViewHolder fills them from the interval at that position with UnitFormatter text.
 */
package app.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import java.util.ArrayList;
import java.util.Locale;

import app.altimeter.UnitFormatter;
import model.SessionInterval;

/**
 * The detail screen's intervals: one row per fast ride with its number, time, distance and top and
 * average speed (km/h as recorded) in the chosen units. A null list shows no rows.
 */
public class SessionPointAdapter extends RecyclerView.Adapter<SessionPointAdapter.IntervalHolder> {

    private final ArrayList<SessionInterval> intervals;
    private final UnitFormatter formatter;

    public SessionPointAdapter(Context context, ArrayList<SessionInterval> intervals) {
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never meet
        // null.
        this.intervals = intervals == null ? new ArrayList<>() : intervals;
        formatter = new UnitFormatter(context);
    }

    @NonNull
    @Override
    public IntervalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IntervalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interval, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IntervalHolder holder, int position) {
        SessionInterval interval = intervals.get(position);
        // Milliseconds are cut to whole seconds and shown as minutes:seconds with no hour part;
        // e.g. 3725000 ms gives 3725 s and "62:05".
        long seconds = interval.getTime() / 1000;
        holder.number.setText(String.valueOf(interval.getNumber()));
        holder.time.setText(String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60));
        holder.distance.setText(formatter.formatDistance(interval.getDistance()));
        // Speeds are in km/h, so multiplying by 1000 gives meters covered per hour, which
        // formatLongDistance turns into the chosen long unit before "/h" is appended; e.g. 36 km/h
        // goes in as 36000.
        holder.topSpeed.setText(formatter.formatLongDistance(interval.getTopSpeed() * 1000) + "/h");
        holder.avgSpeed.setText(formatter.formatLongDistance(interval.getAvgSpeed() * 1000) + "/h");
    }

    @Override
    public int getItemCount() {
        return intervals.size();
    }

    /**
     * Keeps the row's views so that binding does no lookups.
     */
    static class IntervalHolder extends RecyclerView.ViewHolder {
        final TextView number, time, distance, topSpeed, avgSpeed;

        IntervalHolder(View view) {
            super(view);
            number = view.findViewById(R.id.interval_number);
            time = view.findViewById(R.id.interval_time);
            distance = view.findViewById(R.id.interval_distance);
            topSpeed = view.findViewById(R.id.interval_top_speed);
            avgSpeed = view.findViewById(R.id.interval_avg_speed);
        }
    }
}
