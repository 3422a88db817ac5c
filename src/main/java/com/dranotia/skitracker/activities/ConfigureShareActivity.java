/*
 * Lets the user configure how a shared route image looks. A non-interactive osmdroid map previews
 * a stored route, while radio buttons pick one of five styles, a color picker sets the card and
 * route color, and six label slots each pick a sensor type through ItemPickerClickListener.
 * onCreate binds the views and styles the toolbar by the stored app theme, and only then starts
 * the map, after a storage permission check on older Android versions. Choices live in fields such
 * as currentStyle, cardColor and selectedTypes and reach AppSettings only when save is pressed;
 * the text checkbox is the one setting stored at once. Premium options stay locked, and lead to
 * PremiumActivity, unless premium or a trial is active.
 */
package com.dranotia.skitracker.activities;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointReducer;

import overlay.RouteLine;
import org.osmdroid.views.overlay.Marker;

import app.altimeter.AppSettings;
import app.altimeter.RoutePoints;
import app.altimeter.SensorTextFormatter;
import app.altimeter.SensorType;
import app.altimeter.ViewAlphaUtil;
import app.altimeter.ViewStyler;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import app.base.BaseActivity;
import theme.ColorOverlay;
import app.theme.ShareThemeMode;
import app.theme.ThemeMode;
import util.AppUtils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.dranotia.skitracker.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

public class ConfigureShareActivity extends BaseActivity implements View.OnClickListener, ColorPickerDialogListener {
    private Toolbar toolbar;
    private MapView mapView;
    private CardView previewCard;
    private RouteLine routeOverlay;
    private RouteLine routeOutlineOverlay;

    /**
     * Four parallel row arrays indexed 0 to 5: indices 0-2 are the left column top to bottom and
     * 3-5 the right column. primaryLabels show the value placeholder and secondaryLabels the
     * label, while shadowTitles and outlineLabels hold the same two texts drawn as strokes behind
     * them. They are package-private so ItemPickerClickListener can update one row.
     */
    TextView[] primaryLabels, shadowTitles, outlineLabels, secondaryLabels;
    private AppCompatCheckBox trackCheckBox;
    private TextView helpText;

    private View visibilityPanel, basicOption, basicOverlayView, shadowOverlayView, basicBackground, lowerPanel, colorSwatch, colorPickerRow;
    private AppCompatRadioButton basicRadio, overlayRadio, outlineRadio, shadowRadio, darkRadio;
    private AppCompatRadioButton publicRadio, privateRadio;
    private LinearLayout debugLayout;

    private View lockOptionOne, lockOptionTwo;
    private ImageView lockIconFirst, lockIconSecond, lockIconThird;
    ImageView hintImageOne, hintImageTwo, hintImageThree;
    private TextView lockText, closeButton, saveButton, premiumButton, shadowTitle, outlineTitle,
    overlayTitle, overlaySubtitle;

    /**
     * Sensor type chosen for each of the six rows; filled from AppSettings in
     * bindLabelsAndListeners, changed by ItemPickerClickListener and written back only on save.
     */
    SensorType[] selectedTypes;

    /**
     * Color chosen in the picker; it colors the swatch and the route lines, and the card
     * background in the basic style only.
     */
    private int cardColor;
    /**
     * Half-transparent black layer kept under the route in the dark style; created once in
     * setupMap and re-added after overlay clears.
     */
    private ColorOverlay darkOverlay;
    /**
     * Simplified route shown on the map. It stays empty until the delayed step in setupMap
     * replaces it, so style changes made before then draw no line.
     */
    private ArrayList<GeoPoint> routePoints = new ArrayList<>();
    /**
     * Style currently previewed; set by the select methods, saved by the save button, and read by
     * drawRoute to decide whether the dark layer must be restored.
     */
    private ShareThemeMode currentStyle;

    /**
     * Request codes that route the permission answer and the return from the app settings screen
     * back to the right handler.
     */
    private final int storagePermissionRequestCode = 4752;
    private final int settingsRequestCode = 8768;
    /**
     * Number of label slots; every row array and the save loop depend on it.
     */
    private final int rowCount = 6;
    private final int sensorTypeCount = 17;

