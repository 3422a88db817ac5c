/*
 * Shows a grid of summary cards, one per record in the item list, and picks the card layout and
 * holder class from each record's sensor ordinal. getItemViewType feeds onCreateViewHolder, which
 * inflates the matching card. It forwards clicks and adds a one-shot pre-draw listener that sizes
 * the card inside a StaggeredGridLayoutManager using computeCardSizes. onBindViewHolder goes
 * through bindItem to a binder for each type; the binder casts the record to its concrete class,
 * formats values with UnitFormatter and colors text by enabled state and theme. The adapter-level
 * theme, startTime, fast ride flags and attach counter are shared by every holder and binder.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.altimeter.AppSettings;
import app.altimeter.LocationUtils;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewAlphaUtil;
import app.model.OrientationSensorData;
import app.model.SensorRecord;
import app.model.SpeedSensorData;
import app.model.ThresholdSettings;
import app.model.TimingSensorData;
import app.model.VectorSensorData;

import app.types.ItemType;
import app.theme.ThemeMode;
import app.units.UnitSystem;

import app.listeners.ItemClickListener;
import listeners.ItemListener;

import util.AppUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Each element of items must be the record subclass that its sensor's view type expects
 * (SensorRecord for the type, then ThresholdSettings, VectorSensorData, and so on), or the casts
 * in the binders throw ClassCastException.
 */
