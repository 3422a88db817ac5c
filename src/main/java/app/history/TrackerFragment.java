/*
 * Drives a ski tracking screen made of a header, a ViewPager of summary pages, a two-column grid
 * of five cards, a ready button and a sliding GPS status bar. Values flow one way:
 * refreshAllValues and the other callbacks read getters on the hosting MainActivity, write the
 * numbers into the model objects in items, hand the list back to SummaryAdapter and ask for a card
 * rebind. Setup runs in stages: onCreateView inflates the layout and builds the settings dialog,
 * onActivityCreated wires the header and pager, and onPagerReady binds the remaining views.
 * onPagerReady then applies the theme and installs the recycler, whose first layout builds items
 * in setupCards. Until that happens, every update...Values method finds items null and does
 * nothing. The theme index under the "theme" key of the default SharedPreferences is read
 * throughout to choose colours.
 */
package app.history;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.altimeter.AppSettings;
import app.altimeter.DeviceSettings;
import app.altimeter.UnitFormatter;
import app.dialogs.PowerSaverDialog;
import app.dialogs.SensorSettingsDialog;
import app.enums.GpsStatus;
import app.types.ItemType;
import app.theme.ThemeMode;
import app.filter.ContentPagerAdapter;
import app.filter.SummaryAdapter;
import app.history2.AdController;
import app.history2.ActivityConfirmDialogs;
import app.listeners.ItemClickListener;
import app.listeners.PagerListener;
import app.model.ActivityLabel;
import app.model.OrientationSensorData;
import app.model.SensorRecord;
import app.model.SpeedSensorData;
import app.model.ThresholdSettings;
import app.model.TimingSensorData;
import app.model.VectorSensorData;
import app.views.CardSpacingDecoration;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.views.NonScrollableStaggeredGridLayoutManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TrackerFragment extends Fragment implements View.OnClickListener, PagerListener
        , ItemClickListener, SensorSettingsDialog.SettingsListener {

    /**
     * Built in setupViews with a premium flag (free-full or premium) fixed at construction.
     * onPremiumBought replaces it when that flag has to change.
     */
    private ContentPagerAdapter pagerAdapter;
    private CardView topCard;
    private ViewPager pager;
    private TextView minSlopeText;
    /**
     * Logical state of the GPS status bar, separate from its View visibility. updateStatusBar uses
     * it to choose between sliding the bar in and sliding it out, and to ignore a second show
     * request while the bar is already in.
     */
    private boolean statusVisible;
    private TextView averageSlopeText;
    private TextView slopeUnit;
    private TextView latitudeText;
    private TextView longitudeText;
    /**
     * Last latitude and longitude given to updateCompassData, kept so updateCompass can send them
     * to the dialog again later. A value of -9999 or lower is treated as absent and sent as 0.
     */
    private double lastLatitude;
    private double lastLongitude;

    private TextView statusText;
    private RelativeLayout statusBar;
    /**
     * True from onAnimationStart to onAnimationEnd of a status-bar slide. While it is set,
     * updateStatusBar first jumps the bar to statusYTranslation and only then starts the opposite
     * slide.
     */
    private boolean statusAnimating;
    /**
     * Target translationY of the slide that animateStatusBar started most recently. It is the end
     * position that a cancelled slide is snapped to.
     */
    private float statusYTranslation;

    /**
     * A new Timer is created each time a good signal arrives while the bar is shown; its task
     * hides the bar 3 s later.
     */
    private Timer statusTimer;
    /**
     * Measured height of the card list, taken on its first global layout and passed to
     * SummaryAdapter and to the side-view placement in setupCards.
     */
    private int recyclerHeight;
    /**
     * Last altitude given to updateCompassData; like the coordinates, -9999 or lower is sent to
     * the dialog as 0.
     */
    private double lastAltitude;
    private ImageView sideImage;

    /**
     * Created in onPagerReady only for builds that are neither free-full nor premium.
     * requestAdIfDue refreshes it and onDestroyView destroys it.
     */
    private AdController adManager;

    private TextView coordinates;

    private TextView titleText;

    private RelativeLayout header;

    /**
     * Created in onCreateView with the theme stored at that moment. onItemClick opens it for the
     * ALTITUDE card, and updateCompassData and updateCompass send it values.
     */
    private SensorSettingsDialog compassDialog;

    private RecyclerView recyclerView;

    private SummaryAdapter adapter;
    private NonScrollableStaggeredGridLayoutManager linearLayoutManager;

    /**
     * Raw list of the five card models built in setupCards, with one object of each model class.
     * The instanceof loops in the update methods therefore each hit a single card. The list stays
     * null until setupCards runs.
     */
    private List items;
    private Button readyBtn;

    /**
     * False until the bar is first shown. That first show only makes the bar visible in its layout
     * position; later shows slide it in.
     */
    private boolean statusShownOnce;
    private ImageButton menuButton;
    private ImageButton shareButton;
    private ImageButton themeButton;
    private TextView maxSlopeText;
    private TextView subtitle;
    private CardView bottomCard;
    private View backgroundView;
    private View viewBottom;

    /**
     * Time of the last ad refresh in epoch milliseconds. It starts at 0, so the first
     * requestAdIfDue call always passes the 10 s throttle.
     */
    private long lastAdTime;

    /**
     * Time of the last accepted ready-button action. Starting at -1 makes the first difference
     * huge, so the first tap is never debounced.
     */
    private long lastActionTime = -1;
    /**
     * Main-looper handler used by updateAscentValues to push compass updates onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the dialog's warning checkbox and toggles recording when the dialog is dismissed, by
     * whatever route. The user therefore sees the power-saving advice once and the start request
     * still goes through afterwards.
     */
    private void showPowerSaverDialog() {
        PowerSaverDialog dlg = new PowerSaverDialog();
        Bundle args = new Bundle();
        args.putBoolean(PowerSaverDialog.keyHideWarningCheckbox, true);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toggleRecording();
            }
        });
        dlg.setArguments(args);
        dlg.show(getActivity());
    }

    /**
     * Black header and background, gray cards and white text. The three apply...Theme helpers
     * differ only in these colours; applyTheme tints the ready button afterwards. header, topCard,
     * shareButton, menuButton and titleText are dereferenced without checks, so onPagerReady must
     * have bound them first. themeButton, backgroundView and sideImage may still be null and are
     * checked.
     */
    private void applyBlackTheme() {
        Log.d("SkiTrackerTheme", "Setting black theme");
        header.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        if (themeButton != null) {
            themeButton.setBackgroundResource(R.drawable.ski_card_divider_dark);
        }
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        int cardBackgroundColor = ContextCompat.getColor(getContext(), R.color.gray);
        int textColor = ContextCompat.getColor(getContext(), R.color.white);
        topCard.setCardBackgroundColor(cardBackgroundColor);
        // Recolours everything inside the pager pages except the excluded ids listed in tintViews,
        // and sets CardView backgrounds on the way down.
        tintViews(pager, cardBackgroundColor, textColor);
        shareButton.setColorFilter(textColor);
        menuButton.setColorFilter(textColor);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.appYellow));
        if (sideImage != null) {
            sideImage.setBackgroundResource(R.drawable.rounded_rectangle_black);
        }
    }

    /**
     * Purple header and background with violet cards and white text; it follows the same order and
     * null checks as applyBlackTheme.
     */
    private void applyDarkTheme() {
        Log.d("SkiTrackerTheme", "Setting dark theme");
        header.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.purple));
        if (themeButton != null) {
            themeButton.setBackgroundResource(R.drawable.ski_card_divider_dark);
        }
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.purple));
        }
        int cardBackgroundColor = ContextCompat.getColor(getContext(), R.color.violet);
        int textColor = ContextCompat.getColor(getContext(), R.color.white);
        topCard.setCardBackgroundColor(cardBackgroundColor);
        tintViews(pager, cardBackgroundColor, textColor);
        shareButton.setColorFilter(textColor);
        menuButton.setColorFilter(textColor);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.appYellow));
        if (sideImage != null) {
            sideImage.setBackgroundResource(R.drawable.rounded_rectangle_black);
        }
    }

    /**
     * Dark-yellow header and background with violet cards and white text; only the colours differ
     * from applyDarkTheme.
     */
    private void applyGoldTheme() {
        Log.d("SkiTrackerTheme", "Setting gold theme");
        header.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkerYellow));
        if (themeButton != null) {
            themeButton.setBackgroundResource(R.drawable.ski_card_divider_dark);
        }
        if(backgroundView != null){
            backgroundView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darkerYellow));
        }
        int cardBackgroundColor = ContextCompat.getColor(getContext(), R.color.violet);
        int textColor = ContextCompat.getColor(getContext(), R.color.white);
        topCard.setCardBackgroundColor(cardBackgroundColor);
        tintViews(pager, cardBackgroundColor, textColor);
        shareButton.setColorFilter(textColor);
        menuButton.setColorFilter(textColor);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.appYellow));
        if (sideImage != null) {
            sideImage.setBackgroundResource(R.drawable.rounded_rectangle_black);
        }
    }

    /**
     * Slides the status bar by its layout height over 300 ms: up when hiding, down when showing.
     * The expected end position is stored before the animation starts, so a later cancel can snap
     * straight to it. Example: height 120 px, current translationY 0, hiding gives
     * statusYTranslation -120 and a move of -120. Showing from there gives 0 and a move of +120.
     */
    private void animateStatusBar(final boolean hiding){
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        int height = layoutParams.height;
        statusYTranslation = statusBar.getTranslationY() + (hiding ? -height:height);
        Log.d("SkiTrackerStatus", "statusYTranslation: " + statusYTranslation);
        // translationYBy is relative to the current offset, so the result depends on the bar being
        // at rest. updateStatusBar snaps any running slide to statusYTranslation before calling
        // this again.
        statusBar.animate().setDuration(300).translationYBy(hiding ? -height:height).setListener(new

                                                                                                    Animator.AnimatorListener() {
                                                                                                        @Override
                                                                                                        public void onAnimationStart(
                                                                                                                final android.animation.Animator animation) {
                                                                                                            statusAnimating = true;
                                                                                                            Log.d("SkiTrackerStatus", "onAnimationStart");

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onAnimationEnd(
                                                                                                                final android.animation.Animator animation) {
                                                                                                            statusAnimating = false;
                                                                                                            Log.d("SkiTrackerStatus", "onAnimationEnd");

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onAnimationCancel(
                                                                                                                final android.animation.Animator animation) {
                                                                                                            Log.d("SkiTrackerStatus", "onAnimationCancel");

                                                                                                        }

                                                                                                        @Override
                                                                                                        public void onAnimationRepeat(
                                                                                                                final android.animation.Animator animation) {

                                                                                                        }
                                                                                                    });
    }

    /**
     * Posted to v so that it runs after layout, when getMeasuredHeight is valid. The space left
     * for cards is the root height minus the pager height minus the view_height dimension;
     * SummaryAdapter.computeCardSizes turns it into a card size and margin. Example: root 1800 px,
     * pager 400 px, view_height 200 px gives 1200 px for the cards. The side image, logo and ready
     * button are then placed one card row down. Any exception, for example from a view that is not
     * bound yet, is printed and swallowed.
     */
    private void positionViews(final View v){
        v.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int viewHeight = getResources().getDimensionPixelOffset(R.dimen.view_height);
                    // The flag is true only when the build is not free-full and the ready button
                    // is disabled. updatePagerHeight applies the same rule, so both compute the
                    // same pager height.
                    int pagerHeight = pagerHeight(!AppSettings.isFreeFullVersion(TrackerFragment.this.getContext()) && !AppSettings.isReadyButtonEnabled(getContext()));

                    int top_bottom_offset = v.getMeasuredHeight() - pagerHeight - viewHeight;

                    int[] sizes = SummaryAdapter.computeCardSizes(v.getContext(), top_bottom_offset);
                    int viewSize = sizes[0];
                    int viewMargin = sizes[1];

                    float figureHeight = getResources().getDimension(
                            R.dimen.figure_height);
                    float buttonHeight = getResources().getDimension(
                            R.dimen.button_height);
                    float offset = getResources().getDimension(R.dimen.button_offset);

                    // Looked up in the activity's whole view tree rather than in v, and kept in
                    // the field so the theme methods can restyle it later.
                    sideImage = (ImageView) getActivity().findViewById(R.id.side_image);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Index 0 keeps the drawable from the layout; any other theme index swaps in
                    // the black rounded rectangle.
                    int theme = prefs.getInt("theme", 0);
                    if (theme != 0) {
                        sideImage.setBackgroundResource(R.drawable.rounded_rectangle_black);
                    }
                    ImageView sideLogo = (ImageView) getActivity().findViewById(R.id.side_logo);

                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sideImage.getLayoutParams();
                    // Puts the side image's top one card row (size plus margin) down, raised by
                    // the button offset.
                    params2.topMargin = (int) (viewSize + viewMargin - offset);
                    sideImage.setLayoutParams(params2);

                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) sideLogo.getLayoutParams();
                    // Centres a button-height view inside the figure height. Example: figure 100
                    // px and button 60 px add 20 px below the row edge.
                    params3.topMargin = (int) (viewSize + viewMargin
                            + (figureHeight - buttonHeight) / 2.0f - offset);
                    sideLogo.setLayoutParams(params3);

                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) readyBtn.getLayoutParams();
                    params4.topMargin = (int) (viewSize + viewMargin
                            + (figureHeight - buttonHeight) / 2.0f - offset);
                    readyBtn.setLayoutParams(params4);

                    // Visibility follows the ready-button setting every time this runs, so turning
                    // the setting off hides all three views together.
                    if (!AppSettings.isReadyButtonEnabled(v.getContext())) {
                        readyBtn.setVisibility(View.GONE);
                        sideImage.setVisibility(View.GONE);
                        sideLogo.setVisibility(View.GONE);
                    } else {
                        readyBtn.setVisibility(View.VISIBLE);
                        sideImage.setVisibility(View.VISIBLE);
                        sideLogo.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    androidx.recyclerview.widget.DefaultItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator() {};

    private void openMenu(){
        ((MainActivity)getActivity()).openMenu();
    }

    /**
     * Reads the current, lowest and highest altitude from the activity and passes them to the
     * altitude card. While tracking, if both extremes are still 0 and a positive current altitude
     * exists, that altitude is used for both extremes. Example: 1520, 0, 0 becomes 1520, 1520,
     * 1520. When not tracking, the zeros are passed on unchanged.
     */
    private void updateDistances(){
        MainActivity act = ((MainActivity) getActivity());
        if(act == null || !act.isDataAvailable()){
            return;
        }
        double currentAltitude = act.getCurrentAltitude();
        double lowestAltitude = act.getLowestAltitude();
        double highestAltitude = act.getHighestAltitude();
        // While tracking, unset extremes start at the current altitude
        if(act.isTracking() && lowestAltitude == 0 && highestAltitude == 0 && currentAltitude > 0){
            lowestAltitude = currentAltitude;
            highestAltitude = currentAltitude;
        }
        updateDistanceValues(currentAltitude, lowestAltitude, highestAltitude);
    }

    /**
     * The power-saver dialog appears only when nothing is running (no tracking, no recording, no
     * countdown) and DeviceSettings asks for it. Its dismissal then toggles recording. In every
     * other case the toggle happens at once, which also cancels a running countdown.
     */
    private void onReadyBtnClick(){
        MainActivity activity = (MainActivity) getActivity();
        if (!activity.isTracking() && !activity.isRecording() && !activity.isCountdownRunning()
                && DeviceSettings.shouldShowPowerSaverDialog(getContext())) {
            showPowerSaverDialog();
        }else{
            toggleRecording();
        }
    }

    /**
     * Passes the first three ints of getAltitudeAccuracies by position: [0] as heading, [1] as
     * slope and [2] as altitude. updateAscentValues stores them on the altitude card.
     */
    private void updateHeading(){
        MainActivity act = ((MainActivity) getActivity());
        if(act == null || !act.isDataAvailable()){
            return;
        }
        int[] heading = act.getAltitudeAccuracies();
        updateAscentValues(heading[0], heading[1], heading[2]);
    }

    /**
     * Writes the activity's total distance into the distance card's X value. There is no null
     * check, so callers such as refreshAllValues run it only while the fragment is attached.
     */
    private void updateSpeed(){
        updateSpeedValue(((MainActivity) getActivity()).getTotalDistance());
    }

    /**
     * Does nothing unless a countdown runs. refreshAllValues calls it after updatePhotoButton, so
     * the countdown digit replaces the drawable that method set.
     */
    private void refreshCountdown(){
        MainActivity act = ((MainActivity) getActivity());
        if(act.isCountdownRunning()) {
            updateCountdown(act.getCountdownValue());
        }
    }

    /**
     * Colours one text view from the theme index and the undo_text_colors resource flag, which can
     * vary by device configuration. With the flag set, index 1 picks normalText yellow or violet,
     * index 2 picks text_color_yellow or white_2, and any other index picks blue or appYellow.
     * Without it, DARK and BLACK pick text_color_yellow or white_2 and all other themes pick
     * text_color_blue or appYellow. mainColor selects the first colour of each pair. A null view
     * is ignored.
     */
    private void updateTextColors(boolean mainColor, TextView tv){
        if(tv == null){
            return;
        }
        ThemeMode theme = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(
                tv.getContext()).getInt("theme", 0));
        if(getResources().getBoolean(R.bool.undo_text_colors)){
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0) == 1) {

                tv.setTextColor(ContextCompat.getColor(getContext(),
                        mainColor ? R.color.normalText_yellow : R.color.normalText_violet));

            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0) == 2) {

                tv.setTextColor(ContextCompat.getColor(getContext(),
                        mainColor ? R.color.text_color_yellow : R.color.white_2));

            }else {

                tv.setTextColor(ContextCompat.getColor(getContext(),
                        mainColor ? R.color.text_color_blue : R.color.appYellow));

            }
        }else {

            if (mainColor) {
                tv.setTextColor(
                            ContextCompat.getColor(getContext(), theme.equals(
                                    ThemeMode.DARK) || theme.equals(ThemeMode.BLACK) ?
                                    R.color.text_color_yellow : R.color.text_color_blue));
            } else {
                tv.setTextColor(
                            ContextCompat.getColor(getContext(), theme.equals(
                                    ThemeMode.DARK) || theme.equals(ThemeMode.BLACK) ?
                                    R.color.white_2 : R.color.appYellow));
            }
        }
    }

    /**
     * Writes the activity's fast-ride speed as the max speed of the FAST_RIDE card.
     */
    private void updateAscent(){
        updateAverageSpeed(((MainActivity) getActivity()).getFastRideSpeed());
    }

    /**
     * getFastRideStats gives [0] average speed and [1] current speed. A null result writes zeros,
     * so the card resets instead of keeping stale numbers.
     */
    private void updateSlope(){
        float[] vals = ((MainActivity) getActivity()).getFastRideStats();
        if(vals != null){
            updateGradientValues(vals[0], vals[1]);
        }else{
            updateGradientValues(0f, 0f);
        }
    }

    /**
     * Writes the fast-ride duration as the FAST_RIDE card's timestamp.
     */
    private void updateTime(){
        updateElapsed(((MainActivity) getActivity()).getFastRideDuration());
    }

    /**
     * Skips a null location and a latitude of exactly 0.0 or the -9999 marker. Only loc[0] is
     * checked, and anything else is formatted by updateCoordinateText.
     */
    private void updateLocation(){
        double[] loc = ((MainActivity) getActivity()).getLastLocation();
        if(loc != null &&
                loc[0] != 0.0 && loc[0] != -9999.0){
            updateCoordinateText(loc[0], loc[1]);
        }
    }

    /**
     * Walks a view tree and recolours it. A TextView (Buttons included) gets the text colour
     * unless it is slope_label or one of digit1 to digit3, which updateTextColors and
     * updateSlopeValues colour. A ViewGroup is recursed into, and a CardView also gets the
     * background colour. Because the recursion skips ImageView children, the ImageView branch only
     * fires when the root passed in is itself an ImageView. Other view types are left as they are.
     */
    private void tintViews(View view, final int backgroundColor, final int textColor) {

        if (view != null) {
            if (view instanceof ImageView
                    && view.getId() != R.id.slope_icon) {
                ((ImageView) view).setColorFilter(textColor);
            } else if (view instanceof TextView
                    && view.getId() != R.id.slope_label
                    && view.getId() != R.id.digit2
                    && view.getId() != R.id.digit3
                    && view.getId() != R.id.digit1) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    if (!(vg.getChildAt(i) instanceof ImageView)) {
                        tintViews(vg.getChildAt(i), backgroundColor, textColor);
                    }
                }

                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(backgroundColor);
                }
            }
        }
    }

    /**
     * Forwards the activity's current GPS state; the null check keeps this quiet while the
     * fragment has no activity.
     */
    private void updateGpsStatus() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            updateGpsStatusChanged(activity
                    .getGpsStatus());
        }
    }

    /**
     * Mirrors the activity's recording state on the ready button and the FAST_RIDE card. While
     * recording, the text is cleared and ic_ready_btn is shown, and any colour filter applyTheme
     * set is left in place. Otherwise the green drawable returns with its filter cleared. Either
     * way, the card's running flag is set to match and the card is rebound.
     */
    private void updatePhotoButton(){
        if(((MainActivity)getActivity()).isRecording()){
            readyBtn.setText("");
            readyBtn.setBackgroundResource(R.drawable.ic_ready_btn);
            List list = this.items;
            if (list != null) {
                for (Object item : list) {
                    if (item instanceof SpeedSensorData) {
                        SpeedSensorData speedItem = (SpeedSensorData) item;
                        speedItem.setRunning(true);
                        this.adapter.setItems(this.items);
                        notifyCardChanged(((SensorRecord) item).getSensorType());
                    }
                }
            }
        }else{
            readyBtn.setBackgroundResource(R.drawable.readybutton_green);
            readyBtn.getBackground().clearColorFilter();
            List list = this.items;
            if (list != null) {
                for (Object item : list) {
                    if (item instanceof SpeedSensorData) {
                        SpeedSensorData speedItem = (SpeedSensorData) item;
                        speedItem.setRunning(false);
                        this.adapter.setItems(this.items);
                        notifyCardChanged(((SensorRecord) item).getSensorType());
                    }
                }
            }
        }
    }

    /**
     * Rest time is whatever remains of the total after downhill and uphill time. Example: total
     * 3600000, downhill 1200000 and uphill 1500000 give 900000, in the activity's time unit.
     */
    private void updateSummary(){
        MainActivity activity = (MainActivity) getActivity();
        double downhillDistance = activity.getDownhillDistance();
        double uphillDistance = activity.getUphillDistance();
        long downhillTime = activity.getDownhillTime();
        long uphillTime = activity.getUphillTime();
        long restTime = activity.getTotalTime() - downhillTime - uphillTime;
        updateDistanceAndTime(downhillDistance, uphillDistance, downhillTime, uphillTime, restTime);
    }

    /**
     * slope_units 0 shows a degree sign and any other value the percent symbol from UnitFormatter.
     * The slope values are then pushed again so the digits match the unit; a null array becomes
     * three zeros. It returns at once when the fragment has no activity.
     */
    private void updateUnits(){
        if(getActivity() == null){
            return;
        }
        if(slopeUnit != null) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).
                    getInt("slope_units", 0) == 0) {
                slopeUnit.setText("°");
            } else {
                slopeUnit.setText(UnitFormatter.percentSymbol());
            }
        }
        int[] data = ((MainActivity) getActivity()).getSlopeValues();
        if (data != null) {
            updateSlopeValues(data[0], data[1], data[2]);
        } else {
            updateSlopeValues(0, 0, 0);
        }
    }

    /**
     * Passes the three floats of getSpeedValues by position to the orientation card's pitch, roll
     * and yaw. Null becomes zeros.
     */
    private void updateGradient(){
        float[] tempDay = ((MainActivity) getActivity()).getSpeedValues();
        if(tempDay != null){
            updateTemperatureValues(tempDay[0], tempDay[1], tempDay[2]);
        }else{
            updateTemperatureValues(0, 0, 0);
        }
    }

    /**
     * Sends the total time to the time card. updateTimeValues also derives the pause time from it.
     */
    private void updateSpeedAverage(){
        updateTimeValues(((MainActivity) getActivity()).getTotalTime());
    }

    /**
     * Passes the three floats of getAltitudeChanges by position to the altitude card. Unlike the
     * neighbouring helpers, a null array leaves the card untouched instead of zeroing it.
     */
    private void updateTemperature(){
        float[] pressure = ((MainActivity) getActivity()).getAltitudeChanges();
        if(pressure != null){
            updatePressureValues(pressure[0], pressure[1], pressure[2]);
        }
    }

    /**
     * ready is true only when the build is neither free-full nor has the ready button enabled.
     * True selects ready_button2 for the pager and the big spinner height for bottomCard. Example:
     * both settings off gives ready_button2 and card_spinner_height_big. bottomCard is only bound
     * in onPagerReady, hence its null check. requestLayout makes the new heights take effect.
     */
    private void updatePagerHeight() {
        if (isAdded() && getContext() != null && pager != null) {
            boolean ready = true;
            if (AppSettings.isFreeFullVersion(getContext()) || AppSettings.isReadyButtonEnabled(getContext())) {
                ready = false;
            }

            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = pagerHeight(ready);
            pager.setLayoutParams(params);

            if (bottomCard != null) {
                bottomCard.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(ready ?
                        R.dimen.card_spinner_height_big
                        : R.dimen.card_spinner_height);
            }

            pager.invalidate();
            pager.requestLayout();
        }
    }

    /**
     * Creates a unique JPEG in the photo folder of the app's external Pictures directory, the one
     * MyProfileActivity shows. It returns null if that folder cannot be created. createTempFile adds random digits, so two
     * calls in the same second still give different files.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = getString(R.string.app_name) + "_img_" + timeStamp;

        File storageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.export_folder));
        if(!storageDir.exists()){
            boolean success = storageDir.mkdirs();
            if(!success){
                return null;
            }
        }
        // createTempFile also creates the empty file on disk, so the camera app writes into a file
        // that already exists. The prefix is well over the three characters it requires.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }

    /**
     * Debounces the ready button and then toggles. A running countdown is cancelled; otherwise
     * recording stops or starts. Example: a tap at 10000 ms is accepted, one at 11200 ms is
     * ignored (1200 < 1500), and one at 11600 ms is accepted. The time is stored before the
     * activity is called, so a failing call still blocks the next 1.5 s.
     */
    private void toggleRecording(){
        // Ignore repeated taps within 1.5 s
        if(System.currentTimeMillis() - lastActionTime < 1500){
            return;
        }
        lastActionTime = System.currentTimeMillis();
        MainActivity act = (MainActivity) getActivity();
        if(!act.isCountdownRunning()){
            if(act.isRecording()) {
                act.stopRecording();
            }else{
                act.startRecording();
            }
        }else{
            act.cancelCountdown();
        }
    }

    /**
     * With land set it returns the raw number 90, not scaled by density. Otherwise 90 dp is
     * converted to pixels; at density 2.0 that gives 180.
     */
    private int dpToPixels(boolean land) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (land) {
            return 90;
        }
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, metrics));
    }

    /**
     * The result depends only on the flag: ready_button2 when it is true, ready_button otherwise,
     * both as pixel sizes.
     */
    private int pagerHeight(boolean advanced) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixels;
        float dpHeight = metrics.heightPixels / metrics.density;

        pixels = getResources().getDimensionPixelSize(
                advanced ? R.dimen.ready_button2
                        : R.dimen.ready_button);
        return pixels;
    }

    /**
     * Runs once the list has been measured. The side views are placed at twice 35% of the list
     * height. Example: 1000 px gives 350, so the side image's top margin is 700 px minus the
     * button offset. It then installs a two-column vertical staggered grid and builds items with
     * one model per card at indexes 0 to 4. An existing adapter is reused; it gets the new list on
     * the next setItems call, which the closing refreshAllValues makes. swapAdapter with true
     * recycles any views the list already shows.
     */
    private void setupCards(){
        try {
            recyclerHeight = recyclerView.getMeasuredHeight();

            int top_bottom_offset = (int) (recyclerHeight * 0.35);

            float figureHeight = getResources().getDimension(
                    R.dimen.figure_height);
            float buttonHeight = getResources().getDimension(
                    R.dimen.button_height);
            float offset = getResources().getDimension(R.dimen.button_offset);

            sideImage = (ImageView) getActivity().findViewById(R.id.side_image);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            int theme = prefs.getInt("theme", 0);
            if (theme != 0) {
                sideImage.setBackgroundResource(R.drawable.rounded_rectangle_black);
            }
            ImageView sideLogo = (ImageView) getActivity().findViewById(R.id.side_logo);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sideImage.getLayoutParams();
            params2.topMargin = (int) (top_bottom_offset * 2 - offset);
            sideImage.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) sideLogo.getLayoutParams();
            params3.topMargin = (int) (top_bottom_offset * 2
                    + (figureHeight - buttonHeight) / 2.0f - offset);
            sideLogo.setLayoutParams(params3);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) readyBtn.getLayoutParams();
            params4.topMargin = (int) (top_bottom_offset * 2
                    + (figureHeight - buttonHeight) / 2.0f - offset);
            readyBtn.setLayoutParams(params4);

            linearLayoutManager = new NonScrollableStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            linearLayoutManager.setReverseLayout(false);
            recyclerView.setLayoutManager(linearLayoutManager);

            items = new ArrayList();
            items.add(new OrientationSensorData(0, ItemType.SPEED));
            items.add(new VectorSensorData(1, ItemType.DISTANCE));
            items.add(new TimingSensorData(2, ItemType.TIME));
            items.add(new ThresholdSettings(3, ItemType.ALTITUDE));
            items.add(new SpeedSensorData(4, ItemType.FAST_RIDE));

            if (adapter == null) {
                adapter = new SummaryAdapter(getActivity(), items, recyclerHeight
                        , ((MainActivity) getActivity()), this
                        , ((MainActivity) getActivity()).getCardConfig());
            }

            recyclerView.swapAdapter(adapter, true);
            adapter.notifyDataSetChanged();
            refreshAllValues();
        }catch (Exception e2){
            e2.printStackTrace();
        }
    }

    /**
     * Above API 28 no write permission is requested, and the photo goes to the app's own external
     * files folder. On older devices a missing permission starts a request with code 103 and
     * returns false. The result of that request goes to the activity, and takePhoto stops without
     * retrying on its own.
     */
    private boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT > 28) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(
                getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else{
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            return false;
        }
    }

    /**
     * Clears the recycled view pool and detaches and reattaches the adapter, so every card view is
     * created anew instead of being rebound from recycled views. The side views are then placed
     * again from the root's measured height.
     */
    private void refreshCards(){
        if(adapter == null) {
            adapter = new SummaryAdapter(getActivity(), items, recyclerHeight
                    , ((MainActivity) getActivity()), this
                    , ((MainActivity) getActivity()).getCardConfig());
        }
        recyclerView.getRecycledViewPool().clear();

        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        if(getView() != null) {
            positionViews(getView());
        }
    }

    /**
     * Change animations are switched off so that the frequent notifyItemChanged calls rebind cards
     * without a cross-fade. The layout listener removes itself on its first call, so setupCards is
     * triggered once per listener. A list wider than tall is treated as landscape and waits 1000
     * ms. Example: 1920 x 1000 px waits, 1080 x 1700 px does not.
     */
    private void setupRecyclerView(View v){
        recyclerView = (RecyclerView) v.findViewById(
                R.id.my_ski_card_recycler_view);

        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new CardSpacingDecoration(-1, 0));

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView
                .getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            recyclerHeight = recyclerView.getMeasuredHeight();

                            // Landscape layouts are set up with a delay
                            int delay = (recyclerView.getMeasuredWidth() > recyclerHeight ? 1000 : 0);

                            if (delay == 0) {
                                setupCards();
                            } else {
                                // new Handler() uses the looper of the calling thread; layout
                                // callbacks run on the main thread, so setupCards runs there too.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        setupCards();
                                    }
                                }, delay);
                            }
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Called from onActivityCreated, once the fragment's view exists. The pager height is set
     * before its adapter is attached. Each selected page is saved under pager_page with commit,
     * which writes synchronously. Only premium and free-full builds restore page 1. The closing
     * altitude push changes nothing until setupCards has built items, and any exception it throws
     * is ignored.
     */
    private void setupViews(View v){
        header = (RelativeLayout) v.findViewById(R.id.header);

        topCard = (CardView) v.findViewById(R.id.cardView);

        titleText = (TextView) v.findViewById(R.id.title);
        titleText.setOnClickListener(this);

        statusBar = (RelativeLayout) v.findViewById(R.id.status_bar);
        statusText = (TextView) v.findViewById(R.id.status_text);
        readyBtn = (Button) v.findViewById(R.id.ready_btn);
        readyBtn.setOnClickListener(this);

        pager = (ViewPager) v.findViewById(R.id.pager);
        updatePagerHeight();

        pagerAdapter = new ContentPagerAdapter(getContext(), this,
                AppSettings.isFreeFullVersion(getContext())
                || AppSettings.isPremium(getContext()));

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                SharedPreferences.Editor editor = AppSettings
                        .getPreferences(getContext()).edit();
                editor.putInt("pager_page", arg0);
                editor.commit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        if(AppSettings.isFreeFullVersion(getContext())
                || AppSettings.isPremium(getContext())){
            if (AppSettings.getPreferences(getContext()).getInt(
                    "pager_page", 0) == 1) {
                try {
                    // Jumps to the second page without animation. The try keeps a failing restore
                    // from aborting the rest of the setup.
                    pager.setCurrentItem(1, false);
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
        try {


            MainActivity act = (MainActivity) getActivity();
            if (act != null && act.isDataAvailable()) {
                float[] data = act.getAltitudeSummary();
                updateDistanceValues(data[0], data[1], data[2]);
            }
        }catch (Exception e2){

        }
    }

    /**
     * Advances the theme index cyclically: (index + 1) modulo ThemeMode.count(). Example: with
     * four themes, index 3 becomes 0. The new index is committed before the activity applies it,
     * so anything reading the preference during that call already sees it.
     */
    private void switchTheme(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        int pref = prefs.getInt("theme", 0);
        pref++;
        pref %= ThemeMode.count();
        editor.putInt("theme", pref);
        editor.commit();

        ((MainActivity) getActivity()).applyTheme(ThemeMode.fromIndex(pref));
    }

    /**
     * Returns true only when the system location mode is not off and the fine-location permission
     * is granted. A null context gives false, and a missing setting keeps the OFF default, which
     * also gives false.
     */
    public static boolean isLocationEnabled(Context context)
    {
        if (context == null)
            return false;

        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        boolean locationModeEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        boolean locationServicesEnabled =
                (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);

        if(locationModeEnabled && locationServicesEnabled){
            return true;
        }

        return false;
    }

    /**
     * refreshCards touches views, so it is moved onto the UI thread; scheduleCardRefresh calls
     * this from its delayed handler.
     */
    private void refreshCardsOnUi(){
        getActivity().runOnUiThread(() -> refreshCards());
    }

    /**
     * Sends the cached coordinates and altitude to the dialog together with the three ints from
     * updateAscentValues. Cached values at or below -9999 are sent as 0.
     */
    private void updateCompass(int f, int s, int t){
        compassDialog.updateBarometer(lastLatitude > -9999.0 ? (float)lastLatitude : 0, f);
        compassDialog.updateSpeed(lastLongitude > -9999.0 ? (float)lastLongitude : 0, s);
        compassDialog.updateAltitude(lastAltitude > -9999.0 ? (float)lastAltitude : 0, t);
    }

    /**
     * msg.what carries a card position. Positions outside the adapter's current range, or arriving
     * while there is no adapter, are dropped instead of reaching notifyItemChanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null && msg.what >= 0 && msg.what < adapter.getItemCount()) {
                adapter.notifyItemChanged(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Queues a rebind of one card after 500 ms. The message is removed again at once when the list
     * exists and the fragment is attached, so it survives only when that check fails. The full
     * notifyDataSetChanged always runs immediately, and it requires adapter to be set. The index
     * passed in is the card's getSensorType value.
     */
    private void notifyCardChanged(int index) {
        handler.sendEmptyMessageDelayed(index, 500);
        if(recyclerView != null && isAdded()){
            handler.removeMessages(index);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the ad only for non-premium users and at most once per 10 s. The time is stored
     * before the call, so a failed refresh still waits out the interval. The catch also absorbs
     * the case where adManager was never created because onPagerReady took the premium path.
     */
    public void requestAdIfDue(){
        if(!AppSettings.isPremium(getContext())
                && (System.currentTimeMillis() - lastAdTime) > 10000) {
            lastAdTime = System.currentTimeMillis();

            try {
                adManager.refreshAd();
            }catch (Exception e2){
            }
        }
    }

    /**
     * Acts only when the current pager adapter was built as non-premium. The old pages are removed
     * and a new adapter is built from the current flags.
     */
    public void onPremiumBought() {
        if(pagerAdapter != null
                && !pagerAdapter.isPremium()) {
            Log.d("SkiTracker", "premiumBought");
            pager.removeAllViews();
            pagerAdapter = new ContentPagerAdapter(getContext(), this,
                    AppSettings.isFreeFullVersion(getContext())
                            || AppSettings.isPremium(getContext()));
            pager.setAdapter(pagerAdapter);
        }
    }

    public void notifyPagerChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Waits 100 ms on the calling thread's looper, so the caller's thread needs one, and then hops
     * to the UI thread for refreshCards.
     */
    public void scheduleCardRefresh() {
        new Handler().postDelayed(() -> refreshCardsOnUi(), 100);
    }

    /**
     * Hands the value to the adapter's setStartTime; adapter must already exist.
     */
    public void setElapsedTime(long elapsed) {
        adapter.setStartTime(elapsed);
    }

    public void checkAttached() {
        if (!isAdded()) {
            return;
        }
    }

    /**
     * Ignored when the fragment is detached. Each theme sets its colours, then the ready button's
     * background is tinted with colour -1, which is opaque white, in SRC_IN mode. NORMAL clears
     * the filter first and then applies the same white tint. The adapter then reloads its theme
     * and refreshAllValues colours the slope digits and card values again.
     */
    public void applyTheme(ThemeMode theme){
        if(!isAdded()){
            return;
        }
        switch (theme){
            case GOLD:
                applyGoldTheme();

                readyBtn.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                break;
            case DARK:
                applyDarkTheme();

                readyBtn.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                break;
            case NORMAL:
            {
                Log.d("SkiTrackerTrack", "Setting normal theme");
                readyBtn.getBackground().clearColorFilter();

                header.setBackgroundColor(getResources().getColor(R.color.appBlue));
                if(themeButton != null) {
                    themeButton.setBackgroundResource(R.drawable.ski_card_divider);
                }

                int cardBackgroundColor = ContextCompat.getColor(getContext(), R.color.cardBackground);
                int textColor = ContextCompat.getColor(getContext(), R.color.text_color_blue);
                topCard.setCardBackgroundColor(cardBackgroundColor);
                if (backgroundView != null) {
                    backgroundView.setBackgroundColor(
                            ContextCompat.getColor(getContext(),
                                    R.color.appBlue));
                }
                tintViews(pager, cardBackgroundColor, textColor);

                // Menubar
                shareButton.setColorFilter(textColor);
                menuButton.setColorFilter(textColor);

                // Title bar
                titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_blue));

                if (sideImage != null) {
                    sideImage.setBackgroundResource(R.drawable.rounded_rectangle);
                }

                readyBtn.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            }
                break;
            case BLACK:
                applyBlackTheme();

                readyBtn.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                break;
            default:
                break;

        }
        if(adapter != null){
            adapter.reloadTheme();
        }
        refreshAllValues();
    }

    /**
     * The settings dialog's callback resets the ready button to its idle look and stops the
     * FAST_RIDE card.
     */
    public void onSettingsChanged(){
        hideStartButton();
    }

    /**
     * Refreshes the title and subtitle from the activity's current label.
     */
    public void updateCoordinates(){
        updateHeader(((MainActivity)getActivity()).getActivityLabel());
    }

    /**
     * The bar is shown when show is set and either tracking is on or the state is WEAK_SIGNAL,
     * DISABLED or PAUSED, so CONNECTING appears only while tracking. PAUSED returns before
     * anything changes. A bar that is already in just stays visible. Otherwise the first show only
     * makes it visible, and later shows slide it down, snapping a running slide first. A hide
     * request for a bar that is already out does nothing.
     */
    public void updateStatusBar(final boolean show, GpsStatus state){
        MainActivity act = (MainActivity) getActivity();
        if(act == null || !isAdded()){
            return;
        }
        boolean summary = act.isTracking();
        if(show && (summary || state == GpsStatus.WEAK_SIGNAL
                || state == GpsStatus.DISABLED || state == GpsStatus.PAUSED)) {
            switch (state){
                case CONNECTING:
                    statusBar.setBackgroundColor(getResources().getColor(R.color.muted_yellow));
                    statusText.setText(getString(R.string.gps_connecting_to_satellite));
                    break;
                case GOOD_SIGNAL:
                    break;
                case WEAK_SIGNAL:
                    statusBar.setBackgroundColor(getResources().getColor(R.color.muted_yellow));
                    statusText.setText(getString(R.string.weak_gps_signal));
                    break;
                case PAUSED:
                    return;
                case DISABLED:
                    statusBar.setBackgroundColor(getResources().getColor(R.color.muted_red));
                    statusText.setText(getString(R.string.gps_is_disabled));
                    break;
            }

            if (statusVisible){
                statusBar.setVisibility(View.VISIBLE);
                return;
            }

            Log.d("SkiTrackerStatus", "Should show status bar, not yet visible");
            statusVisible = true;

            statusBar.setVisibility(View.VISIBLE);
            if(!statusShownOnce){
                statusShownOnce = true;
            }else if (statusAnimating){
                if(statusBar.animate() != null) {
                    statusBar.animate().cancel();

                    Log.d("SkiTrackerStatus", "Should stop animation");
                    statusBar.animate().setDuration(0).translationY(statusYTranslation)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(final Animator animation) {
                                    statusAnimating = true;
                                    Log.d("SkiTrackerStatus", "onAnimationStart");

                                }

                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    statusAnimating = false;
                                    Log.d("SkiTrackerStatus", "onAnimationEnd");

                                    animateStatusBar(false);
                                }

                                @Override
                                public void onAnimationCancel(final Animator animation) {
                                    Log.d("SkiTrackerStatus", "onAnimationCancel");

                                }

                                @Override
                                public void onAnimationRepeat(final Animator animation) {

                                }
                            });
                }else{
                    animateStatusBar(false);
                }
            }else{
                animateStatusBar(false);
            }
        }else if (statusVisible){
            // GOOD_SIGNAL does not hide at once. The bar turns green with a connected message, and
            // 3000 ms later updateStatusBar(false, PAUSED) takes the else branch below and slides
            // it up.
            if(state == GpsStatus.GOOD_SIGNAL) {
                statusBar.setBackgroundColor(getResources().getColor(R.color.muted_green));
                statusText.setText(getString(R.string.gps_connected_to_satellite));

                statusTimer = new Timer();

                // The TimerTask runs on the timer's own thread. It checks isAdded and posts to the
                // UI thread before touching any view.
                statusTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateStatusBar(false, GpsStatus.PAUSED);
                                }
                            });
                        }
                    }
                }, 3000);
            }else {
                Log.d("SkiTrackerStatus", "Should show status bar, not yet visible");
                statusVisible = false;

                // Same snap-then-slide sequence as the show path, but the slide goes up.
                if (statusAnimating){
                    if(statusBar.animate() != null) {
                        statusBar.animate().cancel();

                        Log.d("SkiTrackerStatus", "Should stop animation");
                        statusBar.animate().setDuration(0).translationY(statusYTranslation)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(final Animator animation) {
                                        statusAnimating = true;
                                        Log.d("SkiTrackerStatus", "onAnimationStart");
                                    }

                                    @Override
                                    public void onAnimationEnd(final Animator animation) {
                                        statusAnimating = false;
                                        Log.d("SkiTrackerStatus", "onAnimationEnd");

                                        animateStatusBar(true);
                                    }

                                    @Override
                                    public void onAnimationCancel(final Animator animation) {
                                        Log.d("SkiTrackerStatus", "onAnimationCancel");

                                    }

                                    @Override
                                    public void onAnimationRepeat(final Animator animation) {

                                    }
                                });
                    }else{
                        animateStatusBar(true);
                    }
                }else{
                    animateStatusBar(true);
                }
            }
        }
    }

    /**
     * Checks storage permission, then logs an analytics event whose id is TAKE_PHOTO_CLICK, with
     * _PREMIUM appended for premium pagers. It then starts the camera only if some app can handle
     * the capture intent and a target file was created. The absolute file path is saved under
     * photo_uri first, because the result for request 105 goes to the activity rather than to this
     * fragment. Every failure path shows the camera_err toast.
     */
    public void takePhoto(){
        boolean hasPerm = checkStoragePermission();
        if(!hasPerm){
            return;
        }
        Log.d("SkiTrackerPhoto", "Should take photo");
        String id = "TAKE_PHOTO_CLICK";

        if (pagerAdapter.isPremium()) {
            id += "_PREMIUM";
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, id);
        params.putLong(FirebaseAnalytics.Param.VALUE, 1L);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.logEvent(id, params);

        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the
        // intent
        try {
            if (takePictureIntent.resolveActivity(getContext()
                    .getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    String exStr = ex.getMessage();
                    ex.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Continue only if the File was successfully
                // created
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(getContext(),
                                "com.dranotia.skitracker.imageprovider",
                                photoFile);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("photo_uri", photoFile.getAbsolutePath());
                        edit.commit();

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                imageUri);
                        takePictureIntent
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        Uri fileUri = Uri.fromFile(photoFile);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("photo_uri", photoFile.getAbsolutePath());
                        edit.commit();

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                fileUri);
                        takePictureIntent
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    getActivity().startActivityForResult(
                            takePictureIntent,
                            105);

                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.camera_err), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.camera_err), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    getString(R.string.camera_err), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables or disables every card except FAST_RIDE, then colours the slope digits and unit;
     * refreshAllValues passes the tracking state. This overload tests the raw theme index. With
     * undo_text_colors: 1 gives normalText yellow or violet, 2 gives text_color_yellow or white_2,
     * 0 gives blue or appYellow, and higher indexes give normalText yellow or violet. Without it:
     * 0 gives blue or appYellow and any other index gives text_color_yellow or white_2. textColor
     * holds a resource id that ContextCompat resolves.
     */
    public void updateTextColors(boolean main) {
        if(!isAdded()){
            return;
        }
        int textColor;
        if(items != null) {
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                Object next = i.next();
                if (next instanceof OrientationSensorData) {
                    SensorRecord item = (SensorRecord)next;

                    item.setEnabled(main);
                    adapter.setItems(items);
                    notifyCardChanged(item.getSensorType());
                }else
                if (next instanceof VectorSensorData) {
                    SensorRecord item = (SensorRecord)next;

                    item.setEnabled(main);
                    adapter.setItems(items);
                    notifyCardChanged(item.getSensorType());
                }else if (next instanceof TimingSensorData) {
                    SensorRecord item = (SensorRecord)next;

                    item.setEnabled(main);
                    adapter.setItems(items);
                    notifyCardChanged(item.getSensorType());
                }else if (next instanceof ThresholdSettings) {
                    SensorRecord item = (SensorRecord)next;

                    item.setEnabled(main);
                    adapter.setItems(items);
                    notifyCardChanged(item.getSensorType());
                }
            }

            int theme_pref = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
            if(getResources().getBoolean(R.bool.undo_text_colors)){
                if (theme_pref == 1) {
                    textColor = main ? R.color.normalText_yellow : R.color.normalText_violet;
                } else if (theme_pref == 2) {
                    textColor = main ? R.color.text_color_yellow : R.color.white_2;
                }else {
                    textColor = main ? (theme_pref == 0 ? R.color.text_color_blue : R.color.normalText_yellow)
                            : (theme_pref == 0 ? R.color.appYellow : R.color.normalText_violet);
                }

            }else {
                textColor = main ? (theme_pref == 0 ? R.color.text_color_blue : R.color.text_color_yellow) : (theme_pref == 0 ? R.color.appYellow : R.color.white_2);
            }

            if(maxSlopeText != null && minSlopeText != null && averageSlopeText != null) {
                maxSlopeText.setTextColor(
                        ContextCompat.getColor(getContext(), textColor));
                minSlopeText.setTextColor(
                        ContextCompat.getColor(getContext(), textColor));
                averageSlopeText.setTextColor(
                        ContextCompat.getColor(getContext(), textColor));
                slopeUnit.setTextColor(
                        ContextCompat.getColor(getContext(), textColor));
            }
        }
    }

    /**
     * Shows the label the activity chose. A LOCATION_NAME label with an empty name falls back to
     * the last saved address in italics. Each case sets the typeface along with the text, so
     * italics do not linger. The subtitle changes only for a non-empty custom name, so an empty
     * one keeps the previous subtitle.
     */
    public void updateHeader(ActivityLabel data) {
        if(!isAdded()){
            return;
        }
        if (data != null) {
            switch (data.getLabelType()) {
                case DATE_AND_TIME:
                    titleText.setTypeface(null, Typeface.NORMAL);
                    titleText.setText(data.getDateAndTime());
                    break;
                case MY_NAME:
                    titleText.setTypeface(null, Typeface.NORMAL);
                    titleText.setText(data.getMyName());
                    break;
                case LOCATION_NAME:
                    titleText.setText(data.getLocationName());
                    if (titleText.getText().toString().isEmpty()) {
                        titleText.setTypeface(null, Typeface.ITALIC);
                        titleText.setText(AppSettings.getLastAddress(getContext()));
                    } else {
                        titleText.setTypeface(null, Typeface.NORMAL);
                    }
                    break;
                default:
                    break;
            }

            String data2 = data.getCustomName();
            if (subtitle != null && data2 != null && !data2.isEmpty()) {
                subtitle.setText(data2);
            }
        }
    }

    /**
     * subtitle is bound only on the premium and free-full path of onPagerReady; elsewhere this
     * does nothing.
     */
    public void setSubtitle(String subtitle){
        if(this.subtitle != null){
            this.subtitle.setText(subtitle);
        }
    }

    /**
     * -9999 marks a missing altitude. The current value keeps the marker so the card can show it
     * as absent, while a missing lowest or highest value becomes 0. Example: (-9999, 1200, 1800)
     * stores -9999, 1200 and 1800; (1500, -9999, -9999) stores 1500, 0 and 0.
     */
    public void updateDistanceValues(double currentAltitude, double lowestAltitude, double highestAltitude) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof ThresholdSettings) {
                    ThresholdSettings pressureItem = (ThresholdSettings) item;

                    float current = currentAltitude == -9999.0 ? -9999.0f : (float) currentAltitude;
                    pressureItem.setThreshold(current);

                    float lowest = lowestAltitude == -9999.0 ? 0.0f : (float) lowestAltitude;
                    pressureItem.setLowerBound(lowest);

                    float highest = highestAltitude == -9999.0 ? 0.0f : (float) highestAltitude;
                    pressureItem.setUpperBound(highest);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * The values are cached before the attachment check, so updateCompass can send them later even
     * if they arrive while the fragment is detached. Dialog calls are posted to the UI thread, so
     * callers may be on any thread. Values at or below -9999 are skipped. The altitude's second
     * argument is 2 when the latitude is valid and 4 otherwise.
     */
    public void updateCompassData(final double latitude, final double longitude, final double altitude) {
        lastLatitude = latitude;
        lastLongitude = longitude;
        lastAltitude = altitude;

        if(!isAdded() || getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(compassDialog != null){
                    if(latitude > -9999.0){
                        compassDialog.updateBarometer((float)latitude, 2);
                    }
                    if(longitude > -9999.0){
                        compassDialog.updateSpeed((float)longitude, 2);
                    }
                    if(altitude > -9999.0) {
                        compassDialog.updateAltitude((float)altitude, latitude > -9999.0 ? 2 : 4);
                    }
                }
            }
        });
    }

    /**
     * Stores the three ints on the altitude card: altitude as sample rate, heading as window size
     * and slope as step size. When the dialog exists, the same ints and the cached coordinates are
     * posted to it on the main thread.
     */
    public void updateAscentValues(int heading, int slope, int altitude) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            if(getActivity() == null){
                return;
            }
            for (Object item : items) {
                if (item instanceof ThresholdSettings) {
                    ThresholdSettings rotationItem = (ThresholdSettings) item;

                    rotationItem.setSampleRate(altitude);
                    rotationItem.setWindowSize(heading);
                    rotationItem.setStepSize(slope);

                    adapter.setItems(items);
                    if(compassDialog != null){
                        mainHandler.post(() -> updateCompass(heading, slope, altitude));
                    }
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * Writes the value into the distance card's X.
     */
    public void updateSpeedValue(float kilometers) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof VectorSensorData) {
                    VectorSensorData difference = (VectorSensorData) item;
                    difference.setX(kilometers);
                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * Negative values are ignored. The background is cleared (colour 0 is transparent) so the
     * number shows alone, for example 3 gives "3". String.format uses the default locale, so the
     * digits follow its numbering system.
     */
    public void updateCountdown(int countdown){
        if(countdown >= 0 && readyBtn != null) {
            readyBtn.setBackgroundColor(0);
            readyBtn.setText(String.format("%d", countdown));
        }
    }

    /**
     * fullReset is not used. The broadcast is limited to this app's own package by setPackage and
     * carries the resetloc action.
     */
    @Override
    public void onDistanceToggled(boolean fullReset) {
        if(getActivity() == null){
            return;
        }
        getActivity().sendBroadcast(new Intent("com.dranotia.skitracker.resetloc").setPackage(getActivity().getPackageName()));
    }

    /**
     * Writes the value as the FAST_RIDE card's max speed.
     */
    public void updateAverageSpeed(float gradient) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof SpeedSensorData) {
                    SpeedSensorData altitudeItem = (SpeedSensorData) item;
                    altitudeItem.setMaxSpeed(gradient);
                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * Sends the same resetloc broadcast as onDistanceToggled, limited to this app's package.
     */
    @Override
    public void onSpeedToggled(boolean fullReset) {
        if(getActivity() == null){
            return;
        }
        getActivity().sendBroadcast(new Intent("com.dranotia.skitracker.resetloc").setPackage(getActivity().getPackageName()));
    }

    /**
     * Order matters. updateTextColors enables or disables the cards before updateUnits reaches
     * updateSlopeValues, which reads the time card's enabled flag. updatePhotoButton runs before
     * refreshCountdown, so a countdown digit wins over the drawable. A paused activity first
     * forces the PAUSED state onto the status bar. The hosting activity must be a MainActivity.
     */
    public void refreshAllValues(){
        if(!isAdded()){
            return;
        }
        if(((MainActivity)getActivity()).isPaused()){
            updateStatusBar(true, GpsStatus.PAUSED);
        }
        updateTextColors(((MainActivity)getActivity()).isTracking());
        updateCoordinates();
        updateGradient();
        updateSpeedAverage();
        updateSpeed();
        updateDistances();
        updateHeading();
        updateSummary();
        updateUnits();
        updateTemperature();
        updateLocation();
        updateTime();
        updateAscent();
        updateSlope();
        updatePhotoButton();
        refreshCountdown();
        updateGpsStatus();
    }

    /**
     * Stores the average speed and the current speed on the FAST_RIDE card.
     */
    public void updateGradientValues(float value, float speed) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof SpeedSensorData) {
                    SpeedSensorData accelerationItem = (SpeedSensorData) item;

                    accelerationItem.setAverageSpeed(value);
                    accelerationItem.setCurrentSpeed(speed);
                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * fullReset is not used; this sends the resetgps action.
     */
    @Override
    public void onBarometerToggled(boolean fullReset) {
        if(getActivity() == null){
            return;
        }
        getActivity().sendBroadcast(new Intent("com.dranotia.skitracker.resetgps").setPackage(getActivity().getPackageName()));
    }

    /**
     * Writes the value as the FAST_RIDE card's timestamp.
     */
    public void updateElapsed(long avgSpeed) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof SpeedSensorData) {
                    SpeedSensorData maxAccelerationItem = (SpeedSensorData) item;
                    maxAccelerationItem.setTimestamp(avgSpeed);
                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * fullReset is not used; this sends the resetbaro action.
     */
    @Override
    public void onGpsToggled(boolean fullReset) {
        if(getActivity() == null){
            return;
        }
        getActivity().sendBroadcast(new Intent("com.dranotia.skitracker.resetbaro").setPackage(getActivity().getPackageName()));
    }

    /**
     * Two marker cases are handled before formatting. Exactly -9999 for both means location is
     * off: the coordinates message shows and the text views are gone. Any other pair below -1000
     * means the position is unknown. Then the activity's last location is tried first, and if it
     * is unusable the text views turn INVISIBLE, keeping their space.
     */
    public void updateCoordinateText(double lat, double lon){
        if(!isAdded()){
            return;
        }
        if(latitudeText == null || longitudeText == null){
            return;
        }
        if(coordinates != null) {
            if (lat < -1000 && lon < -1000) {
                double[] location = ((MainActivity) getActivity()).getLastLocation();
                if (location != null && location[0] > -1000
                        && location[0] != 0) {
                    lon = location[1];
                    lat = location[0];
                }
            }
            // -9999 marks disabled location, other values below -1000 an unknown position
            if (Math.round(lat) == -9999 &&
                    Math.round(lon) == -9999) {
                latitudeText.setVisibility(View.GONE);
                longitudeText.setVisibility(View.GONE);
                coordinates.setVisibility(View.VISIBLE);
                return;
            } else if (lat < -1000
                    && lon < -1000) {
                coordinates.setVisibility(View.GONE);
                latitudeText.setVisibility(View.INVISIBLE);
                longitudeText.setVisibility(View.INVISIBLE);
                return;
            } else {
                coordinates.setVisibility(View.GONE);
                latitudeText.setVisibility(View.VISIBLE);
                longitudeText.setVisibility(View.VISIBLE);
            }
        }

            // FORMAT_SECONDS yields degrees:minutes:seconds. The two colons become degree and
            // minute marks, and the fractional seconds are cut at ',' or '.' depending on the
            // locale. Example: 46.5 becomes "46:30:0", which has no separator, so substring(0, -1)
            // throws and the catch keeps "46°30'0", giving 46°30'0"N. Longitude -7.25 likewise
            // gives 7°15'0"W.
            String lats = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS), lons = Location
                    .convert(Math.abs(lon), Location.FORMAT_SECONDS);
            lats = lats.replaceFirst(":", "°");
            lats = lats.replaceFirst(":", "'");
            try {
                if (lats.contains(",")) {
                    lats = lats.substring(0, lats.indexOf(','));
                } else {
                    lats = lats.substring(0, lats.indexOf('.'));
                }
            } catch (Exception exp) {
            }
            lons = lons.replaceFirst(":", "°");
            lons = lons.replaceFirst(":", "'");
            try {
                if (lons.contains(",")) {
                    lons = lons.substring(0, lons.indexOf(','));
                } else {
                    lons = lons.substring(0, lons.indexOf('.'));
                }
            } catch (Exception exp) {

            }
            lats += "\"";
            lons += "\"";
            lats += (lat >= 0) ? "N" : "S";
            lons += (lon >= 0) ? "E" : "W";

            latitudeText.setText(lats);
            longitudeText.setText(lons);

    }

    /**
     * Runs once the pager's pages are laid out. Builds that are neither free-full nor premium show
     * a 90 dp ad box, create the ad controller, load ads and show the info layout; the inner
     * checks repeat the outer condition, so they always pass there. The other builds bind the
     * slope digits and subtitle and mark the pager adapter premium. After that, shared views are
     * bound before applyTheme, which dereferences them. The recycler set up here builds its cards
     * on its first layout.
     */
    @Override
    public void onPagerReady() {
        Log.d("SkiTracker", "onSkiPagerLayoutFinished");

        if(!AppSettings.isFreeFullVersion(getContext()) && !AppSettings.isPremium(getContext())) {
            RelativeLayout infoLayout = (RelativeLayout) getView().findViewById(R.id.info_layout);

            bottomCard = (CardView) pager.findViewById(R.id.cardView_chart5);
            viewBottom = getView().findViewById(R.id.view_bottom);

            RelativeLayout view3 = (RelativeLayout) getView().findViewById(R.id.ad_box);

            view3.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams2 = view3.getLayoutParams();

            layoutParams2.height = dpToPixels(false);
            adManager = new ActivityConfirmDialogs(getActivity());
            if (!AppSettings.isPremium(getContext())) {
                if (!AppSettings.isFreeFullVersion(getContext())) {
                    ((MainActivity) getActivity()).loadAds();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        }else{
            minSlopeText = (TextView) getView().findViewById(
                    R.id.digit2);
            maxSlopeText = (TextView) getView().findViewById(
                    R.id.digit3);
            averageSlopeText = (TextView) getView().findViewById(
                    R.id.digit1);
            slopeUnit = (TextView) getView().findViewById(
                    R.id.slope_unit);
            subtitle = (TextView) getView().findViewById(R.id.subtitle);
            updateUnits();

            if(pagerAdapter != null
                    && !pagerAdapter.isPremium()) {
                pagerAdapter.setPremium(true);
            }
        }

        setupRecyclerView(getView());

        menuButton = (ImageButton) getView().findViewById(R.id.more_options);
        menuButton.setOnClickListener(this);
        shareButton = (ImageButton) getView().findViewById(R.id.take_photo);
        shareButton.setOnClickListener(this);

        latitudeText = (TextView) getView().findViewById(R.id.speed_txt);

        longitudeText = (TextView) getView().findViewById(R.id.distance_txt);

        coordinates = (TextView) getView().findViewById(R.id.coordinates);

        backgroundView = getView().findViewById(R.id.background);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int theme = prefs.getInt("theme", 0);
        applyTheme(ThemeMode.fromIndex(theme));
        refreshLocationText();
    }

    /**
     * Rereads all values from the activity.
     */
    public void onDataChanged() {
        refreshAllValues();
    }

    /**
     * The location text is refreshed first; it does nothing itself while the fragment is detached.
     * A paused activity always shows PAUSED. Otherwise DISABLED, CONNECTING and WEAK_SIGNAL ask to
     * show the bar, GOOD_SIGNAL goes through the green confirmation, and any other state asks to
     * hide it.
     */
    public void updateGpsStatusChanged(GpsStatus state) {
        refreshLocationText();
        if(!isAdded()){
            return;
        }
        if (!((MainActivity) getActivity()).isPaused()) {

            if (state == GpsStatus.DISABLED) {
                updateStatusBar(true, GpsStatus.DISABLED);
            } else if (state == GpsStatus.CONNECTING) {
                Log.d("SkiTracker", "updateGpsStatus CONNECTING");
                updateStatusBar(true, GpsStatus.CONNECTING);
            } else if (state == GpsStatus.WEAK_SIGNAL) {
                Log.d("SkiTracker", "updateGpsStatus WEAK_SIGNAL");
                updateStatusBar(true, GpsStatus.WEAK_SIGNAL);
            } else if (state == GpsStatus.GOOD_SIGNAL) {
                updateStatusBar(false, GpsStatus.GOOD_SIGNAL);
            } else {
                Log.d("SkiTracker", "updateGpsStatus PAUSED");
                updateStatusBar(false, GpsStatus.PAUSED);
            }
        } else {
            updateStatusBar(true, GpsStatus.PAUSED);
        }
    }

    @Override
    public void onEnableAll() {

    }

    /**
     * Rereads all values from the activity.
     */
    public void onDataRefresh() {
        refreshAllValues();
    }

    /**
     * Only the ALTITUDE card reacts to clicks; it opens the settings dialog created in
     * onCreateView.
     */
    @Override
    public void onItemClick(ItemType type) {
        switch (type){
            case ALTITUDE:
                compassDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Downhill and uphill distances go to the distance card's Y and Z. Downhill time becomes the
     * time card's last timestamp and uphill time its duration.
     */
    public void updateDistanceAndTime(double downhillDistance, double uphillDistance
            , long downhillTime, long uphillTime, long restTime){
        if(!isAdded()){
            return;
        }
        if(items != null) {
            for (Object item: items){
                if(item instanceof VectorSensorData){
                    VectorSensorData distanceItem = (VectorSensorData)item;
                    distanceItem.setY((float)downhillDistance);
                    distanceItem.setZ((float)uphillDistance);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord)item).getSensorType());
                }
            }
            for (Object item: items){
                if(item instanceof TimingSensorData){
                    TimingSensorData timeItem = (TimingSensorData)item;
                    timeItem.setLastTimestamp(downhillTime);
                    timeItem.setDuration(uphillTime);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord)item).getSensorType());
                }
            }
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * Stores the minimum and maximum on the time card, then updates the slope digits from the
     * first time card only (the loop breaks). An enabled card shows "-" for a zero minimum or
     * maximum. The average is shown only if the activity reports a slope as available. In percent
     * mode, ±90° and beyond cannot be expressed as a grade and shows as an infinity sign. A
     * disabled card shows dashes in the secondary colour.
     */
    public void updateSlopeValues(int minSlope, int maxSlope, int averageSlope){
        if(!isAdded()){
            return;
        }
        if(items != null) {
            int slopeMode = PreferenceManager.getDefaultSharedPreferences(getContext()).
                    getInt("slope_units", 0);
            for (Object item: items){
                if(item instanceof TimingSensorData){
                    TimingSensorData item2 = (TimingSensorData)item;
                    item2.setLapCount(minSlope);
                    item2.setSampleCount(maxSlope);


                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord)item).getSensorType());

                    if(item2.isEnabled()) {
                        if(minSlopeText != null && maxSlopeText != null && averageSlopeText != null) {
                            if(minSlope == 0) {
                                minSlopeText.setText("-");
                            }else{
                                minSlopeText.setText(minSlope + "");
                            }
                            if(maxSlope == 0) {
                                maxSlopeText.setText("-");
                            }else{
                                maxSlopeText.setText(maxSlope + "");
                            }
                            if (slopeMode == 0) {
                                if(getActivity() != null && ((MainActivity)getActivity()).isSlopeAvailable()) {
                                    averageSlopeText.setText(averageSlope + "");
                                    slopeUnit.setVisibility(View.VISIBLE);
                                }else{
                                    averageSlopeText.setText("-");
                                    slopeUnit.setVisibility(View.GONE);
                                }
                            } else {
                                // Example: averageSlope 95 in percent mode with a slope available
                                // gives "∞". The last if/else sets the unit's visibility after the
                                // two ±90 checks, so its choice is the one that stays.
                                String avgSlope = "" + UnitFormatter.gradePercent(averageSlope);

                                if (averageSlope >= 90) {
                                    slopeUnit.setVisibility(View.GONE);
                                    avgSlope = "∞";
                                } else {
                                    slopeUnit.setVisibility(View.VISIBLE);
                                }
                                if (averageSlope <= -90) {
                                    slopeUnit.setVisibility(View.GONE);
                                    avgSlope = "-∞";
                                } else {
                                    slopeUnit.setVisibility(View.VISIBLE);
                                }

                                slopeUnit.setText(UnitFormatter.percentSymbol());
                                if(getActivity() != null && ((MainActivity)getActivity()).isSlopeAvailable()) {
                                    averageSlopeText.setText(avgSlope);
                                    slopeUnit.setVisibility(View.VISIBLE);
                                }else{
                                    averageSlopeText.setText("-");
                                    slopeUnit.setVisibility(View.GONE);
                                }
                            }

                            updateTextColors(true, minSlopeText);
                            updateTextColors(true, maxSlopeText);
                            updateTextColors(true, averageSlopeText);
                        }
                    }else{
                        if(minSlopeText != null && maxSlopeText != null && averageSlopeText != null) {
                            minSlopeText.setText("-");
                            maxSlopeText.setText("-");
                            averageSlopeText.setText("-");
                            slopeUnit.setVisibility(View.GONE);

                            updateTextColors(false, minSlopeText);
                            updateTextColors(false, maxSlopeText);
                            updateTextColors(false, averageSlopeText);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Zooms the button out, swaps in the green idle drawable without a filter, and zooms it back
     * in. The FAST_RIDE card is stopped right away, without waiting for the animation. items is
     * iterated without a null check, so setupCards must have run.
     */
    public void hideStartButton() {
        Animation anims2 = AnimationUtils.loadAnimation(getContext(),
                R.anim.zoom_exit);
        anims2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                readyBtn.setText("");
                readyBtn
                        .setBackgroundResource(R.drawable.readybutton_green);
                readyBtn.getBackground().clearColorFilter();

                Animation anims3 = AnimationUtils.loadAnimation(
                        getContext(), R.anim.zoom_enter);
                readyBtn.startAnimation(anims3);
            }
        });
        readyBtn.startAnimation(anims2);

        List list = this.items;
        for (Object item : list) {
            if (item instanceof SpeedSensorData) {
                SpeedSensorData speedItem = (SpeedSensorData) item;
                speedItem.setRunning(false);
                this.adapter.setItems(this.items);
                notifyCardChanged(((SensorRecord) item).getSensorType());
            }
        }
    }

    /**
     * Stores pitch, roll and yaw on the orientation card.
     */
    public void updateTemperatureValues(float pitch, float roll, float yaw) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof OrientationSensorData) {
                    OrientationSensorData orientationItem = (OrientationSensorData) item;

                    orientationItem.setPitch(pitch);
                    orientationItem.setRoll(roll);
                    orientationItem.setYaw(yaw);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * fullReset is not used; this sends the resetbaro action, like onGpsToggled.
     */
    @Override
    public void onAltitudeToggled(boolean fullReset) {
        if(getActivity() == null){
            return;
        }
        getActivity().sendBroadcast(new Intent("com.dranotia.skitracker.resetbaro").setPackage(getActivity().getPackageName()));
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. The button zooms
     * out, takes the recording drawable with the same tint rule applyTheme uses (index 0 has no
     * filter, the others a white SRC_IN tint), and zooms back in. clearAnimation at the end
     * detaches the finished animation. The FAST_RIDE card is marked running immediately, not when
     * the animation ends.
     */
    public void showStartAnimation() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Animation anims2 = AnimationUtils.loadAnimation(getContext(),
                            R.anim.zoom_exit);
                    anims2.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            try {
                                readyBtn.setText("");
                                readyBtn
                                        .setBackgroundResource(R.drawable.ic_ready_btn);
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                                int theme = prefs.getInt("theme", 0);
                                if (theme == 0) {
                                    readyBtn.getBackground().clearColorFilter();
                                } else {
                                    readyBtn.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                                }

                                Animation anims3 = AnimationUtils.loadAnimation(
                                        getContext(), R.anim.zoom_enter);
                                anims3.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation arg0) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        arg0.reset();
                                        readyBtn.clearAnimation();
                                    }
                                });
                                readyBtn.startAnimation(anims3);
                            }catch (Exception e2){

                            }
                        }
                    });
                    if(readyBtn != null) {
                        readyBtn.startAnimation(anims2);
                    }
                }catch (Exception e2){
                    e2.printStackTrace();
                }

                        try {
                            for (Iterator i = items.iterator(); i.hasNext(); ) {
                                Object item = i.next();
                                if (item instanceof SpeedSensorData) {
                                    SpeedSensorData speedItem = (SpeedSensorData) item;
                                    speedItem.setRunning(true);
                                    adapter.setItems(items);
                                    notifyCardChanged(((SensorRecord) item).getSensorType());
                                }
                            }
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
            }
        });

    }

    /**
     * Stores the total time as the time card's first timestamp. The pause duration is total minus
     * uphill minus downhill time, the same formula updateSummary uses. Example: total 5000, uphill
     * 2000 and downhill 1000 give a pause of 2000.
     */
    public void updateTimeValues(long totalTime) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof TimingSensorData) {
                    TimingSensorData timeItem = (TimingSensorData) item;
                    timeItem.setFirstTimestamp(totalTime);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }

            long pauseTime = totalTime - ((MainActivity)getActivity()).getUphillTime() -
                    ((MainActivity)getActivity()).getDownhillTime();

            for (Object item : items) {
                if (item instanceof TimingSensorData) {
                    TimingSensorData elapsed = (TimingSensorData) item;
                    elapsed.setPauseDuration(pauseTime);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * Arguments map by position onto the altitude card: value becomes the average, altitude the
     * max and max the peak.
     */
    public void updatePressureValues(float value, float altitude, float max) {
        if(!isAdded()){
            return;
        }
        if (items != null) {
            for (Object item : items) {
                if (item instanceof ThresholdSettings) {
                    ThresholdSettings pressureItem = (ThresholdSettings) item;

                    pressureItem.setMaxValue(altitude);
                    pressureItem.setAverageValue(value);
                    pressureItem.setPeakValue(max);

                    adapter.setItems(items);
                    notifyCardChanged(((SensorRecord) item).getSensorType());
                }
            }
        }
    }

    /**
     * Returns the latitude text shown in latitudeText, or an empty string before onPagerReady
     * binds it.
     */
    public String getSpeedText(){
        if(latitudeText != null){
            return latitudeText.getText().toString();
        }
        return "";
    }

    /**
     * Disabled location is passed as -9999, which selects the location-off view. Otherwise -9998
     * is passed: it rounds to -9998, not -9999, so it takes the unknown-position path, which tries
     * the activity's last location first.
     */
    public void refreshLocationText() {
        if(!isLocationEnabled(getContext())){
            updateCoordinateText(-9999, -9999);
        }else {
            updateCoordinateText(-9998, -9998);
        }
    }

    /**
     * Empty string until the subtitle view is bound, which happens only on the premium and
     * free-full path.
     */
    public String getSubtitleText(){
        if(subtitle != null){
            return subtitle.getText().toString();
        }
        return "";
    }

    /**
     * Empty string until onPagerReady binds the longitude view.
     */
    public String getLongitudeText(){
        if(longitudeText != null){
            return longitudeText.getText().toString();
        }
        return "";
    }

    /**
     * The fragment's view exists at this point, so setupViews can look up the header, pager and
     * ready button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews(getView());
    }

    /**
     * Shared click handler that dispatches by view id. The ready button goes through
     * onReadyBtnClick, so its power-saver check and debounce apply.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.bottom_arrow_right){
            pager.setCurrentItem(1, true);
        }else if(id == R.id.bottom_arrow_left){
            pager.setCurrentItem(0, true);
        }else if(id == R.id.more_options){
            openMenu();
        }else if(id == R.id.take_photo){
            takePhoto();
        }else if(id == R.id.theme_btn){
            switchTheme();
        }else if(id == R.id.ready_btn){
            onReadyBtnClick();
        }else if(id == R.id.title){
            ((MainActivity)getActivity()).onTitleClicked();
        }
    }

    /**
     * The dialog keeps the theme read here, because it is built once per view. positionViews only
     * posts its work, and any exception inside it, such as from an unbound view, is caught there.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.my_ski_card, container, false);
        compassDialog = new SensorSettingsDialog(getContext()
                , ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("theme", 0)), this);

        positionViews(rootView);

        return rootView;
    }

    /**
     * Only non-premium users can have an ad controller, and it is destroyed before the view goes
     * away. Errors there are ignored so that super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView(){
        try {
            if(!AppSettings.isPremium(getContext())) {
                if (adManager != null) {
                    adManager.destroy();
                }
            }
        }catch (Exception e2){

        }
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Full rebind of every card, skipped while no adapter exists.
     */
    public void notifyCardAdapter(){
        if(adapter != null){
            Log.d("SkiTracker", "notifyMySkiAdapter");
            adapter.notifyDataSetChanged();
        }
    }
}
