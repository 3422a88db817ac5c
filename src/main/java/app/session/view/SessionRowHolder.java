/*
 * Fills one session row of a history list from a Session model and routes the row's clicks to
 * overridable hooks. The constructor looks up every child view once and wires the listeners, which
 * read the session from the inherited item field when they fire. bind() writes the formatted stats
 * and then applies the unit, slope-unit, warning and theme preferences read from default
 * SharedPreferences. The edit and cut controls are shown or hidden from the session's editable and
 * cuttable flags in bind(), bindSessionState() and after each row click. Subclasses supply the
 * item-click and premium-click behaviour and may override the edit, delete and warning hooks,
 * which default to doing nothing.
 */
package app.session.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.dranotia.skitracker.activities.SessionCutActivity;

import app.altimeter.AppSettings;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewAlphaUtil;
import app.model.Session;
import app.model.TreeItem;

import app.types.SportType;
import app.theme.ThemeMode;
import app.units.UnitSystem;

public abstract class SessionRowHolder extends BaseRowHolder {
    /**
     * Used to read preferences and resolve colors, and as the launch context for the premium and
     * cut screens.
     */
    private Context context;
    public RelativeLayout contentLayout;
    public RelativeLayout premiumLayout;
    private TextView headerView;
    private TextView nameView;
    private TextView distanceView;
    private TextView durationView;
    private TextView jumpsView;
    private TextView airTimeView;
    private TextView maxSpeedView;
    private TextView avgSpeedView;
    private TextView verticalView;
    private TextView ratioView;
    private TextView runsView;
    private TextView countView;
    private TextView slopeView;
    private TextView gradeView;
    private ImageView typeIcon;
    private ImageView iconView;
    private ImageView warningIcon;
    private TextView maxAltitudeView;
    private TextView minAltitudeView;
    private TextView altitudeView;
    public View dividerView;
    private View editContainer;
    private View cutContainer;
    public ImageButton deleteButton;
    public ImageButton editButton;
    private TextView premiumLinkView;