    /**
     * Builds the preview map with fixed tiles, no zoom buttons, no fling and no touch, then
     * schedules a delayed step that fits the view and draws the route. It is reached only once
     * permission is settled: from requestStoragePermission, the permission result, or the return
     * from settings.
     */
    private void setupMap() {
        // Must run before the map loads anything, so osmdroid has its preferences and the
        // package name as user agent first.
        initTracking();
        mapView = findViewById(R.id.mapViewForScreenShot);
        mapView.setVisibility(View.VISIBLE);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapView.setMultiTouchControls(false);
        mapView.setTilesScaledToDpi(true);
        mapView.setTilesScaleFactor(0.6f);
        mapView.setFlingEnabled(false);
        mapView.setUseDataConnection(true);
        mapView.setMaxZoomLevel((double) 19);

        // 50% black (alpha 0x80) layer that darkens the tiles; it is added here only when the
        // saved share theme is dark.
        darkOverlay = new ColorOverlay(Color.parseColor("#80000000"));
        if (AppSettings.getShareTheme(this) == ShareThemeMode.DARK) {
            mapView.getOverlays().add(darkOverlay);
        }

        // Starting view, used until the delayed zoomToBounds replaces it with the fixed bounding
        // box.
        mapView.getController().setZoom(10.1423853658967);
        mapView.getController().setCenter(new GeoPoint(46.67485125668245, 7.919343511902639));
        // Consumes every touch, so the preview can't be panned or zoomed by hand.
        mapView.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
            // Disable touch interactions
             return true;
             }
             });
        if (mapView != null) {
            // Runs 500 ms later, after the map view has had time to be laid out, so the fit and
            // the visible latitude span read below use the view's real size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomToBounds();
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int dpiDensity = displayMetrics.densityDpi;
                    // Simplification tolerance is the visible latitude span divided by screen dpi.
                    // For example, a 0.14° span on a 420 dpi screen gives about 0.00033°, so
                    // points that stray less than that from the simplified line are dropped.
                    double altitudePerPixel = mapView.getBoundingBox().getLatitudeSpan() / dpiDensity;
                    // The simplified list replaces routePoints, which every later redraw reuses.
                    routePoints = PointReducer.reduceWithTolerance(RoutePoints.getPoints(), altitudePerPixel);
                    drawRoute(routePoints);
                }
            }, 500);
        }
    }

    /**
     * Used after returning from the system settings screen. Above API 28 no check is made and true
     * is returned, matching the below-Q cutoff in requestStoragePermission.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT > 28) {
            // Storage permission is not needed above Android P
            return true;
        }

        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When premium or a trial is active, the five premium radios work normally and the lock icons
     * hide. Otherwise they are dimmed to 0.2 alpha, and their touch listener sends the user to
     * PremiumActivity.
     */
    private void updatePremiumLocks() {
        if (AppUtils.isPremiumUnlocked(this) || AppUtils.isTrialActive(this)) {
            setOptionEnabled(overlayRadio, true);
            setOptionEnabled(outlineRadio, true);
            setOptionEnabled(shadowRadio, true);
            setOptionEnabled(darkRadio, true);
            setOptionEnabled(privateRadio, true);
            lockIconFirst.setVisibility(View.GONE);
            lockIconSecond.setVisibility(View.GONE);
            lockIconThird.setVisibility(View.GONE);
            lockText.setAlpha(1.0f);

            lockOptionTwo.setBackground(null);

            // Lock text color follows the stored app theme: black for normal and unmatched themes,
            // white for black, gold and dark.
            ThemeMode themeMode = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
            switch (themeMode) {
                case NORMAL:
                default:
                    lockText.setTextColor(Color.parseColor("#000000"));
                    break;
                case BLACK:
                    lockText.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case GOLD:
                case DARK:
                    lockText.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        } else {
            setOptionEnabled(overlayRadio, false);
            setOptionEnabled(outlineRadio, false);
            setOptionEnabled(shadowRadio, false);
            setOptionEnabled(darkRadio, false);
            setOptionEnabled(privateRadio, false);

            lockIconFirst.setVisibility(View.VISIBLE);
            lockIconSecond.setVisibility(View.VISIBLE);
            lockIconThird.setVisibility(View.VISIBLE);
            lockText.setAlpha(0.2f);

            lockOptionTwo.setBackgroundResource(R.drawable.bg_rounded_small);
            lockText.setTextColor(Color.parseColor("#575757"));
        }
    }

    private void initTracking() {
        org.osmdroid.config.Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
        String appId = getPackageName();
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue(appId);
    }

    /**
     * Builds, but doesn't show, a non-cancelable dialog whose style follows the stored app theme;
     * the dark theme has no case and gets the default style. One listener serves both buttons, so
     * it must check the button id it receives. A null button text leaves that button out.
     */
    private AlertDialog createThemedDialog(final Context context, String message, String positiveText, String negativeText,
                                           final DialogInterface.OnClickListener listener) {
        final int themeResId;
        ThemeMode themeMode =
                ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));

        switch (themeMode) {
            case NORMAL:
            default:
                themeResId = R.style.SensorTextDialogTheme;
                break;

            case BLACK:
                themeResId = R.style.SensorTextDialogTheme_Black;
                break;

            case GOLD:
                themeResId = R.style.SensorTextDialogTheme_Gold;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, listener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, listener);
        }
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Adds the route to the map in cardColor as two dashed lines of width 10 and 6 over the same
     * points, plus start and end markers. It only adds overlays, so callers clear the map first or
     * the lines pile up. A one-point list puts both markers on the same spot, and nothing happens
     * while the map doesn't exist yet.
     */
    private void drawRoute(List<GeoPoint> points) {
        if (mapView == null) {
            return;
        }

        // The dark style needs its darkening layer under the route, so the overlays are reset to
        // just that layer before the route is added.
        if (currentStyle == ShareThemeMode.DARK) {
            mapView.getOverlays().clear();
            mapView.getOverlays().add(darkOverlay);
            mapView.invalidate();
        }

        // routePoints stays empty until the delayed map setup runs; a style chosen earlier only
        // clears the overlays.
        if (points.size() > 0) {
            // Both lines share color, a 10 on / 10 off dash and straight segments; only the stroke
            // widths differ.
            routeOverlay = new RouteLine(mapView);
            routeOverlay.getPaint().setColor(cardColor);
            routeOverlay.getPaint().setStrokeWidth(10.0f);
            routeOverlay.setPoints(points);
            routeOverlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
            routeOverlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
            routeOverlay.setGeodesic(false);
            routeOverlay.setDashPattern(10, 10);
            this.mapView.getOverlayManager().add(routeOverlay);

            routeOutlineOverlay = new RouteLine(mapView);
            routeOutlineOverlay.getPaint().setColor(cardColor);
            routeOutlineOverlay.getPaint().setStrokeWidth(6.0f);
            routeOutlineOverlay.setPoints(points);
            routeOutlineOverlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
            routeOutlineOverlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
            routeOutlineOverlay.setGeodesic(false);
            routeOutlineOverlay.setDashPattern(10, 10);
            this.mapView.getOverlayManager().add(routeOutlineOverlay);

            // Markers are anchored at their center on the first and last points.
            Marker startPoint = new Marker(mapView);
            startPoint.setIcon(getResources().getDrawable(R.drawable.map_pin_track_start));
            startPoint.setPosition(points.get(0));
            startPoint.setAnchor(0.5f, 0.5f);
            this.mapView.getOverlays().add(startPoint);

            Marker endPoint = new Marker(mapView);
            endPoint.setIcon(getResources().getDrawable(R.drawable.map_pin_track_end));
            endPoint.setPosition(points.get(points.size() - 1));
            endPoint.setAnchor(0.5f, 0.5f);
            this.mapView.getOverlays().add(endPoint);
        } else {
            // With no points the map is wiped, the dark layer included.
            mapView.getOverlays().clear();
        }

    }

    /**
     * Styles the toolbar, bottom panel, status bar and close button for the stored app theme. It
     * reads toolbar, set by setupToolbar, and closeButton and saveButton, set by initViews, which
     * is why onCreate calls it after both.
     */
    private void applyThemeColors() {
        // This local lowerPanel is the configurationLayout view, not the lowerPanel field.
        View lowerPanel = findViewById(R.id.configurationLayout);
        ThemeMode themeMode = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        switch (themeMode) {
            // Toolbar, title and panel colors are set twice in this case. The later calls win,
            // leaving toolbarBackground, logoTextColor, bottomPanelBackground and a white
            // navigation icon.
            case NORMAL:
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.bottomPanelBackgroundLight));
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundLightStart));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.blackText));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.toolbarIcon));
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBackground));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.logoTextColor));
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.bottomPanelBackground));

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                closeButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(Color.WHITE);
                break;

            case DARK:
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundDarkStart));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.titleBarText));
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.bottomPanelBackgroundLight));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.titleBarText));

                Window windowDark = getWindow();
                windowDark.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowDark.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                closeButton.setTextColor(ContextCompat.getColor(this, R.color.titleBarText));
                break;

            case BLACK:
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundLightEnd));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.titleBarText));
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundLightEnd));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.titleBarText));

                Window windowBlack = getWindow();
                windowBlack.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowBlack.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                closeButton.setTextColor(ContextCompat.getColor(this, R.color.titleBarText));
                break;

            // Only the gold theme restyles the save button, giving it a gold gradient and light
            // text.
            case GOLD:
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.bottomPanelBackgroundLight));
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundLightStart));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.blackText));
                lowerPanel.setBackgroundColor(getResources().getColor(R.color.bottomPanelBackgroundLight));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.toolbarIcon));

                Window windowGold = getWindow();
                windowGold.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowGold.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackgroundGold));
                closeButton.setTextColor(ContextCompat.getColor(this, R.color.toolbarBackgroundLightStart));

                saveButton.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_left_to_right_gold));
                saveButton.setTextColor(ContextCompat.getColor(this, R.color.bottomPanelBackgroundLight));
                break;
        }
    }

    /**
     * Makes the toolbar the action bar with an up arrow; taps on the arrow reach
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.shareConfigurationToolbar);
        toolbar.setTitle(getString(R.string.share_config));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Looks up every view and sizes the row arrays, applies the stored theme and card color, then
     * sets the lock state, the current selection and the row texts in that order. mapView is still
     * null here, so the style methods called from this point skip their map redraw.
     */
    private void initViews() {
        shadowOverlayView = findViewById(R.id.shadowOverlayView);
        selectedTypes = new SensorType[rowCount];
        primaryLabels = new TextView[rowCount];
        secondaryLabels = new TextView[rowCount];
        shadowTitles = new TextView[rowCount];
        outlineLabels = new TextView[rowCount];


        primaryLabels[0] = findViewById(R.id.shareConfigurationFieldValueLeftFirst);
        primaryLabels[1] = findViewById(R.id.shareConfigurationFieldValueLeftSecond);
        primaryLabels[2] = findViewById(R.id.shareConfigurationFieldValueLeftThird);
        primaryLabels[3] = findViewById(R.id.shareConfigurationFieldValueRightFirst);
        primaryLabels[4] = findViewById(R.id.shareConfigurationFieldValueRightSecond);
        primaryLabels[5] = findViewById(R.id.shareConfigurationFieldValueRightThird);

        secondaryLabels[0] = findViewById(R.id.shareConfigurationFieldTitleLeftFirst);
        secondaryLabels[1] = findViewById(R.id.shareConfigurationFieldTitleLeftSecond);
        secondaryLabels[2] = findViewById(R.id.shareConfigurationFieldTitleLeftThird);
        secondaryLabels[3] = findViewById(R.id.shareConfigurationFieldTitleRightFirst);
        secondaryLabels[4] = findViewById(R.id.shareConfigurationFieldTitleRightSecond);
        secondaryLabels[5] = findViewById(R.id.shareConfigurationFieldTitleRightThird);

        shadowTitles[0] = findViewById(R.id.shareConfigurationFieldValueShadowLeftFirst);
        shadowTitles[1] = findViewById(R.id.shareConfigurationFieldValueShadowLeftSecond);
        shadowTitles[2] = findViewById(R.id.shareConfigurationFieldValueShadowLeftThird);
        shadowTitles[3] = findViewById(R.id.shareConfigurationFieldValueShadowRightFirst);
        shadowTitles[4] = findViewById(R.id.shareConfigurationFieldValueShadowRightSecond);
        shadowTitles[5] = findViewById(R.id.shareConfigurationFieldValueShadowRightThird);

        outlineLabels[0] = findViewById(R.id.shareConfigurationFieldTitleOutlineLeftFirst);
        outlineLabels[1] = findViewById(R.id.shareConfigurationFieldTitleOutlineLeftSecond);
        outlineLabels[2] = findViewById(R.id.shareConfigurationFieldTitleOutlineLeftThird);
        outlineLabels[3] = findViewById(R.id.shareConfigurationFieldTitleOutlineRightFirst);
        outlineLabels[4] = findViewById(R.id.shareConfigurationFieldTitleOutlineRightSecond);
        outlineLabels[5] = findViewById(R.id.shareConfigurationFieldTitleOutlineRightThird);

        // The stroke copies sit under the real labels. Their 10 px stroke draws a thick outline of
        // the same text, which only the outline style shows, and bringToFront keeps the filled
        // labels on top within their parents.
        for (int i = 0; i < rowCount; i++) {
            primaryLabels[i].bringToFront();
            secondaryLabels[i].bringToFront();

            shadowTitles[i].getPaint().setStrokeWidth(10);
            shadowTitles[i].getPaint().setStyle(Paint.Style.STROKE);

            outlineLabels[i].getPaint().setStrokeWidth(10);
            outlineLabels[i].getPaint().setStyle(Paint.Style.STROKE);
        }

        basicOverlayView = findViewById(R.id.basicOverlayView);
        lowerPanel = findViewById(R.id.lowerPanel);

        closeButton = findViewById(R.id.shareConfigurationCloseButton);
        saveButton = findViewById(R.id.shareConfigurationSaveButton);

        debugLayout = findViewById(R.id.shareConfigurationDevelopFeatures);

        premiumButton = findViewById(R.id.shareEnablePremiumButton);

        lockOptionOne = findViewById(R.id.shareLockOptionOne);
        lockOptionTwo = findViewById(R.id.shareLockOptionTwo);

        lockOptionOne.setOnClickListener(this);
        lockOptionTwo.setOnClickListener(this);

        lockText = findViewById(R.id.lockText);
        lockIconFirst = findViewById(R.id.lockOne);
        lockIconSecond = findViewById(R.id.lockTwo);
        lockIconThird = findViewById(R.id.lockThree);

        // One blink animation is shared by the three hint images. Restarting it in onAnimationEnd
        // makes it loop until ItemPickerClickListener clears it on the first row tap.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hintImageOne = findViewById(R.id.hintImageOne);
        hintImageTwo = findViewById(R.id.hintImageTwo);
        hintImageThree = findViewById(R.id.hintImageThree);
        hintImageOne.startAnimation(anim);
        hintImageTwo.startAnimation(anim);
        hintImageThree.startAnimation(anim);
        CardView card = findViewById(R.id.cardView);
        View topPanel = findViewById(R.id.newSharePanel);

        // Background and text color by app theme. Black, dark and gold also turn every TextView in
        // the card and the top panel white; dark and gold share a case.
        ThemeMode themeMode = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        switch (themeMode) {
            case NORMAL:
            default:
                findViewById(R.id.configurationLayout).setBackgroundColor(Color.parseColor("#f2f2f2"));
                break;
            case BLACK:
                findViewById(R.id.configurationLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundLightEnd));
                setTextColorRecursive(card, Color.WHITE);
                setTextColorRecursive(topPanel, Color.WHITE);
                break;
            case GOLD:
            case DARK:
                findViewById(R.id.configurationLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarBackgroundLightStart));
                setTextColorRecursive(card, Color.WHITE);
                setTextColorRecursive(topPanel, Color.WHITE);
                break;
        }


        outlineTitle = findViewById(R.id.sharePreviewTitleOutline);
        // Preview title strokes are 5 px, thinner than the 10 px row strokes.
        outlineTitle.getPaint().setStrokeWidth(5);
        outlineTitle.getPaint().setStyle(Paint.Style.STROKE);

        shadowTitle = findViewById(R.id.sharePreviewTitleShadow);
        shadowTitle.getPaint().setStrokeWidth(5);
        shadowTitle.getPaint().setStyle(Paint.Style.STROKE);

        overlayTitle = findViewById(R.id.sharePreviewTitle);
        overlaySubtitle = findViewById(R.id.sharePreviewSubtitle);

        basicOption = findViewById(R.id.sharePreviewConfigureStyleItem);
        colorSwatch = findViewById(R.id.sharePreviewConfigureStyleColor);

        previewCard = findViewById(R.id.cardView);
        visibilityPanel = findViewById(R.id.shareConfigurationVisibilityPanel);

        publicRadio = findViewById(R.id.shareConfigurationPublicRadioButton);
        privateRadio = findViewById(R.id.shareConfigurationPrivateRadioButton);

        basicBackground = findViewById(R.id.basicBackground);

        // The stored share color seeds cardColor, the swatch and the card; the picker later
        // changes all three.
        cardColor = AppSettings.getShareColor(this);
        colorSwatch.setBackgroundColor(cardColor);
        previewCard.setCardBackgroundColor(cardColor);

        basicRadio = findViewById(R.id.sharePreviewStyleBasicRadioButton);
        overlayRadio = findViewById(R.id.sharePreviewStyleOverlayRadioButton);
        outlineRadio = findViewById(R.id.sharePreviewStyleTransparentRadioButton);
        shadowRadio = findViewById(R.id.sharePreviewStyleShadowRadioButton);
        darkRadio = findViewById(R.id.sharePreviewStyleDarkRadioButton);

        colorPickerRow = findViewById(R.id.colorpickerSwatchRow);
        trackCheckBox = findViewById(R.id.shareConfigurationSecondsInSeparatedRow);
        helpText = findViewById(R.id.sharePreviewConfigureStyleTitle);

        // This checkbox writes its setting immediately by flipping the stored value, whether or
        // not the user later saves or closes.
        trackCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.setShareText(ConfigureShareActivity.this, !AppSettings.isShareText(ConfigureShareActivity.this));
            }
        });

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Status bar color by theme, with gold the only one that differs; applyThemeColors later
        // sets the same colors again.
        switch (themeMode) {
            case NORMAL:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                break;

            case BLACK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                break;

            case DARK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackground));
                break;

            case GOLD:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.mainBackgroundGold));
                break;
        }

        // bindLabelsAndListeners writes into selectedTypes and the label arrays allocated above,
        // so it must come after them.
        updatePremiumLocks();
        updateSelectionState();
        bindLabelsAndListeners();
    }

    /**
     * Mirrors stored settings into the controls. The stored rows flag checks the private radio and
     * shows visibilityPanel, and that panel's visibility is what the save button stores back. The
     * stored theme then runs its select method, which also sets currentStyle.
     */
    private void updateSelectionState() {
        if (AppSettings.isShareRows(this)) {
            publicRadio.setChecked(false);
            privateRadio.setChecked(true);
            visibilityPanel.setVisibility(View.VISIBLE);
        } else {
            publicRadio.setChecked(true);
            privateRadio.setChecked(false);
            visibilityPanel.setVisibility(View.GONE);
        }

        trackCheckBox.setChecked(AppSettings.isShareText(this));

        // All style radios are cleared first; each select method then checks exactly its own.
        basicRadio.setChecked(false);
        overlayRadio.setChecked(false);
        outlineRadio.setChecked(false);
        shadowRadio.setChecked(false);
        darkRadio.setChecked(false);

        currentStyle = AppSettings.getShareTheme(this);
        switch (currentStyle) {
            case BASIC:
                selectBasicStyle();
                break;

            case OVERLAY:
                selectOverlayStyle();
                break;

            case OUTLINE:
                selectOutlineStyle();
                break;

            case SHADOW:
                selectShadowStyle();
                break;

            case DARK:
                selectDarkStyle();
                break;

            default:
                break;
        }
    }

    /**
     * Package-private so ItemPickerClickListener can rebind a row with the newly chosen type.
     */
    final View.OnClickListener createItemClickListener(int index, SensorType type) {
        return new ItemPickerClickListener(this, type, index);
    }

    /**
     * Basic style: the card is filled with cardColor over gradient backgrounds, labels are white
     * with a soft shadow, and the stroke copies are hidden. It is the only style in which
     * onColorSelected also recolors the card.
     */
    private void selectBasicStyle() {
        basicRadio.setChecked(true);
        overlayRadio.setChecked(false);
        outlineRadio.setChecked(false);
        shadowRadio.setChecked(false);
        darkRadio.setChecked(false);

        currentStyle = ShareThemeMode.BASIC;
        basicBackground.setBackground(getResources().getDrawable(R.drawable.bg_ob_basic));
        basicOverlayView.setBackground(getResources().getDrawable(R.drawable.bg_ob_basic));

        previewCard.setCardBackgroundColor(cardColor);
        shadowOverlayView.setBackground(null);

        // The map is cleared first because drawRoute only adds overlays; this step is skipped
        // while the map isn't set up.
        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
            drawRoute(routePoints);
        }

        overlayTitle.setTextColor(Color.BLACK);
        outlineTitle.setTextColor(Color.WHITE);
        overlaySubtitle.setTextColor(Color.BLACK);
        shadowTitle.setTextColor(Color.WHITE);

        for (int i = 0; i < rowCount; i++) {
            outlineLabels[i].setVisibility(View.GONE);
            shadowTitles[i].setVisibility(View.GONE);
            secondaryLabels[i].setTextColor(Color.WHITE);
            primaryLabels[i].setTextColor(Color.WHITE);

            // 8 px blur at 50% black; values get a 1,1 offset, while labels are centered.
            primaryLabels[i].setShadowLayer(8.0f, 1.0f, 1.0f, Color.parseColor("#80000000"));
            secondaryLabels[i].setShadowLayer(8.0f, 0.0f, 0.0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Fits the map to a fixed bounding box, given as north, east, south, west, with a 20 dp border
     * converted to pixels for this screen; for example, 20 dp at density 2.625 gives 52 px. Any
     * exception from the fit is swallowed, leaving the previous view.
     */
    private void zoomToBounds() {
        BoundingBox box = new BoundingBox(46.76366, 8.21065, 46.62332, 7.629);
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (float) 20, getResources().getDisplayMetrics()
        );
        try {
            // The (int) cast applies to -20.0f alone, so the vertical center offset is -20 * 2 =
            // -40 px.
            mapView.setMapCenterOffset(0, (int) -20.0f * 2);
            mapView.zoomToBoundingBox(box, false, px);
        } catch (Exception ignore) {
        }
    }

    /**
     * Dark style: the same as the shadow style, plus the darkening layer is put back under the
     * route.
     */
    private void selectDarkStyle() {
        basicRadio.setChecked(false);
        overlayRadio.setChecked(false);
        outlineRadio.setChecked(false);
        shadowRadio.setChecked(false);
        darkRadio.setChecked(true);

        currentStyle = ShareThemeMode.DARK;
        basicBackground.setBackground(getResources().getDrawable(R.drawable.bg_bottom_transparent_light_gradient));

        // The card is fully transparent and flat, so the map shows through.
        previewCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        previewCard.setElevation(0);
        shadowOverlayView.setBackground(getResources().getDrawable(R.drawable.bg_bottom_transparent_gradient));
        basicOverlayView.setBackground(getResources().getDrawable(R.drawable.bg_bottom_white_gradient));

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.getOverlays().add(darkOverlay);
            mapView.invalidate();
            drawRoute(routePoints);
        }

        overlayTitle.setTextColor(Color.WHITE);
        outlineTitle.setTextColor(Color.BLACK);
        overlaySubtitle.setTextColor(Color.WHITE);
        shadowTitle.setTextColor(Color.BLACK);

        for (int i = 0; i < rowCount; i++) {
            outlineLabels[i].setVisibility(View.GONE);
            shadowTitles[i].setVisibility(View.GONE);
            secondaryLabels[i].setTextColor(Color.WHITE);
            primaryLabels[i].setTextColor(Color.WHITE);

            primaryLabels[i].setShadowLayer(8.0f, 1.0f, 1.0f, Color.parseColor("#80000000"));
            secondaryLabels[i].setShadowLayer(8.0f, 0.0f, 0.0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Outline style: a transparent flat card with no gradients. The stroke copies become visible
     * in white, and the real labels turn dark gray without a shadow, giving dark text with a white
     * outline.
     */
    private void selectOutlineStyle() {
        basicRadio.setChecked(false);
        overlayRadio.setChecked(false);
        outlineRadio.setChecked(true);
        shadowRadio.setChecked(false);
        darkRadio.setChecked(false);

        currentStyle = ShareThemeMode.OUTLINE;

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
            drawRoute(routePoints);
        }

        overlayTitle.setTextColor(Color.BLACK);
        outlineTitle.setTextColor(Color.WHITE);
        overlaySubtitle.setTextColor(Color.BLACK);
        shadowTitle.setTextColor(Color.WHITE);

        basicBackground.setBackground(null);
        previewCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        previewCard.setElevation(0);
        shadowOverlayView.setBackground(null);
        basicOverlayView.setBackground(null);

        for (int i = 0; i < rowCount; i++) {
            outlineLabels[i].setVisibility(View.VISIBLE);
            shadowTitles[i].setVisibility(View.VISIBLE);
            secondaryLabels[i].setTextColor(Color.parseColor("#343434"));
            primaryLabels[i].setTextColor(Color.parseColor("#343434"));
            outlineLabels[i].setTextColor(Color.WHITE);
            shadowTitles[i].setTextColor(Color.WHITE);

            // A zero radius removes the shadow layer that the other styles set.
            primaryLabels[i].setShadowLayer(0.0f, 0.0f, 0.0f, Color.parseColor("#00000000"));
            secondaryLabels[i].setShadowLayer(0.0f, 0.0f, 0.0f, Color.parseColor("#00000000"));
        }
    }

    /**
     * Overlay style: the card becomes 50% black over the map, with white shadowed labels; the
     * titles stay black.
     */
    private void selectOverlayStyle() {
        basicRadio.setChecked(false);
        overlayRadio.setChecked(true);
        outlineRadio.setChecked(false);
        shadowRadio.setChecked(false);
        darkRadio.setChecked(false);

        currentStyle = ShareThemeMode.OVERLAY;
        basicBackground.setBackground(null);
        previewCard.setCardBackgroundColor(Color.parseColor("#80000000"));
        previewCard.setElevation(0);
        shadowOverlayView.setBackground(null);
        basicOverlayView.setBackground(null);

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
            drawRoute(routePoints);
        }

        overlayTitle.setTextColor(Color.BLACK);
        outlineTitle.setTextColor(Color.WHITE);
        overlaySubtitle.setTextColor(Color.BLACK);
        shadowTitle.setTextColor(Color.WHITE);

        for (int i = 0; i < rowCount; i++) {
            outlineLabels[i].setVisibility(View.GONE);
            shadowTitles[i].setVisibility(View.GONE);

            secondaryLabels[i].setTextColor(Color.WHITE);
            primaryLabels[i].setTextColor(Color.WHITE);

            primaryLabels[i].setShadowLayer(8.0f, 1.0f, 1.0f, Color.parseColor("#80000000"));
            secondaryLabels[i].setShadowLayer(8.0f, 0.0f, 0.0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Shadow style: a transparent card over bottom gradients with white shadowed labels. It
     * differs from the dark style only in not adding the darkening layer.
     */
    private void selectShadowStyle() {
        basicRadio.setChecked(false);
        overlayRadio.setChecked(false);
        outlineRadio.setChecked(false);
        shadowRadio.setChecked(true);
        darkRadio.setChecked(false);

        currentStyle = ShareThemeMode.SHADOW;
        basicBackground.setBackground(getResources().getDrawable(R.drawable.bg_bottom_transparent_light_gradient));
        previewCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        previewCard.setElevation(0);
        shadowOverlayView.setBackground(getResources().getDrawable(R.drawable.bg_bottom_transparent_gradient));
        basicOverlayView.setBackground(getResources().getDrawable(R.drawable.bg_bottom_white_gradient));

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
            drawRoute(routePoints);
        }

        overlayTitle.setTextColor(Color.WHITE);
        outlineTitle.setTextColor(Color.BLACK);
        overlaySubtitle.setTextColor(Color.WHITE);
        shadowTitle.setTextColor(Color.BLACK);

        for (int i = 0; i < rowCount; i++) {
            outlineLabels[i].setVisibility(View.GONE);
            shadowTitles[i].setVisibility(View.GONE);
            secondaryLabels[i].setTextColor(Color.WHITE);
            primaryLabels[i].setTextColor(Color.WHITE);

            primaryLabels[i].setShadowLayer(8.0f, 1.0f, 1.0f, Color.parseColor("#80000000"));
            secondaryLabels[i].setShadowLayer(8.0f, 0.0f, 0.0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Enables or locks one option, and each call replaces the view's previous touch listener. When
     * enabled, the listener returns false, so normal clicks pass through. When locked, it consumes
     * every event, so the option can't be checked, and on finger up it opens PremiumActivity with
     * request 7485, whose result onActivityResult handles.
     */
    private void setOptionEnabled(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1.0f : 0.2f);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (enabled) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        (!AppUtils.isPremiumUnlocked(ConfigureShareActivity.this) || !AppUtils.isTrialActive(ConfigureShareActivity.this))) {
                    startActivityForResult(new Intent(ConfigureShareActivity.this, PremiumActivity.class), 7485);
                }
                return true;
            }
        });
    }

    /**
     * Fills each row from the stored positions: values get placeholders, labels get names, both
     * get a picker listener, and the stroke copies mirror them. A stored list longer than rowCount
     * overruns the arrays. A shorter one leaves the trailing selectedTypes null, and the save loop
     * writes those back as they are.
     */
    private void bindLabelsAndListeners() {
        List<SensorType> types = AppSettings.getMapSharePositions(this);
        for (int i = 0; i < types.size(); i++) {
            selectedTypes[i] = types.get(i);
            primaryLabels[i].setText(SensorTextFormatter.getSensorPlaceholder(this, types.get(i)));
            secondaryLabels[i].setText(SensorTextFormatter.getSensorLabel(this, types.get(i)));

            primaryLabels[i].setOnClickListener(createItemClickListener(i, types.get(i)));
            secondaryLabels[i].setOnClickListener(createItemClickListener(i, types.get(i)));

            shadowTitles[i].setText(SensorTextFormatter.getSensorPlaceholder(this, types.get(i)));
            outlineLabels[i].setText(SensorTextFormatter.getSensorLabel(this, types.get(i)));

            // Values and their stroke copies use the same 10 to 28 dp auto-size range in 1 dp
            // steps, so the copy can match the value it outlines.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(shadowTitles[i],
                    10, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(primaryLabels[i],
                    10, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The remaining controls all go through this activity's onClick, which switches on the
        // view id.
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        basicOption.setOnClickListener(this);
        publicRadio.setOnClickListener(this);
        privateRadio.setOnClickListener(this);

        basicRadio.setOnClickListener(this);
        overlayRadio.setOnClickListener(this);
        outlineRadio.setOnClickListener(this);
        shadowRadio.setOnClickListener(this);
        darkRadio.setOnClickListener(this);
    }

    /**
     * Dialog id 0 is the only id onColorSelected acts on.
     */
    private void showColorPicker() {
        ColorPickerDialog.newBuilder()
                .setColor(cardColor)
                .setDialogId(0)
                .show(this);
    }

    /**
     * Shown when storage permission is refused. The settings button opens the app's details page
     * with settingsRequestCode, and the return from there re-checks the permission; cancel closes
     * the screen.
     */
    private void showPermissionDeniedDialog() {
        createThemedDialog(
                this,
                getString(R.string.permission_denied_title),
                getString(R.string.settings),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (DialogInterface.BUTTON_POSITIVE == i) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package: URI points the settings screen at this app.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivityForResult(intent, settingsRequestCode);
                        } else if (DialogInterface.BUTTON_NEGATIVE == i) {
                            finish();
                        }
                    }
                }
        ).show();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Depth-first walk that sets the color on every TextView, including subclasses such as
     * buttons, checkboxes and radios. Other leaf views are ignored, and null does nothing.
     */
    public void setTextColorRecursive(View view, int textColor) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTextColorRecursive(viewGroup.getChildAt(i), textColor);
            }
        }
    }

    /**
     * Picker result, applied only for dialog 0. The new color is kept for saving and shown on the
     * swatch, and the card follows only in the basic style. The overlays are cleared and the route
     * redrawn in the new color, with drawRoute restoring the dark layer if needed, and the view is
     * refitted 500 ms later. mapView must exist by then.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 0) {
            cardColor = color;
            colorSwatch.setBackgroundColor(color);
            if (currentStyle == ShareThemeMode.BASIC) {
                previewCard.setCardBackgroundColor(color);
            }
            mapView.getOverlayManager().clear();
            mapView.invalidate();
            drawRoute(routePoints);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomToBounds();
                }
            }, 500);
        }
    }

    /**
     * Asks for write storage only below Android Q and only when it isn't granted yet; the answer
     * arrives in onRequestPermissionsResult. Otherwise the map is set up at once.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequestCode
            );
        } else {
            setupMap();
        }
    }

    /**
     * Two returns matter here. From app settings, setupMap runs only if permission is now granted;
     * otherwise the screen closes. From PremiumActivity with result 17 or 27, the premium options
     * unlock as in updatePremiumLocks, but lockText keeps its locked color.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == settingsRequestCode) {
            if (hasStoragePermission()) {
                setupMap();
            } else {
                finish();
            }
        } else if (requestCode == 7485 && (resultCode == 17 || resultCode == 27)) {
            setOptionEnabled(overlayRadio, true);
            setOptionEnabled(outlineRadio, true);
            setOptionEnabled(shadowRadio, true);
            setOptionEnabled(darkRadio, true);
            setOptionEnabled(privateRadio, true);
            lockIconFirst.setVisibility(View.GONE);
            lockIconSecond.setVisibility(View.GONE);
            lockIconThird.setVisibility(View.GONE);
            lockText.setAlpha(1.0f);
            lockOptionTwo.setBackground(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Close leaves without storing anything.
        int id = view.getId();
        if (id == R.id.shareConfigurationCloseButton) {
            finish();
        } else if (id == R.id.shareConfigurationSaveButton) {
            for (int i = 0; i < rowCount; i++) {
                AppSettings.setMapSharePosition(this, i, selectedTypes[i]);
            }
            AppSettings.setShareColor(this, cardColor);
            // The rows setting is read back from the panel's visibility, which the public and
            // private radios toggle.
            AppSettings.setShareRows(this, visibilityPanel.getVisibility() == View.VISIBLE);
            AppSettings.setShareTheme(this, currentStyle);
            finish();
        } else if (id == R.id.shareConfigurationDevelopFeatures) {
            Log.d("Applib BaseActivity ", "onClick: ");
        } else if (id == R.id.shareEnablePremiumButton) {
            startActivity(new Intent(this, PremiumActivity.class));
        } else if (id == R.id.sharePreviewConfigureStyleItem) {
            // The color picker is premium-only; without premium or a trial, this opens
            // PremiumActivity instead.
            if (!AppUtils.isPremiumUnlocked(this) && !AppUtils.isTrialActive(this)) {
                startActivityForResult(new Intent(this, PremiumActivity.class), 7485);
            } else {
                showColorPicker();
            }
        } else if (id == R.id.shareConfigurationPublicRadioButton) {
            publicRadio.setChecked(true);
            privateRadio.setChecked(false);
            visibilityPanel.setVisibility(View.GONE);
        } else if (id == R.id.shareConfigurationPrivateRadioButton) {
            publicRadio.setChecked(false);
            privateRadio.setChecked(true);
            visibilityPanel.setVisibility(View.VISIBLE);
        } else if (id == R.id.sharePreviewStyleBasicRadioButton) {
            selectBasicStyle();
        } else if (id == R.id.sharePreviewStyleOverlayRadioButton) {
            selectOverlayStyle();
        } else if (id == R.id.sharePreviewStyleTransparentRadioButton) {
            selectOutlineStyle();
        } else if (id == R.id.sharePreviewStyleShadowRadioButton) {
            selectShadowStyle();
        } else if (id == R.id.sharePreviewStyleDarkRadioButton) {
            selectDarkStyle();
        } else if (id == R.id.shareLockOptionOne || id == R.id.shareLockOptionTwo) {
            if (!AppUtils.isPremiumUnlocked(this) || AppUtils.isTrialActive(this)) {
                startActivityForResult(new Intent(this, PremiumActivity.class), 7485);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = new Configuration(newConfig);
        ViewAlphaUtil.updateConfiguration(this, configuration);
    }

    /**
     * Order matters: the configuration is applied before inflating, the views are bound before the
     * toolbar and theme styling that use them, and the map comes last, after the permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        ViewAlphaUtil.updateConfiguration(this, configuration);
        setContentView(R.layout.screen_configure_share);

        initViews();
        setupToolbar();
        applyThemeColors();
        requestStoragePermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, so nothing is saved.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Map lifecycle calls are forwarded only once setupMap has created mapView.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {
            // An empty grantResults, as for an interrupted request, counts as denied and shows the
            // settings dialog.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupMap();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }
}
