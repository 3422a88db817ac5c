/*
 * Builds a share screen for one recorded session: a card holding a map with the session's route,
 * up to six stat rows and a title, plus buttons that turn the card into a PNG and send it to
 * another app. onCreate binds the views, reads the session id from the launching intent and asks
 * the SharePresenter to load the session and its route. The presenter answers through the
 * ShareView callbacks (initMap, bindSensorValues, onRouteUpdated, redrawRoute, the overlay panel
 * calls). The style methods and drawRoute share the map's overlay list: each style clears it, so
 * the route has to be drawn after a style is applied. A share button checks storage permission,
 * then shareImage captures the snapshot view, writes it to the cache directory and opens a chooser
 * with a FileProvider URI.
 */
package com.dranotia.skitracker.activities;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;

import app.base.BaseActivity;

import com.dranotia.skitracker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import util.AppUtils;

import app.altimeter.AppSettings;
import app.altimeter.SensorTextFormatter;
import app.altimeter.SensorType;
import app.altimeter.ViewStyler;
import app.altimeter.ViewAlphaUtil;

import theme.ColorOverlay;
import app.theme.ShareThemeMode;
import app.theme.ThemeMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model.MapRoute;
import app.model.Session;

import org.osmdroid.views.MapView;

import presenter.SharePresenter;

public class ShareActivity extends BaseActivity implements SharePresenter.ShareView {

    /**
     * Stays null until initMap runs, so every lifecycle forward and style method checks it before
     * use.
     */
    private MapView mapView;
    /**
     * The wider route line, drawn first and so underneath routeLineOutline. Both are created once
     * and then only get new points.
     */
    private Polyline routeLine;
    private Polyline routeLineOutline;
    private SharePresenter presenter;

    /**
     * Parallel arrays indexed by stat row 0 to rowCount-1. Each row has a fill TextView and an
     * outline twin drawn as a stroke beneath it.
     */
    private TextView valueTexts[];
    private TextView labelTexts[];
    private TextView valueOutlines[];
    private TextView labelOutlines[];
    private SensorType[] sensorTypes;

    private TextView headerText;
    private TextView dateText;
    private TextView statusText;
    private LinearLayout infoLayout;
    private View contentView;
    private View snapshotView;
    private View frameView;
    private CardView cardView;
    private View mapOverlayView;
    private View cardBackgroundView;
    private View footerView;

    private TextView titleText;
    private TextView titleOutline;
    private TextView subtitleText;
    private TextView subtitleOutline;

    private ColorOverlay darkOverlay;

    private Toolbar toolbar;

    /**
     * Five fixed buttons: indices 0 to 3 show discovered share targets and index 4 always opens
     * the general chooser.
     */
    private View shareButtons[];
    private TextView shareLabels[];
    private ImageView shareIcons[];

    /**
     * Holds ShareTarget objects in the order the package manager returned them; index i matches
     * share button i for the first four.
     */
    private List shareTargets; //List<ShareTarget>

    private String shareMessage;
    /**
     * GeoPoints converted from the presenter's MapRoute list; onRouteUpdated replaces its contents
     * and redrawRoute reuses them.
     */
    private List routePoints; //List<GeoPoint>

    /**
     * The last style applied; each apply method sets it, so it can differ from the stored setting
     * only while a style call is running.
     */
    private ShareThemeMode mapStyle;
    /**
     * Read once in bindViews and reused by the basic style to restore the card colour after
     * another style made it transparent.
     */
    private int cardColor;
    private RelativeLayout overlayLayout;

    /**
     * Both markers are replaced with new objects on every drawRoute call that gets points.
     */
    Marker startMarker,endMarker;

    /**
     * Wraps one resolved share activity into a ShareTarget; icon and label are loaded through the
     * package manager at this moment.
     */
    private void addShareTarget(ResolveInfo resInfo, boolean acceptsText){
        ShareTarget target = new ShareTarget();
        target.packageName =  resInfo.activityInfo.packageName;
        target.icon = resInfo.activityInfo.loadIcon(getPackageManager());
        target.label = resInfo.activityInfo.loadLabel(getPackageManager()).toString();
        target.acceptsText = acceptsText;
        shareTargets.add(target);
    }