    public SessionRowHolder(View itemView, SessionCallbacks sessionCallbacks, UnitFormatter unitFormatter, Context context) {
        super(itemView, sessionCallbacks, unitFormatter);

        this.context = context;

        contentLayout = itemView.findViewById(R.id.layout_content);

        // Only font-size settings 1 and 2 apply ViewAlphaUtil to the content layout, with 0.1f and
        // 0.2f respectively; any other value leaves it as inflated.
        if( AppSettings.getFontSize(context) == 1 ) {
            ViewAlphaUtil.apply(contentLayout, 0.1f);
        } else if( AppSettings.getFontSize(context) == 2 ) {
            ViewAlphaUtil.apply(contentLayout, 0.2f);
        }

        premiumLayout = itemView.findViewById(R.id.layout_premium);

        headerView = itemView.findViewById(R.id.text_header);
        nameView = itemView.findViewById(R.id.text_name);
        distanceView = itemView.findViewById(R.id.text_distance);
        durationView = itemView.findViewById(R.id.text_duration);
        jumpsView = itemView.findViewById(R.id.text_jumps);
        airTimeView = itemView.findViewById(R.id.text_air_time);
        maxSpeedView = itemView.findViewById(R.id.text_max_speed);
        avgSpeedView = itemView.findViewById(R.id.text_avg_speed);
        verticalView = itemView.findViewById(R.id.text_height);
        ratioView = itemView.findViewById(R.id.text_height_dist_ratio);
        runsView = itemView.findViewById(R.id.text_runs_count);
        countView = itemView.findViewById(R.id.text_lifts_count);
        slopeView = itemView.findViewById(R.id.text_slope);
        gradeView = itemView.findViewById(R.id.text_grade);
        typeIcon = itemView.findViewById(R.id.image_sport_type);
        iconView = itemView.findViewById(R.id.image_icon);
        warningIcon = itemView.findViewById(R.id.image_warning);
        maxAltitudeView = itemView.findViewById(R.id.text_max_altitude);
        minAltitudeView = itemView.findViewById(R.id.text_min_altitude);
        altitudeView = itemView.findViewById(R.id.text_altitude);
        dividerView = itemView.findViewById(R.id.divider_bottom);
        cutContainer = itemView.findViewById(R.id.container_cut);
        editContainer = itemView.findViewById(R.id.layout_edit);

        // The model is cast from the inherited item field each time a click fires, so every
        // listener acts on whatever session is bound at that moment.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick((Session) item, view);
                // Visibility is read again after onItemClick returns, so any change that callback
                // makes to the editable or cuttable state shows at once.
                editContainer.setVisibility(((Session) item).isEditable() ? View.VISIBLE : View.INVISIBLE);
                cutContainer.setVisibility(((Session) item).isCuttable() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        editContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole row view rather than the tapped container, so the hook gets the
                // same view argument as for a row click, though without the visibility refresh.
                onItemClick((Session) item, itemView);
            }
        });

        deleteButton = itemView.findViewById(R.id.btn_delete);
        editButton = itemView.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrimaryAction((Session) item);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSecondaryAction((Session) item);
            }
        });
        cutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCutActivity((Session) item);
            }
        });
        // The premium panel's close button opens PremiumActivity rather than only hiding the
        // panel.
        premiumLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, PremiumActivity.class));
            }
        });
        premiumLinkView = premiumLayout.findViewById(R.id.text_link);
        premiumLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPremiumClick();
            }
        });
        warningIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWarningsClick((Session) item);
            }
        });
    }

    /**
     * Walks the subtree depth first and applies a color filter to each ImageView, so text children
     * are never changed here.
     */
    private void setIconTint(View view, int color) {
        if(view == null) return;

        // A view with the warning id is skipped, and a group with that id would also skip its
        // children, so the warning drawable keeps its own red or plain colors.
        if(view.getId() == R.id.image_warning)
            return;

        if(view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setIconTint(viewGroup.getChildAt(i), color);
            }
        }
    }

    /**
     * Mirrors setIconTint for text. Any TextView subclass, such as a Button, is recolored, and
     * ImageViews are ignored.
     */
    private void setTextTint(View view, int color) {
        if(view == null) return;

        if(view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTextTint(viewGroup.getChildAt(i), color);
            }
        }
    }

    @Override
    void bind(TreeItem b) {
        Session session = (Session) b;

        nameView.setText(session.getName());
        distanceView.setText(formatDistance(session.getDistance()));
        durationView.setText(formatDuration(session.getDuration()));
        jumpsView.setText("" + session.getJumps());
        airTimeView.setText(formatDuration(session.getAirTime()));
        maxSpeedView.setText(formatSpeed(session.getMaxSpeed()));
        avgSpeedView.setText(formatSpeed(session.getAvgSpeed()));
        verticalView.setText(formatDistance(session.getVertical()));
        ratioView.setText(formatRatio(session.getRatio()));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored "units" value of 0, or a missing one, means metric; any other number means
        // imperial.
        UnitSystem system = (pref.getInt("units", 0) == 0) ? UnitSystem.METRIC : UnitSystem.IMPERIAL;

        // The flag is decided from the session's current altitude only, then passed for all three
        // altitude labels so they use the same form. The constant converts meters to feet. For
        // example, 10000 m in metric sets the flag; in imperial about 304801 m is needed, because
        // it gives roughly 1,000,003 ft, above 999999.
        boolean dispTallMeters = (system == UnitSystem.METRIC && session.getAltitude() > 9999) || (system == UnitSystem.IMPERIAL && (session.getAltitude() * 3.280839895) > 999999);

        maxAltitudeView.setText(formatAltitude(session.getMaxAltitude(), dispTallMeters));
        minAltitudeView.setText(formatAltitude(session.getMinAltitude(), dispTallMeters));
        altitudeView.setText(formatAltitude(session.getAltitude(), dispTallMeters));

        runsView.setText("" + session.getRunsCount());
        countView.setText("" + session.getLiftsCount());

        // Warnings appear only when the history setting is on; when it is off or the list is
        // empty, the icon is GONE and takes no space.
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_show_warnings_in_history", false)){
            if(!session.getWarnings().isEmpty()) {
                warningIcon.setVisibility(View.VISIBLE);
                // the red icon is used when any warning carries flag 1 or 4
                boolean significant = false;
                // Each warning is tested as a bit mask. For example, 5 has bit 1 set and 6 has bit
                // 4 set, so both select the red icon, while 2 or 8 alone keep the plain one.
                for(int w : session.getWarnings()) {
                    if((w & 1) > 0 || (w & 4) > 0)
                        significant = true;
                }
                warningIcon.setImageResource((significant) ? R.drawable.ic_alert_red : R.drawable.ic_alert);
            } else {
                warningIcon.setVisibility(View.GONE);
            }
        } else {
            warningIcon.setVisibility(View.GONE);
        }

        // A "slope_units" value of 0 shows whole degrees; any other value shows a grade
        // percentage.
        if(PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("slope_units", 0) == 0) {
            slopeView.setText(session.getSlope() + "°");
        } else {
            String str = "" + UnitFormatter.gradePercent(session.getSlope());

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(str);
            ssb.append("%");

            // The span runs from the end of the number to the end of the builder, so only the "%"
            // is drawn at half size. For "12%" it covers index 2 to 3.
            ssb.setSpan(new RelativeSizeSpan(0.5f), str.length(), ssb.length(), 0);
            slopeView.setText(ssb);

            // At or beyond ±90 degrees the percentage text set just above is replaced by an
            // infinity sign.
            if(session.getSlope() >= 90) slopeView.setText("∞");
            if(session.getSlope() <= -90) slopeView.setText("-∞");
        }

        ThemeMode themeType = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0));

        int color;
        // The first switch chooses only the icon tint: the gold theme uses the gold brand color
        // and all other themes the standard one.
        switch (themeType) {
            default:
                color = ContextCompat.getColor(itemView.getContext(), R.color.brand_primary);
                break;
            case DARK:
            case BLACK:
                color = ContextCompat.getColor(itemView.getContext(), R.color.brand_primary);
                break;
            case GOLD:
                color = ContextCompat.getColor(itemView.getContext(), R.color.brand_primary_gold);
                break;
        }

        View icons = itemView.findViewById(R.id.layout_horizontal_icons);
        // The icons must be tinted before the next switch, because that switch reuses color for
        // the divider color; tinting afterwards would paint the icons with it.
        setIconTint(icons, color);

        // Per theme this sets the icon group's text color, the content background, and the divider
        // color used just below. Black differs from dark only in the background, and gold in the
        // divider.
        switch (themeType) {
            default:
                setTextTint(icons, ContextCompat.getColor(itemView.getContext(), R.color.includeTextIcons));
                contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background));
                color = ContextCompat.getColor(itemView.getContext(), R.color.divider_background);
                break;
            case DARK:
                setTextTint(icons, ContextCompat.getColor(itemView.getContext(), R.color.includeTextIcons_dark));
                contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background_dark));
                color = ContextCompat.getColor(itemView.getContext(), R.color.divider_background_dark);
                break;
            case BLACK:
                setTextTint(icons, ContextCompat.getColor(itemView.getContext(), R.color.includeTextIcons_dark));
                contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background_black));
                color = ContextCompat.getColor(itemView.getContext(), R.color.divider_background_dark);
                break;
            case GOLD:
                setTextTint(icons, ContextCompat.getColor(itemView.getContext(), R.color.includeTextIcons_dark));
                contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background_dark));
                color = ContextCompat.getColor(itemView.getContext(), R.color.divider_background_gold);
                break;
        }

        contentLayout.findViewById(R.id.divider_middle).setBackgroundColor(color);
        contentLayout.findViewById(R.id.divider_top).setBackgroundColor(color);

        // Sport types other than these three leave typeIcon showing whatever image it already had.
        switch(SportType.fromValue(session.getSportType())) {
            case SKI:
                typeIcon.setImageResource(R.drawable.ic_skiing_small);
                break;
            case SNOWBOARD:
                typeIcon.setImageResource(R.drawable.ic_snowboard_small);
                break;
            case CROSS_COUNTRY:
                typeIcon.setImageResource(R.drawable.ic_cross_country_skiing_small);
                break;
        }

        // INVISIBLE rather than GONE keeps the space of the hidden controls, so the rest of the
        // row does not shift between sessions.
        editContainer.setVisibility(session.isEditable() ? View.VISIBLE : View.INVISIBLE);
        cutContainer.setVisibility(session.isCuttable() ? View.VISIBLE : View.INVISIBLE);

        Log.d("SkiTracker", "ViewHolder is premium");
        // The premium panel is hidden on every bind, whatever it showed before.
        premiumLayout.setVisibility(View.GONE);

        int tintValue;
        // Dark, black and gold themes give every stat label, including the name, the light
        // icon-text color; the default branch sets the stat labels to black and does not set
        // nameView.
        switch (themeType) {
            case DARK:
            case BLACK:
            case GOLD:
                tintValue = ContextCompat.getColor(context, R.color.includeTextIcons_dark);

                nameView.setTextColor(tintValue);
                distanceView.setTextColor(tintValue);
                durationView.setTextColor(tintValue);
                jumpsView.setTextColor(tintValue);
                airTimeView.setTextColor(tintValue);
                maxSpeedView.setTextColor(tintValue);
                avgSpeedView.setTextColor(tintValue);
                verticalView.setTextColor(tintValue);
                ratioView.setTextColor(tintValue);
                gradeView.setTextColor(tintValue);
                runsView.setTextColor(tintValue);
                countView.setTextColor(tintValue);
                slopeView.setTextColor(tintValue);
                altitudeView.setTextColor(tintValue);
                minAltitudeView.setTextColor(tintValue);
                maxAltitudeView.setTextColor(tintValue);
                break;
            default:
                distanceView.setTextColor(Color.BLACK);
                durationView.setTextColor(Color.BLACK);
                jumpsView.setTextColor(Color.BLACK);
                airTimeView.setTextColor(Color.BLACK);
                maxSpeedView.setTextColor(Color.BLACK);
                avgSpeedView.setTextColor(Color.BLACK);
                verticalView.setTextColor(Color.BLACK);
                ratioView.setTextColor(Color.BLACK);
                gradeView.setTextColor(Color.BLACK);
                runsView.setTextColor(Color.BLACK);
                countView.setTextColor(Color.BLACK);
                slopeView.setTextColor(Color.BLACK);
                altitudeView.setTextColor(Color.BLACK);
                minAltitudeView.setTextColor(Color.BLACK);
                maxAltitudeView.setTextColor(Color.BLACK);
                break;
        }
    }

    @Override
    public void bindSessionState(TreeItem b) {
        super.bindSessionState(b);

        Session session = (Session) b;
        editContainer.setVisibility(session.isEditable() ? View.VISIBLE : View.INVISIBLE);
        cutContainer.setVisibility(session.isCuttable() ? View.VISIBLE : View.INVISIBLE);
    }

    public void openCutActivity(Session session) {
        // Passes the session id under the "session_id" extra, which SessionCutActivity reads to
        // load the session to cut.
        context.startActivity(new Intent(context, SessionCutActivity.class).putExtra("session_id", session.getId()));
    }

    /**
     * Called by the edit button. It does nothing unless a subclass overrides it.
     */
    public void onPrimaryAction(Session session) {}

    /**
     * Called by the delete button. It does nothing unless a subclass overrides it.
     */
    public void onSecondaryAction(Session session) {}

    /**
     * Called by the warning icon, which is shown only when the history setting is on and the
     * session has warnings.
     */
    public void onWarningsClick(Session session) {}

    /**
     * Called by the premium panel's link text. Each subclass must define it.
     */
    public abstract void onPremiumClick();

    /**
     * Called by a tap on the row or on the edit container, always with the row view as its second
     * argument.
     */
    public abstract void onItemClick(Session item, View view);
}