public class SummaryAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ItemListener listener;
    private final ItemClickListener clickListener;
    /**
     * Pixel height that card heights are computed from; the fast ride card gets whatever is left
     * after one large and one small card.
     */
    private final int availableHeight;
    /**
     * Zero means no start is known, and the altitude card then shows its spinner; otherwise
     * readings appear once 8000 ms have passed since this time.
     */
    private long startTime;
    private List items;
    /**
     * Cleared by reloadTheme so that the next fast ride bind restyles its text even if the running
     * state has not changed.
     */
    private boolean fastRideBound;
    /**
     * Running state the fast ride text was last styled for; together with fastRideBound it limits
     * restyling to state changes.
     */
    private boolean fastRideActive;
    /**
     * Incremented on every holder attach; once it reaches the item count, each further attach
     * calls onItemsReady again.
     */
    private int boundCount;
    /**
     * Read before any holder is created, because the SummaryHolder constructor applies it to the
     * new card.
     */
    private ThemeMode theme = ThemeMode.NORMAL;

    public SummaryAdapter(Context context, List items, int availableHeight, ItemListener listener, ItemClickListener clickListener, long startTime) {
        this.context = context;
        // The "theme" int preference defaults to 0 and is converted through ThemeMode.fromValue.
        this.theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0));
        this.items = items;
        this.availableHeight = availableHeight;
        this.listener = listener;
        this.clickListener = clickListener;
        this.startTime = startTime;
    }

    /**
     * API 24 and later take the two-argument form with legacy mode; older platforms only have the
     * one-argument call.
     */
    private Spanned toHtml(String text) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(text);
    }

    /**
     * Maps a setting value to a color: 6 gives colorMuted3, 2 gives colorMuted1, 0 or 3 give
     * colorMuted2, and any other value, negatives included, gives colorMuted4.
     */
    private void tintIcon(ImageView icon, int value) {
        if (value == 6) {
            icon.setColorFilter(ContextCompat.getColor(icon.getContext(), R.color.colorMuted3));
        } else if (value == 2) {
            icon.setColorFilter(ContextCompat.getColor(icon.getContext(), R.color.colorMuted1));
        } else if (value == 0 || value == 3) {
            icon.setColorFilter(ContextCompat.getColor(icon.getContext(), R.color.colorMuted2));
        } else {
            icon.setColorFilter(ContextCompat.getColor(icon.getContext(), R.color.colorMuted4));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is later used as an index into ItemType.values() and compared with ItemType
        // ordinals, so it has to fall in that enum's range.
        return ((SensorRecord) items.get(position)).getSensor().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SummaryHolder) holder, position);
    }

    @NonNull
    @Override
    public SummaryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a view type is the ordinal of the record's
        // sensor.
        ItemType itemType = ItemType.values()[viewType];
        View layout;
        switch (itemType) {
            case DISTANCE:
                layout = LayoutInflater.from(context).inflate(R.layout.card_distance, parent, false);
                break;
            case TIME:
                layout = LayoutInflater.from(context).inflate(R.layout.card_time, parent, false);
                break;
            case ALTITUDE:
                layout = LayoutInflater.from(context).inflate(R.layout.card_altitude, parent, false);
                break;
            case FAST_RIDE:
                layout = LayoutInflater.from(context).inflate(R.layout.card_fastride, parent, false);
                // The card is still created and bound when fast ride is disabled; it is only
                // hidden with GONE.
                if (!AppSettings.isFastRideEnabled(context))
                    layout.setVisibility(View.GONE);
                break;
            case SPEED:
            default:
                layout = LayoutInflater.from(context).inflate(R.layout.card_speed, parent, false);
                break;
        }

        // RecyclerView reuses a holder only for the same view type, so the ItemType captured here
        // stays correct when the view is rebound.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(itemType);
                }
            }
        });

        // Final local so the anonymous pre-draw listener can reach the inflated card.
        View heightView = layout;
        // Layout params only become StaggeredGridLayoutManager.LayoutParams after the view is
        // attached, so sizing waits for the first pre-draw pass.
        layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams baseParams = heightView.getLayoutParams();
                // With any other layout manager no size is set, and the listener just removes
                // itself below.
                if (baseParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) baseParams;
                    int[] cardSizes = computeCardSizes(heightView.getContext(), availableHeight);
                    int smallHeight = cardSizes[0];
                    int largeHeight = cardSizes[1];

                    // Example with availableHeight 1000, vertical view on and fast ride on: speed
                    // and distance get 300, time and altitude get 450, and fast ride spans the
                    // grid with 1000 - 450 - 300 = 250.
                    switch (itemType) {
                        case SPEED:
                        case DISTANCE:
                            lp.setFullSpan(false);
                            // Keeps the width the view already measured and changes only the
                            // height.
                            lp.width = heightView.getWidth();
                            lp.height = smallHeight;
                            break;
                        case FAST_RIDE:
                            // The fast ride card spans the grid and takes the remaining height
                            lp.setFullSpan(true);
                            lp.height = availableHeight - largeHeight - smallHeight;
                            break;
                        default:
                            lp.setFullSpan(false);
                            lp.width = heightView.getWidth();
                            lp.height = largeHeight;
                            break;
                    }

                    // The params object is changed in place and then set again so that the view
                    // requests a new layout.
                    heightView.setLayoutParams(lp);
                    ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                }

                // Removing the listener means sizing runs once per created view; returning true
                // lets this frame draw.
                heightView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // The holder class must match the layout inflated above, because each holder looks up its
        // own view ids; SPEED and any unknown type share the speed card.
        switch (itemType) {
            case DISTANCE:
                return new DistanceHolder(layout);
            case TIME:
                return new TimeHolder(layout);
            case ALTITUDE:
                return new AltitudeHolder(layout);
            case FAST_RIDE:
                return new FastRideHolder(layout);
            case SPEED:
            default:
                return new SpeedHolder(layout);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Counting is done in onHolderRecycled, which also makes the super call.
        onHolderRecycled((SummaryHolder) holder);
    }

    /**
     * Counts attaches. With five items, the fifth attach calls onItemsReady, and the sixth,
     * seventh and later attaches call it again because the counter is never lowered here.
     */
    public void onHolderRecycled(SummaryHolder holder){
        super.onViewAttachedToWindow(holder);

        boundCount++;
        if (boundCount >= this.items.size()) {
            if (listener != null) {
                listener.onItemsReady();
            }
        }
    }

    /**
     * Shows either the spinner or the threshold, then fills the detail fields in one of three
     * layouts chosen by vertical mode and display height. The same branches are used in
     * configureRows, so values land only in labels that configureRows made visible.
     */
    private void bindAltitudeHolder(final AltitudeHolder holder, int position, ThemeMode theme) {
        holder.applyTheme(theme);
        boolean showAsZero = false;

        // The record at an altitude position must be ThresholdSettings.
        ThresholdSettings item = (ThresholdSettings) items.get(position);

        UnitFormatter formatter = new UnitFormatter(context);
        holder.primaryText.setText(formatter.formatDistance(item.getThreshold()));

        // The spinner tint follows the theme: colorMuted for NORMAL and colorMutedStealth for
        // every other theme.
        holder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, theme == ThemeMode.NORMAL ? R.color.colorMuted : R.color.colorMutedStealth)));

        // Readings are treated as pending until 8 seconds after a known start time
        if (startTime == 0 || (System.currentTimeMillis() - startTime) < 8000)
            showAsZero = true;

        // A threshold of exactly -9999 also shows the spinner, even after the 8-second wait.
        if (showAsZero || item.getThreshold() == -9999) {
            applyTextColor(false, holder.primaryText, holder);
            holder.primaryText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            applyTextColor(true, holder.primaryText, holder);
            holder.primaryText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Vertical mode shows average, max and peak values; tall displays also show the lower and
        // upper bounds.
        if (AppSettings.isShowVertical(context)) {
            if (!showAsZero) {

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // A height over 800 pixels on the default display matches the check in
                // configureRows, so thirdLabel and fourthLabel are filled only where they are
                // visible.
                if(size.y > 800) {
                    applyTextColor(item.isEnabled(), holder.secondaryText, holder);
                    applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
                    applyTextColor(item.isEnabled(), holder.fifthLabel, holder);

                    applyTextColor(item.isEnabled(), holder.thirdLabel, holder);
                    applyTextColor(item.isEnabled(), holder.fourthLabel, holder);

                    // The "units" preference: 0 is metric and any other value is imperial.
                    UnitSystem units = PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
                    // The metres-to-feet factor makes the imperial limit apply to feet. Example: a
                    // metric peak of 12000 exceeds 9999, so shortUnits is true; an imperial peak
                    // of 31000 m is about 101706 ft, which exceeds 99999, so it is also true.
                    boolean shortUnits = ((units == UnitSystem.METRIC && item.getPeakValue() > 9999)
                            || units == UnitSystem.IMPERIAL && item.getPeakValue() * 3.280839895d > 99999);
                    holder.thirdLabel.setText(formatter.formatDistanceWithOptions(item.getLowerBound(),false));
                    holder.fourthLabel.setText(formatter.formatDistanceWithOptions(item.getUpperBound(),false));
                    holder.secondaryText.setText(formatter.formatAutoDistance(item.getAverageValue(), shortUnits));
                    holder.tertiaryText.setText(formatter.formatAutoDistance(item.getMaxValue(), shortUnits));
                    holder.fifthLabel.setText(formatter.formatAutoDistance(item.getPeakValue(), shortUnits));
                }else{
                    applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
                    applyTextColor(item.isEnabled(), holder.secondaryText, holder);
                    applyTextColor(item.isEnabled(), holder.fifthLabel, holder);

                    UnitSystem units = PreferenceManager.getDefaultSharedPreferences(context).getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
                    boolean shortUnits = ((units == UnitSystem.METRIC && item.getPeakValue() > 9999)
                            || units == UnitSystem.IMPERIAL && item.getPeakValue() * 3.280839895d > 99999);

                    holder.secondaryText.setText(formatter.formatAutoDistance(item.getAverageValue(), shortUnits));
                    holder.tertiaryText.setText(formatter.formatAutoDistance(item.getMaxValue(), shortUnits));
                    holder.fifthLabel.setText(formatter.formatAutoDistance(item.getPeakValue(), shortUnits));
                }
            } else {
                applyTextColor(false, holder.tertiaryText, holder);
                applyTextColor(false, holder.secondaryText, holder);
                applyTextColor(false, holder.fifthLabel, holder);

                applyTextColor(false, holder.thirdLabel, holder);
                applyTextColor(false, holder.fourthLabel, holder);

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                if(size.y > 800) {
                    holder.thirdLabel.setText(formatter.formatDistanceWithOptions(0f, false));
                    holder.fourthLabel.setText(formatter.formatDistanceWithOptions(0f, false));
                    holder.tertiaryText.setText(formatter.formatAutoDistance(0f, false));
                    holder.secondaryText.setText(formatter.formatAutoDistance(0f, false));
                    holder.fifthLabel.setText(formatter.formatAutoDistance(0f, false));
                }else{
                    holder.tertiaryText.setText(formatter.formatAutoDistance(0f, false));
                    holder.secondaryText.setText(formatter.formatAutoDistance(0f, false));
                    holder.fifthLabel.setText(formatter.formatAutoDistance(0f, false));
                }
            }
        } else {
            // Outside vertical mode only the lower and upper bounds appear, formatted with
            // formatDistance and not the auto format.
            if (!showAsZero) {
                applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
                applyTextColor(item.isEnabled(), holder.secondaryText, holder);

                holder.tertiaryText.setText(formatter.formatDistance(item.getLowerBound()));
                holder.secondaryText.setText(formatter.formatDistance(item.getUpperBound()));
            } else {
                applyTextColor(false, holder.tertiaryText, holder);
                applyTextColor(false, holder.secondaryText, holder);

                holder.tertiaryText.setText(formatter.formatDistance(0f));
                holder.secondaryText.setText(formatter.formatDistance(0f));
            }
        }

        // Icon tinting runs last and reads the same record again from the list.
        tintAltitudeIcons(holder, position, theme);
    }

    /**
     * Each icon first gets a base color from tintIcon for its setting. The later checks then force
     * colorMuted2, and because they run afterwards they win. The middle icon goes muted if Wi-Fi
     * is off or location altitude is disabled; the right icon goes muted if location is not
     * permitted or barometer altitude is off.
     */
    private void tintAltitudeIcons(final AltitudeHolder holder, int position, ThemeMode theme) {
        ThresholdSettings settings = (ThresholdSettings) items.get(position);
        tintIcon(holder.leftIcon, settings.getWindowSize());
        tintIcon(holder.rightIcon, settings.getSampleRate());
        tintIcon(holder.middleIcon, settings.getStepSize());

        if(!AppUtils.isWifiOn(context)){
            holder.middleIcon.setColorFilter(context.getResources().getColor(R.color.colorMuted2));
        }


        if(!LocationUtils.isLocationPermitted(context)){
            holder.rightIcon.setColorFilter(context.getResources().getColor(R.color.colorMuted2));
        }else{
            if(!AppSettings.isBarometerAltitude(context)){
                holder.rightIcon.setColorFilter(context.getResources().getColor(R.color.colorMuted2));
            }
        }

        if(!AppSettings.isGpsAltitudeEnabled(context)){
            holder.leftIcon.setColorFilter(context.getResources().getColor(R.color.colorMuted2));
        }

        if(!AppSettings.isLocationAltitudeEnabled(context)){
            holder.middleIcon.setColorFilter(context.getResources().getColor(R.color.colorMuted2));
        }
    }

    /**
     * X fills the primary field, Y the secondary and Z the tertiary, all through
     * formatLongDistance, and the enabled flag sets the color of all three.
     */
    private void bindDistanceHolder(final DistanceHolder holder, int position, ThemeMode theme) {
        holder.applyTheme(theme);

        VectorSensorData item = (VectorSensorData) items.get(position);

        UnitFormatter formatter = new UnitFormatter(context);
        holder.tertiaryText.setText(formatter.formatLongDistance(item.getZ()));
        holder.primaryText.setText(formatter.formatLongDistance(item.getX()));
        holder.secondaryText.setText(formatter.formatLongDistance(item.getY()));

        applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
        applyTextColor(item.isEnabled(), holder.primaryText, holder);
        applyTextColor(item.isEnabled(), holder.secondaryText, holder);
    }

    /**
     * Sets the card background on every bind, but changes text colors only when the running state
     * differs from fastRideActive or after reloadTheme has cleared fastRideBound. Example: the
     * first running bind restyles and sets both flags; later running binds skip it; the first
     * stopped bind sees fastRideActive true and restyles for idle.
     */
    private void bindFastRideHolder(final FastRideHolder holder, int position, ThemeMode theme) {
        SpeedSensorData item = (SpeedSensorData) items.get(position);

        switch(theme){
            case GOLD:
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),  R.color.colorMutedCard));
                break;
            case DARK:
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorMutedCard));
                break;
            case BLACK:
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBlack));
                break;
            case NORMAL:
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWhite));
                break;
        }

        UnitFormatter formatter = new UnitFormatter(context);
        if (item.isRunning()) {
            if (!fastRideActive || !fastRideBound) {
                holder.applyTheme(theme);
                fastRideActive = true;
                fastRideBound = true;

                // In the running state, primary and octonary use colorContent, four fields use the
                // theme text color from applyTheme, and the last three use the active color.
                holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.colorContent));
                holder.secondaryText.setTextColor(holder.textColor);
                holder.tertiaryText.setTextColor(holder.textColor);
                holder.quaternaryText.setTextColor(holder.textColor);
                holder.quinaryText.setTextColor(holder.textColor);
                holder.octonaryText.setTextColor(ContextCompat.getColor(context, R.color.colorContent));
                applyTextColor(true, holder.senaryText, holder);
                applyTextColor(true, holder.septenaryText, holder);
                applyTextColor(true, holder.nonaryText, holder);
            }
        } else if (fastRideActive || !fastRideBound) {
            holder.applyTheme(theme);
            fastRideActive = false;
            fastRideBound = true;

            // In the idle state, primary uses colorContentIdle and every other field uses the
            // inactive color.
            holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.colorContentIdle));
            applyTextColor(false, holder.secondaryText, holder);
            applyTextColor(false, holder.tertiaryText, holder);
            applyTextColor(false, holder.quaternaryText, holder);
            applyTextColor(false, holder.quinaryText, holder);
            applyTextColor(false, holder.senaryText, holder);
            applyTextColor(false, holder.septenaryText, holder);
            applyTextColor(false, holder.octonaryText, holder);
            applyTextColor(false, holder.nonaryText, holder);
        }

        // These values are refreshed on every bind, whether or not the colors were restyled.
        holder.senaryText.setText(formatDuration(item.getTimestamp()));
        holder.septenaryText.setText(formatter.formatLongDistance(item.getAverageSpeed()));
        holder.octonaryText.setText(formatter.formatSpeed(item.getMaxSpeed()));
        holder.nonaryText.setText(formatter.formatSpeed(item.getCurrentSpeed()));
    }

    /**
     * Pitch, roll and yaw each go through formatSpeed into the three text fields, and the enabled
     * flag sets their color.
     */
    private void bindSpeedHolder(final SpeedHolder holder, int position, ThemeMode theme) {
        holder.applyTheme(theme);

        OrientationSensorData item = (OrientationSensorData) items.get(position);

        UnitFormatter formatter = new UnitFormatter(context);
        holder.primaryText.setText(formatter.formatSpeed(item.getPitch()));
        holder.secondaryText.setText(formatter.formatSpeed(item.getRoll()));
        holder.tertiaryText.setText(formatter.formatSpeed(item.getYaw()));

        applyTextColor(item.isEnabled(), holder.primaryText, holder);
        applyTextColor(item.isEnabled(), holder.secondaryText, holder);
        applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
    }

    /**
     * Shows four durations. When the "show_runs_lifts_on_cards" preference is on, it adds
     * bracketed counts to the second and third fields.
     */
    private void bindTimeHolder(final TimeHolder holder, int position, ThemeMode theme) {
        holder.applyTheme(theme);

        TimingSensorData item = (TimingSensorData) items.get(position);

        // Bold is set on every bind so a recycled view does not keep the plain typeface from the
        // preference branch.
        holder.secondaryText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.tertiaryText.setTypeface(Typeface.DEFAULT_BOLD);

        holder.primaryText.setText(formatDuration(item.getFirstTimestamp()));
        holder.secondaryText.setText(formatDuration(item.getLastTimestamp()));
        holder.tertiaryText.setText(formatDuration(item.getDuration()));
        holder.quaternaryText.setText(formatDuration(item.getPauseDuration()));

        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_runs_lifts_on_cards", false)) {
            // Bold moves into the <b> tags, so the typeface goes back to default and the count
            // brackets stay plain. Example: "01:02:03", three non-breaking spaces, then "[4]" with
            // the time and the 4 in bold.
            holder.secondaryText.setTypeface(Typeface.DEFAULT);
            // Reads back the text that formatDuration just set, so this must run after the setText
            // calls above.
            holder.secondaryText.setText(toHtml("<b>" + holder.secondaryText.getText().toString() + "&#160;&#160;&#160;</b>" + "[<b>" + item.getLapCount() + "</b>]"));

            holder.tertiaryText.setTypeface(Typeface.DEFAULT);
            holder.tertiaryText.setText(toHtml("<b>" + holder.tertiaryText.getText().toString() + "&#160;&#160;&#160;</b>" + "[<b>" + item.getSampleCount() + "</b>]"));
        }

        applyTextColor(item.isEnabled(), holder.primaryText, holder);
        applyTextColor(item.isEnabled(), holder.secondaryText, holder);
        applyTextColor(item.isEnabled(), holder.tertiaryText, holder);
        applyTextColor(item.isEnabled(), holder.quaternaryText, holder);
    }

    /**
     * Hours are not wrapped, while minutes and seconds are reduced modulo 60. Example: 3723000 ms
     * gives 01:02:03, and 90000000 ms gives 25:00:00.
     */
    private String formatDuration(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Only replaces the reference; the cards change on whatever notify call the caller makes next.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Takes effect at the next altitude bind, where the 8-second wait is measured from this value.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Rereads the theme, clears fastRideBound so the fast ride text is restyled, and rebinds
     * everything. Each other binder calls applyTheme with the new theme.
     */
    public void reloadTheme() {
        if(context != null)
            this.theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0));
        fastRideBound = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Dispatches on the view type ordinal; a type that matches no branch binds nothing.
     */
    public void bindItem(final SummaryHolder holder, int position) {
        if (getItemViewType(position) == ItemType.SPEED.ordinal()) {
            bindSpeedHolder((SpeedHolder) holder, position, theme);
        } else if (getItemViewType(position) == ItemType.DISTANCE.ordinal()) {
            bindDistanceHolder((DistanceHolder) holder, position, theme);
        } else if (getItemViewType(position) == ItemType.TIME.ordinal()) {
            bindTimeHolder((TimeHolder) holder, position, theme);
        } else if (getItemViewType(position) == ItemType.ALTITUDE.ordinal()) {
            bindAltitudeHolder((AltitudeHolder) holder, position, theme);
        } else if (getItemViewType(position) == ItemType.FAST_RIDE.ordinal()) {
            bindFastRideHolder((FastRideHolder) holder, position, theme);
        }
    }

    /**
     * For GOLD, the primary text of speed, distance, time and altitude cards uses colorGoldAccent
     * when active and colorGold when not. Every other field uses colorMuted or colorText under
     * NORMAL, and colorMutedStealth or colorTextDark under the remaining themes. Because && binds
     * tighter than ||, each instanceof test pairs with its own primaryText comparison.
     */
    private void applyTextColor(boolean active, TextView v, SummaryHolder holder) {
        if (theme == ThemeMode.GOLD && !(holder instanceof FastRideHolder)
                && (holder instanceof SpeedHolder && ((SpeedHolder) holder).primaryText == v
                || holder instanceof DistanceHolder && ((DistanceHolder) holder).primaryText == v
                || holder instanceof TimeHolder && ((TimeHolder) holder).primaryText == v
                || holder instanceof AltitudeHolder && ((AltitudeHolder) holder).primaryText == v)) {
            v.setTextColor(ContextCompat.getColor(context, active ? R.color.colorGoldAccent : R.color.colorGold));
        } else {
            if (theme == ThemeMode.NORMAL) {
                v.setTextColor(ContextCompat.getColor(context, active ? R.color.colorMuted : R.color.colorText));
            } else {
                v.setTextColor(ContextCompat.getColor(context, active ? R.color.colorMutedStealth : R.color.colorTextDark));
            }
        }
    }

    /**
     * An inner class, so the constructor can read the adapter's current theme. applyTheme only
     * touches itemView, so it is safe to call before subclass fields are assigned.
     */
    abstract class SummaryHolder extends RecyclerView.ViewHolder {
        int textColor;
        int secondaryTextColor;

        SummaryHolder(View view) {
            super(view);
            textColor = ContextCompat.getColor(view.getContext(), R.color.colorContentStealth);
            secondaryTextColor = ContextCompat.getColor(view.getContext(), R.color.colorMuted);

            applyTheme(theme);
        }

        // Recolors every TextView below the given group except the fast ride primary text
        private void tintChildTexts(ViewGroup parent, int color) {
            // Walks the tree depth first. A TextView with the fast primary id is skipped and keeps
            // its own color; any other non-TextView group is searched recursively.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView && child.getId() != R.id.fast_primary_text) {
                    ((TextView) child).setTextColor(color);
                } else if (child instanceof ViewGroup) {
                    tintChildTexts((ViewGroup) child, color);
                }
            }
        }

        /**
         * Casts itemView to CardView, so every card layout root must be a CardView. DARK and GOLD
         * share the same colors.
         */
        void applyTheme(ThemeMode theme) {
            switch (theme) {
                case DARK:
                case GOLD:
                    ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMutedCard));
                    textColor = ContextCompat.getColor(itemView.getContext(), R.color.colorContentDark);
                    secondaryTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMutedStealth);
                    break;
                case BLACK:
                    ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorCardBlack));
                    textColor = ContextCompat.getColor(itemView.getContext(), R.color.colorContentDark);
                    secondaryTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMutedStealth);
                    break;
                case NORMAL:
                    ((CardView) itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(),  R.color.colorWhite));
                    textColor = ContextCompat.getColor(itemView.getContext(), R.color.colorContentStealth);
                    secondaryTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMuted);
                    break;
            }

            // Repaints every text with textColor, which is why the binders call applyTheme first
            // and set their own colors after it.
            tintChildTexts((ViewGroup) itemView, textColor);
        }
    }

    /**
     * Card for the SPEED type, holding three text fields.
     */
    private class SpeedHolder extends SummaryHolder {
        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView tertiaryText;

        SpeedHolder(View view) {
            super(view);

            primaryText = view.findViewById(R.id.speed_primary_text);
            secondaryText = view.findViewById(R.id.speed_secondary_text);
            tertiaryText = view.findViewById(R.id.speed_tertiary_text);



            // A font size setting of 1 applies 0.1f and 2 applies 0.2f through ViewAlphaUtil; any
            // other value leaves the view unchanged.
            if(AppSettings.getFontSize(view.getContext()) == 1){
                ViewAlphaUtil.apply(view, 0.1f);
            }else{
                if(AppSettings.getFontSize(view.getContext()) == 2){
                    ViewAlphaUtil.apply(view, 0.2f);
                }
            }

        }
    }

    /**
     * Card for the DISTANCE type, holding three text fields; it uses the same font size step as
     * the other holders.
     */
    private class DistanceHolder extends SummaryHolder {
        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView tertiaryText;

        DistanceHolder(View view) {
            super(view);

            primaryText = view.findViewById(R.id.distance_primary_text);
            secondaryText = view.findViewById(R.id.distance_secondary_text);
            tertiaryText = view.findViewById(R.id.distance_tertiary_text);


            if(AppSettings.getFontSize(view.getContext()) == 1){
                ViewAlphaUtil.apply(view, 0.1f);
            }else{
                if(AppSettings.getFontSize(view.getContext()) == 2){
                    ViewAlphaUtil.apply(view, 0.2f);
                }
            }

        }
    }

    /**
     * Card for the TIME type, holding four duration fields.
     */
    private class TimeHolder extends SummaryHolder {
        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView tertiaryText;
        private final TextView quaternaryText;


        TimeHolder(View view) {
            super(view);

            primaryText = view.findViewById(R.id.time_primary_text);
            secondaryText = view.findViewById(R.id.time_secondary_text);
            tertiaryText = view.findViewById(R.id.time_tertiary_text);
            quaternaryText = view.findViewById(R.id.time_quaternary_text);


            if(AppSettings.getFontSize(view.getContext()) == 1){
                ViewAlphaUtil.apply(view, 0.1f);
            }else{
                if(AppSettings.getFontSize(view.getContext()) == 2){
                    ViewAlphaUtil.apply(view, 0.2f);
                }
            }

        }
    }

    /**
     * Card for the ALTITUDE type: threshold text, spinner, three setting icons, five labels in two
     * detail rows, and three captions.
     */
    private class AltitudeHolder extends SummaryHolder {

        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView tertiaryText;

        private final ProgressBar progressBar;
        private final ImageView leftIcon;
        private final ImageView middleIcon;
        private final ImageView rightIcon;

        private final TextView firstLabel;
        private final TextView secondLabel;
        private final TextView thirdLabel;
        private final TextView fourthLabel;
        private final TextView fifthLabel;
        private final LinearLayout detailsRow;
        private final LinearLayout detailsRowTwo;

        private final TextView captionA;
        private final TextView captionB;
        private final TextView captionC;

        AltitudeHolder(View view) {
            super(view);

            primaryText = view.findViewById(R.id.altitude_primary_text);
            secondaryText = view.findViewById(R.id.altitude_secondary_text);
            tertiaryText = view.findViewById(R.id.altitude_tertiary_text);

            progressBar = view.findViewById(R.id.altitude_progress);

            leftIcon = view.findViewById(R.id.altimeter_threshold_level);
            middleIcon = view.findViewById(R.id.altimeter_vertical_scale);
            rightIcon = view.findViewById(R.id.altimeter_sample_rate);

            firstLabel = view.findViewById(R.id.altitude_first_label);
            secondLabel = view.findViewById(R.id.altitude_second_label);
            thirdLabel = view.findViewById(R.id.altitude_third_label);
            fourthLabel = view.findViewById(R.id.altitude_fourth_label);
            fifthLabel = view.findViewById(R.id.altitude_fifth_label);

            detailsRow = view.findViewById(R.id.details);
            detailsRowTwo = view.findViewById(R.id.details2);

            captionA = view.findViewById(R.id.details_caption_a);
            captionB = view.findViewById(R.id.details_caption_b);
            captionC = view.findViewById(R.id.details_caption_c);

            // Visibility is fixed at creation and binding does not redo it, so a change in
            // vertical mode only shows on newly created holders.
            configureRows();

            if(AppSettings.getFontSize(view.getContext()) == 1){
                ViewAlphaUtil.apply(view, 0.1f);
            }else{
                if(AppSettings.getFontSize(view.getContext()) == 2){
                    ViewAlphaUtil.apply(view, 0.2f);
                }
            }
        }

        /**
         * Chooses one of three layouts. Vertical on a tall display shows all rows with avg, max
         * and current captions. Vertical on a short display keeps only the first label and the
         * second row. Non-vertical shows the first label, hides the second row and uses altitude
         * captions. fifthLabel's visibility is never changed here.
         */
        private void configureRows(){
            if(AppSettings.isShowVertical(context)){
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                if(size.y > 800) {
                    firstLabel.setVisibility(View.VISIBLE);
                    secondLabel.setVisibility(View.VISIBLE);
                    thirdLabel.setVisibility(View.VISIBLE);
                    fourthLabel.setVisibility(View.VISIBLE);
                    detailsRow.setVisibility(View.VISIBLE);
                    detailsRowTwo.setVisibility(View.VISIBLE);
                    captionA.setText(context.getString(R.string.avg));
                    captionB.setText(context.getString(R.string.max));
                    captionC.setText(context.getString(R.string.current));
                }else{
                    firstLabel.setVisibility(View.VISIBLE);
                    secondLabel.setVisibility(View.GONE);
                    thirdLabel.setVisibility(View.GONE);
                    fourthLabel.setVisibility(View.GONE);
                    detailsRow.setVisibility(View.GONE);
                    detailsRowTwo.setVisibility(View.VISIBLE);
                    captionA.setText(context.getString(R.string.avg));
                    captionB.setText(context.getString(R.string.max));
                    captionC.setText(context.getString(R.string.current));
                }
            }else {
                firstLabel.setVisibility(View.VISIBLE);
                secondLabel.setVisibility(View.GONE);
                thirdLabel.setVisibility(View.GONE);
                fourthLabel.setVisibility(View.GONE);
                detailsRow.setVisibility(View.GONE);
                // INVISIBLE, unlike GONE, keeps the row's space so the card height does not shift.
                detailsRowTwo.setVisibility(View.INVISIBLE);
                captionA.setText(context.getString(R.string.altitude_primary));
                captionB.setText(context.getString(R.string.altitude_secondary));
                firstLabel.setText(context.getString(R.string.average_vertical_speed_short));
            }
        }
    }

    /**
     * Card for the FAST_RIDE type with nine text fields; its colors after creation are set by
     * bindFastRideHolder when the state changes.
     */
    private class FastRideHolder extends SummaryHolder {

        private final TextView primaryText;
        private final TextView secondaryText;
        private final TextView tertiaryText;
        private final TextView quaternaryText;
        private final TextView quinaryText;
        private final TextView senaryText;
        private final TextView septenaryText;
        private final TextView octonaryText;
        private final TextView nonaryText;

        FastRideHolder(View view) {
            super(view);

            primaryText = view.findViewById(R.id.fast_primary_text);
            secondaryText = view.findViewById(R.id.fast_secondary_text);
            tertiaryText = view.findViewById(R.id.fast_tertiary_text);
            quaternaryText = view.findViewById(R.id.fast_quaternary_text);
            quinaryText = view.findViewById(R.id.fast_quinary_text);
            senaryText = view.findViewById(R.id.fast_senary_text);
            septenaryText = view.findViewById(R.id.fast_septenary_text);
            octonaryText = view.findViewById(R.id.fast_octonary_text);
            nonaryText = view.findViewById(R.id.fast_nonary_text);

            if(AppSettings.getFontSize(view.getContext()) == 1){
                ViewAlphaUtil.apply(view, 0.1f);
            }else{
                if(AppSettings.getFontSize(view.getContext()) == 2){
                    ViewAlphaUtil.apply(view, 0.2f);
                }
            }
        }
    }

    /**
     * Returns {small, large}, with each value truncated to int. Example with availableHeight 1000:
     * vertical with fast ride gives 300/450; non-vertical with fast ride gives 350/350; vertical
     * without fast ride gives 340/660; non-vertical without fast ride gives 500/500. The
     * fast-ride-disabled branch overrides the earlier values.
     */
    public static int[] computeCardSizes(Context context, int availableHeight) {
        int largeHeight = (int) (0.45 * availableHeight);
        int smallHeight = (int) (0.3 * availableHeight);

        if(!AppSettings.isShowVertical(context)){
            largeHeight = (int) (0.35 * availableHeight);
            smallHeight = largeHeight;
        }

        if(!AppSettings.isFastRideEnabled(context)){
            if (AppSettings.isShowVertical(context)){
                smallHeight = (int) (0.34 * availableHeight);
                largeHeight = (int) (0.66 * availableHeight);
            } else {
                largeHeight = (int) (0.5 * availableHeight);
                smallHeight = largeHeight;
            }
        }

        return new int[]{smallHeight, largeHeight};
    }
}