    /**
     * Builds the click handler for one share button. targetIndex is a position in shareTargets, or
     * -1 for the general chooser button.
     */
    private View.OnClickListener createShareClickListener(final int targetIndex, final boolean acceptsText){
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Without storage permission no image is written; one of two toasts is shown
                // instead, depending on whether permission is marked as denied.
                if(presenter.hasStoragePermission()) {
                    // For -1 an empty package name is passed, which makes shareImage skip
                    // setPackage and log the share as going to another app.
                    shareImage(targetIndex == -1 ? "" : ((ShareTarget) shareTargets.get(targetIndex)).packageName, acceptsText);
                } else {
                    if(AppUtils.isPermissionDenied(ShareActivity.this)){
                        Toast.makeText(ShareActivity.this, 2131887092, Toast.LENGTH_LONG).show();
                    } else {
                        // Turns the string into sentence case: the first character upper case and
                        // the rest lower, so "sTORAGE" becomes "Storage".
                        String lowerString = getString(2131886809).substring(0, 1).toUpperCase() + getString(2131886809).substring(1).toLowerCase();
                        Toast.makeText(ShareActivity.this, lowerString, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }


    /**
     * osmdroid reads its settings from the default shared preferences and gets the app's package
     * name as user agent, before the MapView is configured.
     */
    private void initOsmConfig(){
        org.osmdroid.config.Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this));
        org.osmdroid.config.Configuration.getInstance().setUserAgentValue(getPackageName());
    }

    /**
     * Fixed number of stat rows; bindViews binds exactly six value, label and outline ids to
     * match.
     */
    private final int rowCount = 6;
    private final int margin = 17;

    /**
     * queryShareTargets runs first and appends to shareTargets, which bindViews must already have
     * created.
     */
    private void populateShareButtons(){
        queryShareTargets();

        // At most four targets get buttons; any further discovered targets are left without a
        // button.
        for (int i = 0; i < Math.min(shareTargets.size(), 4); i++){
            shareButtons[i].setVisibility(View.VISIBLE);
            shareIcons[i].setImageDrawable(((ShareTarget) shareTargets.get(i)).icon);
            shareLabels[i].setText(((ShareTarget) shareTargets.get(i)).label);
            shareButtons[i].setOnClickListener(createShareClickListener(i, ((ShareTarget) shareTargets.get(i)).acceptsText));
        }

        // The fifth button is always shown and passes -1 and false, so it shares to any app and
        // may attach the message text.
        shareButtons[4].setVisibility(View.VISIBLE);
        shareButtons[4].setOnClickListener(createShareClickListener(-1, false));
    }

    /**
     * Draws the route as two stacked polylines in the share colour plus start and end markers. A
     * null map means nothing is drawn and the points wait for a later call.
     */
    private void drawRoute(List points) {
        if(mapView == null){
            return;
        }

        if(points.size()>0) {
            // The line objects are created once and then only get new points. A line is added to
            // the overlay manager again when a style method has cleared it.
            if (routeLine == null) {
                // Stroke width 10; the second line uses 6 in the same colour, and since it is
                // added later it is painted above this one.
                routeLine = new Polyline(this.mapView);
                routeLine.getOutlinePaint().setColor(AppSettings.getShareColor(this));
                routeLine.getOutlinePaint().setStrokeWidth(10);
                routeLine.setPoints(points);
                routeLine.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                routeLine.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                this.mapView.getOverlayManager().add(routeLine);
            } else {
                routeLine.setPoints(points);
                if (!this.mapView.getOverlayManager().contains(routeLine)) {
                    this.mapView.getOverlayManager().add(routeLine);
                }
            }

            if (routeLineOutline == null) {
                routeLineOutline = new Polyline(this.mapView);
                routeLineOutline.getOutlinePaint().setColor(AppSettings.getShareColor(this));
                routeLineOutline.getOutlinePaint().setStrokeWidth(6);
                routeLineOutline.setPoints(points);
                routeLineOutline.getOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
                routeLineOutline.getOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
                this.mapView.getOverlayManager().add(routeLineOutline);
            } else {
                routeLineOutline.setPoints(points);
                if (!this.mapView.getOverlayManager().contains(routeLineOutline)) {
                    this.mapView.getOverlayManager().add(routeLineOutline);
                }
            }

            // Start marker sits on the first point and end marker on the last; with a single point
            // both land on the same spot.
            startMarker = new Marker(mapView);
            startMarker.setIcon(getResources().getDrawable(2131231291));
            startMarker.setPosition((GeoPoint) points.get(0));
            startMarker.setAnchor(0.2f, 0.2f);

            mapView.getOverlays().add(startMarker);

            endMarker = new Marker(mapView);
            endMarker.setIcon(getResources().getDrawable(2131231292));
            endMarker.setPosition((GeoPoint) points.get(points.size()-1));
            endMarker.setAnchor(0.2f, 0.3f);
            mapView.getOverlays().add(endMarker);
        } else {
            // With an empty list every overlay is removed, including the dim overlay the dark
            // style adds.
            mapView.getOverlays().clear();
        }
    }

    /**
     * Colours the toolbar, page background, status bar and, for three themes, the share labels and
     * call-to-action text. It runs after bindViews in onCreate, so its background colour replaces
     * the one bindViews set.
     */
    private void applyThemeColors(){
        View view = findViewById(R.id.share_frame_content);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The theme is stored as an int under "theme"; 0 is the default when nothing is saved.
        ThemeMode theme = ThemeMode.fromValue(prefs.getInt("theme", 0));
        switch (theme) {
            case NORMAL:
                view.setBackgroundColor(getResources().getColor(2131099758));
                toolbar.setBackgroundColor(getResources().getColor(2131099753));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100523));
                // These calls repeat the toolbar background and title colour set just above; the
                // later values are the ones that show.
                toolbar.setBackgroundColor(getResources().getColor(2131099754));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100526));
                view.setBackgroundColor(getResources().getColor(2131099799));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                break;
            case GOLD:
                view.setBackgroundColor(getResources().getColor(2131099758));
                toolbar.setBackgroundColor(getResources().getColor(2131099753));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099752));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131100524));
                toolbar.setBackgroundColor(getResources().getColor(2131099753));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099752));
                Window goldWindow = getWindow();
                goldWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                goldWindow.setStatusBarColor(ContextCompat.getColor(this, 2131099769));

                // Needs shareLabels, which bindViews fills, so this method must not run before
                // bindViews.
                for (TextView shareLabel : shareLabels) {
                    shareLabel.setTextColor(ContextCompat.getColor(this, 2131099799));
                }

                ((TextView) findViewById(R.id.br_cta_text)).setTextColor(ContextCompat.getColor(this, 2131099799));
                break;
            case DARK:
                toolbar.setBackgroundColor(getResources().getColor(2131099752));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                view.setBackgroundColor(getResources().getColor(2131099758));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));
                Window darkWindow = getWindow();
                darkWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                darkWindow.setStatusBarColor(ContextCompat.getColor(this, 2131099770));

                for (TextView shareLabel : shareLabels) {
                    shareLabel.setTextColor(ContextCompat.getColor(this, 2131099799));
                }

                ((TextView) findViewById(R.id.br_cta_text)).setTextColor(ContextCompat.getColor(this, 2131099799));
                break;
            case BLACK:
                toolbar.setBackgroundColor(getResources().getColor(2131099755));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                view.setBackgroundColor(getResources().getColor(2131099755));
                ViewStyler.getNavigationIcon(toolbar).setColorFilter(ContextCompat.getColor(this, 2131099756));
                Window blackWindow = getWindow();
                blackWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                blackWindow.setStatusBarColor(ContextCompat.getColor(this, 2131099770));

                for (TextView shareLabel : shareLabels) {
                    shareLabel.setTextColor(ContextCompat.getColor(this, 2131099799));
                }

                ((TextView) findViewById(R.id.br_cta_text)).setTextColor(ContextCompat.getColor(this, 2131099799));
                break;
        }
    }

    /**
     * Sets the toolbar's title and navigation icon; the icon's click goes through onBackPressed,
     * which finishes the screen.
     */
    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131886231));
        toolbar.setNavigationIcon(2131231008);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);

        if (getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Looks up every view the screen uses, sets up the stroke-style outline text, the theme
     * background and status bar colour, and creates the share and route lists. Everything else
     * here relies on these fields, so it runs first in onCreate after the presenter is created.
     */
    private void bindViews(){
        frameView = findViewById(R.id.frame);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlay);

        sensorTypes = new SensorType[rowCount];
        valueTexts = new TextView[rowCount];
        labelTexts = new TextView[rowCount];
        valueOutlines = new TextView[rowCount];
        labelOutlines = new TextView[rowCount];

        valueTexts[0] = (TextView) findViewById(R.id.value0);
        valueTexts[1] = (TextView) findViewById(R.id.value1);
        valueTexts[2] = (TextView) findViewById(R.id.value2);
        valueTexts[3] = (TextView) findViewById(R.id.value3);
        valueTexts[4] = (TextView) findViewById(R.id.value4);
        valueTexts[5] = (TextView) findViewById(R.id.value5);

        labelTexts[0] = (TextView) findViewById(R.id.label0);
        labelTexts[1] = (TextView) findViewById(R.id.label1);
        labelTexts[2] = (TextView) findViewById(R.id.label2);
        labelTexts[3] = (TextView) findViewById(R.id.label3);
        labelTexts[4] = (TextView) findViewById(R.id.label4);
        labelTexts[5] = (TextView) findViewById(R.id.label5);

        valueOutlines[0] = (TextView) findViewById(R.id.value0o);
        valueOutlines[1] = (TextView) findViewById(R.id.value1o);
        valueOutlines[2] = (TextView) findViewById(R.id.value2o);
        valueOutlines[3] = (TextView) findViewById(R.id.value3o);
        valueOutlines[4] = (TextView) findViewById(R.id.value4o);
        valueOutlines[5] = (TextView) findViewById(R.id.value5o);

        labelOutlines[0] = (TextView) findViewById(R.id.label0o);
        labelOutlines[1] = (TextView) findViewById(R.id.label1o);
        labelOutlines[2] = (TextView) findViewById(R.id.label2o);
        labelOutlines[3] = (TextView) findViewById(R.id.label3o);
        labelOutlines[4] = (TextView) findViewById(R.id.label4o);
        labelOutlines[5] = (TextView) findViewById(R.id.label5o);

        // bringToFront lifts each fill text above its outline twin, so the stroke shows only as a
        // halo around the letters.
        for (int i=0; i < rowCount; i++) {
            valueTexts[i].bringToFront();
            labelTexts[i].bringToFront();

            // A paint stroke of 10 with STROKE style renders the outline views as hollow letter
            // outlines instead of filled text.
            valueOutlines[i].getPaint().setStrokeWidth(10);
            valueOutlines[i].getPaint().setStyle(Paint.Style.STROKE);
            labelOutlines[i].getPaint().setStrokeWidth(10);
            labelOutlines[i].getPaint().setStyle(Paint.Style.STROKE);

            // Value and outline use the same auto-size range, 10 to 28 dip in steps of 1, so both
            // shrink to the same size and stay aligned.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueOutlines[i], 10, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueTexts[i], 10, 28, 1, TypedValue.COMPLEX_UNIT_DIP);
        }

        contentView = findViewById(R.id.share_content);
        snapshotView = findViewById(R.id.snapshot);
        headerText = (TextView) findViewById(R.id.header_text);
        dateText = (TextView) findViewById(R.id.date_text);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        statusText = (TextView) findViewById(R.id.status_text);

        View mapParent = findViewById(R.id.card_view);
        View header = findViewById(R.id.header);

        // For DARK and BLACK, text inside the card and header is forced to white; every other
        // theme uses a fixed light grey page background.
        ThemeMode theme = ThemeMode.fromValue(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        if (theme == ThemeMode.DARK) {
            findViewById(R.id.share_frame_content).setBackgroundColor(ContextCompat.getColor(this, 2131099753));
            setTextColorRecursive(mapParent, Color.WHITE);
            setTextColorRecursive(header, Color.WHITE);
        } else if (theme == ThemeMode.BLACK) {
            findViewById(R.id.share_frame_content).setBackgroundColor(ContextCompat.getColor(this, 2131099755));
            setTextColorRecursive(mapParent, Color.WHITE);
            setTextColorRecursive(header, Color.WHITE);
        } else {
            findViewById(R.id.share_frame_content).setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // Title and subtitle outlines use a thinner stroke of 5, not the 10 used for the stat
        // rows.
        titleOutline = (TextView) findViewById(R.id.title_outline);
        titleOutline.getPaint().setStrokeWidth(5);
        titleOutline.getPaint().setStyle(Paint.Style.STROKE);
        subtitleOutline = (TextView) findViewById(R.id.subtitle_outline);
        subtitleOutline.getPaint().setStrokeWidth(5);
        subtitleOutline.getPaint().setStyle(Paint.Style.STROKE);
        titleText = (TextView) findViewById(R.id.title);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        cardView = (CardView) findViewById(R.id.card_view);
        mapOverlayView = findViewById(R.id.map_overlay);
        cardBackgroundView = findViewById(R.id.card_background);
        // The card starts in the share colour chosen in settings; styles other than basic then
        // override it.
        cardColor = AppSettings.getShareColor(this);
        cardView.setCardBackgroundColor(cardColor);
        footerView = findViewById(R.id.footer);

        shareButtons = new View[5];
        shareButtons[0] = findViewById(R.id.share_button_1);
        shareButtons[1] = findViewById(R.id.share_button_2);
        shareButtons[2] = findViewById(R.id.share_button_3);
        shareButtons[3] = findViewById(R.id.share_button_4);
        shareButtons[4] = findViewById(R.id.share_button_5);

        shareLabels = new TextView[5];
        shareLabels[0] = (TextView) findViewById(R.id.share_label_1);
        shareLabels[1] = (TextView) findViewById(R.id.share_label_2);
        shareLabels[2] = (TextView) findViewById(R.id.share_label_3);
        shareLabels[3] = (TextView) findViewById(R.id.share_label_4);
        shareLabels[4] = (TextView) findViewById(R.id.share_label_5);

        shareIcons = new ImageView[5];
        shareIcons[0] = (ImageView) findViewById(R.id.share_icon_1);
        shareIcons[1] = (ImageView) findViewById(R.id.share_icon_2);
        shareIcons[2] = (ImageView) findViewById(R.id.share_icon_3);
        shareIcons[3] = (ImageView) findViewById(R.id.share_icon_4);
        shareIcons[4] = (ImageView) findViewById(R.id.share_icon_5);

        // Created here because presenter callbacks and queryShareTargets add to these lists later
        // in onCreate.
        shareTargets = new ArrayList();
        routePoints = new ArrayList();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Only the GOLD theme gets a different status bar colour; the other three share one value.
        switch (theme) {
            case NORMAL:
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                break;
            case GOLD:
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099769));
                break;
            case DARK:
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                break;
            case BLACK:
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                break;
        }
    }

    /**
     * Reads the session id and share message from the intent. A missing id defaults to -1, which
     * closes the screen; otherwise the presenter loads the session and its route.
     */
    private void readIntentExtras(){
        long sessionId = getIntent().getLongExtra("sessionId", -1);
        shareMessage = getIntent().getStringExtra("shareMsg");
        if (sessionId < 0){
            // finish only schedules closing, so the rest of onCreate still runs for this instance.
            finish();
        } else {
            presenter.loadSession(sessionId);
            presenter.loadRoute(sessionId);
        }
    }

    /**
     * The overlay view's visibility follows the share-rows setting, then the stored share theme
     * picks one of five style methods. Each style clears the map overlays, so callers draw the
     * route afterwards.
     */
    private void applyMapStyle(){
        if (AppSettings.isShareRows(this)) {
            mapOverlayView.setVisibility(View.VISIBLE);
        } else {
            mapOverlayView.setVisibility(View.GONE);
        }


        mapStyle = AppSettings.getShareTheme(this);
        switch (mapStyle){
            case BASIC:
                applyBasicStyle();
                break;
            case DARK:
                applyDarkStyle();
                break;
            case OUTLINE:
                applyOutlineStyle();
                break;
            case OVERLAY:
                applyOverlayStyle();
                break;
            case SHADOW:
                applyShadowStyle();
                break;
        }
    }

    /**
     * Logs a Firebase Analytics event named user_share_map with the target package, or
     * "other_sharing_app", as item name and a value of 1.
     */
    private void logShareEvent(String target) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_share_map");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, target);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(getContext()).logEvent("user_share_map", bundle);
    }

    /**
     * Requests write access only below API 28; from API 28 up the call does nothing, so no result
     * callback arrives.
     */
    @Override
    public void requestStoragePermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.P) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Package prefixes matched against resolved share activities; three of them also need an exact
     * activity name before they count.
     */
    private final String facebookPackage = "com.facebook.katana";
    private final String messengerPackage = "com.facebook.orca";
    private final String instagramPackage = "com.instagram.android";
    private final String whatsappPackage = "com.whatsapp";
    private final String facebookLitePackage = "com.facebook.lite";
    private final String messengerLitePackage = "com.facebook.mlite";

    private final String facebookShareAlias = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    private final String messengerShareHandler = "com.facebook.messenger.intents.ShareIntentHandler";
    private final String instagramShareHandler = "com.instagram.share.handleractivity.ShareHandlerActivity";

    /**
     * Tags the storage request so onRequestPermissionsResult reacts only to its own result.
     */
    private final int PERMISSION_REQUEST_CODE = 4752;

    /**
     * The order here only sets which prefix is checked first; buttons follow the order the package
     * manager returns activities in.
     */
    private final String[] sharePackages = new String[]{
            facebookPackage,
            messengerPackage,
            instagramPackage,
            whatsappPackage,
            facebookLitePackage,
            messengerLitePackage,
    };

    /**
     * Finds installed activities that accept ACTION_SEND for the type the share will use and keeps
     * those whose package starts with one of sharePackages. It reads shareMessage, so
     * readIntentExtras must have run first.
     */
    private void queryShareTargets(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The wildcard type is used only when there is a non-empty message and the share-text
        // setting is on; otherwise only PNG receivers are listed.
        boolean text = (shareMessage.length() > 0 && AppSettings.isShareText(this));
        if (!text){
            shareIntent.setType("image/png");
        } else {
            shareIntent.setType("*/*");
        }
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);

        for(ResolveInfo resInfo : resInfos) {
            for (String packageName : sharePackages) {
                // The package name is lowercased before the prefix test, so a prefix match counts
                // regardless of case.
                if (resInfo.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
                    // For these three prefixes only the named handler activity is kept. The first
                    // and third are flagged true, which makes shareImage send the image alone.
                    if (packageName.equals(facebookPackage)){
                        if (resInfo.activityInfo.name.equals(facebookShareAlias)){
                            addShareTarget(resInfo, true);
                        }
                    } else if (packageName.equals(messengerPackage)) {
                        if (resInfo.activityInfo.name.equals(messengerShareHandler)) {
                            addShareTarget(resInfo, false);
                        }
                    } else if (packageName.equals(instagramPackage)) {
                        if (resInfo.activityInfo.name.equals(instagramShareHandler)) {
                            addShareTarget(resInfo, true);
                        }
                    } else {
                        // For the other prefixes every matching activity is added, so a package
                        // exposing two share activities gets two buttons.
                        addShareTarget(resInfo,false);
                    }
                }
            }
        }
    }

    /**
     * Basic style: drawable backgrounds, the card in the stored share colour, no frame, and white
     * stat text with a soft shadow.
     */
    private void applyBasicStyle(){
        mapStyle = ShareThemeMode.BASIC;
        cardBackgroundView.setBackground(getResources().getDrawable(2131230896));
        contentView.setBackground(getResources().getDrawable(2131230896));
        // Restores cardColor because other styles set the card transparent or half black.
        cardView.setCardBackgroundColor(cardColor);

        frameView.setBackground(null);

        if (mapView != null) {
            // Clearing removes route lines and markers too; drawRoute re-adds the lines because it
            // checks whether the overlay manager still holds them.
            mapView.getOverlays().clear();
            mapView.invalidate();
        }

        titleText.setTextColor(Color.BLACK);
        titleOutline.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.BLACK);
        subtitleOutline.setTextColor(Color.WHITE);

        for (int i=0; i < rowCount; i++) {
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);

            labelTexts[i].setTextColor(Color.WHITE);
            valueTexts[i].setTextColor(Color.WHITE);

            valueTexts[i].setShadowLayer(8, 1, 1, Color.parseColor("#80000000"));
            labelTexts[i].setShadowLayer(8, 0, 0, Color.parseColor("#80000000"));
        }
    }

    /**
     * Fits the map to the route's bounding box from the presenter. Any exception, or a null box,
     * stops quietly with the map unchanged.
     */
    private void zoomToRoute(List points) {
        BoundingBox poly = null;
        try {
            poly = this.presenter.getBoundingBox(points);
        } catch (Exception e) {
        }
        if (poly == null) {
            return;
        }


        // With density 2, 85 dip is 170 px and 5% of it gives 8 (8.5 cast to int), so the border
        // passed below is 8 + 170 = 178 px.
        double heightFactor = 0.05;
        int heightD = 85;
        int verticalOffset = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) heightD, getResources().getDisplayMetrics()) * heightFactor);

        try{
        // The centre offset uses the raw value -170 without dip conversion, so it moves the same
        // number of pixels at any density.
        mapView.setMapCenterOffset(0, -heightD * 2);
        mapView.zoomToBoundingBox(poly, false, verticalOffset + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  (float) heightD, getResources().getDisplayMetrics()));

        }  catch (Exception e) {
        }

    }

    /**
     * Dark style: transparent card without elevation, framed backgrounds, white title with black
     * outline, and a half-transparent black overlay dimming the tiles.
     */
    private void applyDarkStyle(){
        mapStyle = ShareThemeMode.DARK;
        cardBackgroundView.setBackground(getResources().getDrawable(2131230985));
        cardView.setCardBackgroundColor(Color.parseColor("#00000000"));
        cardView.setElevation(0);
        frameView.setBackground(getResources().getDrawable(2131230984));
        contentView.setBackground(getResources().getDrawable(2131230946));

        if (mapView != null) {
            mapView.getOverlays().clear();
            // darkOverlay is created in initMap together with mapView, so it exists whenever this
            // branch runs.
            mapView.getOverlays().add(darkOverlay);
            mapView.invalidate();
        }

        titleText.setTextColor(Color.WHITE);
        titleOutline.setTextColor(Color.BLACK);
        subtitleText.setTextColor(Color.WHITE);
        subtitleOutline.setTextColor(Color.BLACK);

        for (int i=0; i < rowCount; i++) {
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);

            labelTexts[i].setTextColor(Color.WHITE);
            valueTexts[i].setTextColor(Color.WHITE);

            valueTexts[i].setShadowLayer(8, 1, 1, Color.parseColor("#80000000"));
            labelTexts[i].setShadowLayer(8, 0, 0, Color.parseColor("#80000000"));
        }
    }

    /**
     * Outline style: no backgrounds, a transparent card, and stat text in dark grey with visible
     * white outline twins instead of shadows.
     */
    private void applyOutlineStyle(){
        mapStyle = ShareThemeMode.OUTLINE;
        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
        }
        titleText.setTextColor(Color.BLACK);
        titleOutline.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.BLACK);
        subtitleOutline.setTextColor(Color.WHITE);

        cardBackgroundView.setBackground(null);
        cardView.setCardBackgroundColor(Color.parseColor("#00000000"));
        cardView.setElevation(0);
        frameView.setBackground(null);
        contentView.setBackground(null);

        for (int i=0; i < rowCount; i++) {
            // This is the only style that shows the outline twins; all others hide them.
            labelOutlines[i].setVisibility(View.VISIBLE);
            valueOutlines[i].setVisibility(View.VISIBLE);

            labelTexts[i].setTextColor(Color.parseColor("#343434"));
            valueTexts[i].setTextColor(Color.parseColor("#343434"));

            labelOutlines[i].setTextColor(Color.WHITE);
            valueOutlines[i].setTextColor(Color.WHITE);

            // A zero radius with a transparent colour removes the shadow another style may have
            // set.
            valueTexts[i].setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
            labelTexts[i].setShadowLayer(0, 0, 0, Color.parseColor("#00000000"));
        }
    }

    /**
     * Overlay style: no backgrounds and a card tinted black at alpha 0x80, about half opacity,
     * with shadowed white text.
     */
    private void applyOverlayStyle(){
        mapStyle = ShareThemeMode.OVERLAY;
        cardBackgroundView.setBackground(null);
        cardView.setCardBackgroundColor(Color.parseColor("#80000000"));
        cardView.setElevation(0);
        frameView.setBackground(null);
        contentView.setBackground(null);

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
        }

        titleText.setTextColor(Color.BLACK);
        titleOutline.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.BLACK);
        subtitleOutline.setTextColor(Color.WHITE);

        for (int i=0; i < rowCount; i++) {
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);

            labelTexts[i].setTextColor(Color.WHITE);
            valueTexts[i].setTextColor(Color.WHITE);

            valueTexts[i].setShadowLayer(8, 1, 1, Color.parseColor("#80000000"));
            labelTexts[i].setShadowLayer(8, 0, 0, Color.parseColor("#80000000"));
        }
    }

    /**
     * Shadow style: the same backgrounds and colours as the dark style but without the dimming
     * overlay on the map.
     */
    private void applyShadowStyle(){
        mapStyle = ShareThemeMode.SHADOW;
        cardBackgroundView.setBackground(getResources().getDrawable(2131230985));
        cardView.setCardBackgroundColor(Color.parseColor("#00000000"));
        cardView.setElevation(0);
        frameView.setBackground(getResources().getDrawable(2131230984));
        contentView.setBackground(getResources().getDrawable(2131230946));

        if (mapView != null) {
            mapView.getOverlays().clear();
            mapView.invalidate();
        }

        titleText.setTextColor(Color.WHITE);
        titleOutline.setTextColor(Color.BLACK);
        subtitleText.setTextColor(Color.WHITE);
        subtitleOutline.setTextColor(Color.BLACK);

        for (int i=0; i < rowCount; i++) {
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);

            labelTexts[i].setTextColor(Color.WHITE);
            valueTexts[i].setTextColor(Color.WHITE);

            valueTexts[i].setShadowLayer(8, 1, 1, Color.parseColor("#80000000"));
            labelTexts[i].setShadowLayer(8, 0, 0, Color.parseColor("#80000000"));
        }
    }

    @Override
    public void onLoadStarted() {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void onLoadFinished() {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Lets the presenter close the screen.
     */
    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * Captures the snapshot view as a bitmap, writes it as PNG to cache/images and sends it
     * through a chooser. Any failure in writing or sending is printed and swallowed, so nothing is
     * shared.
     */
    private void shareImage(String packageName, boolean acceptsText){
        Bitmap bitmapToSave = presenter.captureView(this.snapshotView);

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        Date date = new Date();

        String hour, minutes;
        // Hour and minute are padded to two digits: 9:05 gives "09" and "05", while 10 or more is
        // used as is.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        } else {
            hour = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
            minutes = Calendar.getInstance().get(Calendar.MINUTE) + "";
        } else {
            minutes = "0" + Calendar.getInstance().get(Calendar.MINUTE);
        }

        // The short date is locale dependent; slashes become underscores so they cannot split the
        // path, and other separators stay unchanged.
        String fName = "skitracker_map_" + df.format(date).replace("/", "_") + "_" + hour + "_" + minutes + ".png";

        try {
            File cachePath = new File(getCacheDir(), "images");
            // A failed mkdirs is only logged; the FileOutputStream below then throws, which the
            // catch absorbs.
            if(!cachePath.exists()){
                if(!cachePath.mkdirs()){
                    Log.d("Applib BaseActivity ","Error while creating folder");
                }
            }

            File file = new File(cachePath, fName);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

            // The authority string must match a provider declared for the app, or getUriForFile
            // throws and the share stops.
            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.dranotia.skitracker.skiprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(2131886161));



            // The message text is attached only when there is one, the target is not flagged true,
            // and the share-text setting is on; the type then widens to any.
            if (shareMessage.length() >0 && !acceptsText && AppSettings.isShareText(this)){
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                intent.setType("*/*");
            } else {
                intent.setType("image/png");
            }

            // Grants the receiving app read access to the content URI, which it needs to open the
            // cached file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A non-empty package limits the intent to that app; the chooser is still used either
            // way.
            if(!packageName.isEmpty()) {
                intent.setPackage(packageName);
                logShareEvent(packageName);
            } else {
                logShareEvent("other_sharing_app");
            }

            startActivity(Intent.createChooser(intent, getContext().getString(2131886557)));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures osmdroid and the MapView, adds the dim overlay for the dark share theme, stops
     * the scroll view from stealing map gestures and finally tells the presenter the map is ready.
     */
    @Override
    public void initMap(){
        initOsmConfig();

        mapView = (MapView) findViewById(R.id.map);
        mapView.setVisibility(View.VISIBLE);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

        mapView.setMultiTouchControls(true);
        // Tiles are scaled to screen density and then drawn at 0.6 of that size, so more map fits
        // the card.
        mapView.setTilesScaledToDpi(true);
        mapView.setTilesScaleFactor(0.6f);
        mapView.setFlingEnabled(true);
        mapView.setUseDataConnection(true);
        mapView.setMaxZoomLevel(19.0);

        // Created on every initMap call, even when the current theme does not use it, so
        // applyDarkStyle can add it later.
        darkOverlay = new ColorOverlay(Color.parseColor("#80000000"));
        if (AppSettings.getShareTheme(this) == ShareThemeMode.DARK){
            mapView.getOverlays().add(darkOverlay);
        }

        // While the map is touched, the surrounding scroll view must not take over the gesture.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mapTouched = true;
                    ((ScrollView) findViewById(2131297247)).requestDisallowInterceptTouchEvent(true);
                }
                // ACTION_UP or ACTION_CANCEL clears the flag when the gesture ends.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mapTouched = false;
                    ((ScrollView) findViewById(2131297247)).requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Returning mapTouched from the scroll view's own listener makes it consume and ignore its
        // touch events while a map gesture is in progress.
        findViewById(2131297247).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mapTouched;
            }
        });

        // Called last, after mapView and darkOverlay exist, since the presenter's response may
        // draw on the map.
        presenter.onMapReady();
    }

    /**
     * Set by the map's touch listener and read by the scroll view's listener; both run on the UI
     * thread.
     */
    private boolean mapTouched = false;
    /**
     * Fills the six stat rows from the session; the sensor shown in row i comes from the map-share
     * setting for position i.
     */
    @Override
    public void bindSensorValues(Session sessionValues){
        SensorType[] sensorTypes = new SensorType[rowCount];

        for(int i=0; i<rowCount; i++) {
            sensorTypes[i] = AppSettings.getMapSharePosition(this, i);
            // A row set to SENSOR_NONE is hidden with its outlines; a row hidden here is not made
            // visible again by this method.
            if (sensorTypes[i] == SensorType.SENSOR_NONE) {
                labelTexts[i].setVisibility(View.GONE);
                valueTexts[i].setVisibility(View.GONE);
                labelOutlines[i].setVisibility(View.GONE);
                valueOutlines[i].setVisibility(View.GONE);
            } else {
                // Fill and outline views get the same strings, which keeps the stroke halo
                // matching the text it surrounds.
                labelTexts[i].setText(SensorTextFormatter.getSensorLabel(this, sensorTypes[i]));
                valueTexts[i].setText(SensorTextFormatter.getSensorValueText(this, sensorTypes[i], sessionValues));
                labelOutlines[i].setText(SensorTextFormatter.getSensorLabel(this, sensorTypes[i]));
                valueOutlines[i].setText(SensorTextFormatter.getSensorValueText(this, sensorTypes[i], sessionValues));
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets the colour on every TextView, including subclasses
     * such as buttons. A null view is ignored.
     */
    public void setTextColorRecursive(View view, int color) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ViewGroup) {
                android.view.ViewGroup viewGroup = (android.view.ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    android.view.View child = viewGroup.getChildAt(i);
                    setTextColorRecursive(child, color);
                }
            }
        }
    }

    @Override
    public void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    /**
     * Posted to the UI thread so the presenter can call it from another thread; it swaps the main
     * content for the overlay panel.
     */
    @Override
    public void showOverlayPanel() {
        runOnUiThread(new Runnable() {
            public void run() {
                overlayLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideOverlayPanel() {
        runOnUiThread(new Runnable() {
            public void run() {
                overlayLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the application context, used for the FileProvider URI, strings and analytics.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public MapView getMap() {
        return mapView;
    }

    /**
     * Results are passed to the presenter after the base class has handled them.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * finish is called before the base handling, so the screen closes even if nothing else would
     * handle back.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * On a configuration change osmdroid's base path and tile cache are pointed into the app cache
     * directory, and ViewAlphaUtil gets a copy of the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(getCacheDir(), "maps"));
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(new File(getCacheDir(), "mapsCache"));
        ViewAlphaUtil.updateConfiguration(this, new Configuration(newConfig));
    }

    /**
     * The order matters: views are bound before the presenter starts loading, the intent is read
     * before share targets are queried, and the toolbar and labels exist before theme colours and
     * map style are applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the updated configuration is in place when the layout
        // inflates.
        ViewAlphaUtil.updateConfiguration(this, new Configuration(getResources().getConfiguration()));
        setContentView(2131492905);

        // Must exist before readIntentExtras, which asks it to load the session and route.
        presenter = new SharePresenter(this);

        bindViews();
        readIntentExtras();
        setupToolbar();
        presenter.checkPermissions();

        populateShareButtons();
        presenter.loadData();
        applyThemeColors();
        applyMapStyle();
    }

    /**
     * The presenter is released before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * The home button goes through onBackPressed, and the base result is still returned
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The map's own pause and resume are forwarded only once initMap has created it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Only the storage request is handled; its first grant result decides between setting up the
     * map and telling the presenter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (PERMISSION_REQUEST_CODE == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                initMap();

            } else {
                presenter.onPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Copies the presenter's MapRoute list into routePoints as GeoPoints; the parameter shadows
     * the field, so this. selects the field.
     */
    @Override
    public void onRouteUpdated(List routePoints) {
        this.routePoints.clear();

        for (Object pointObj : routePoints){
            MapRoute point = (MapRoute) pointObj;
            this.routePoints.add(new GeoPoint(point.getLatitude(), point.getLongitude()));
        }

        // Applying the style clears the map overlays, so the route is drawn after it; the reverse
        // order would wipe the new lines and markers.
        applyMapStyle();

        if (mapView != null) {
            drawRoute(this.routePoints);
            // Zooming is posted to the map's queue and so runs after this method returns, not
            // during it.
            mapView.post(new Runnable() {
                public void run() {
                    zoomToRoute(ShareActivity.this.routePoints);
                }
            });
        }
    }

    /**
     * Redraws the stored route without reapplying a style; an empty or null list leaves the map
     * untouched.
     */
    @Override
    public void redrawRoute() {
        if(routePoints != null && routePoints.size() > 0) {
            drawRoute(routePoints);
            mapView.post(new Runnable() {
                public void run() {
                    zoomToRoute(ShareActivity.this.routePoints);
                }
            });
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Plain holder for one discovered share activity, built in addShareTarget and read by
     * populateShareButtons and the click handlers.
     */
    static class ShareTarget {
        public String packageName;
        public Drawable icon;
        public String label;
        /**
         * Boxed Boolean, unboxed when passed to createShareClickListener; addShareTarget always
         * sets it, so it is never null when read.
         */
        public Boolean acceptsText;
    }

}
