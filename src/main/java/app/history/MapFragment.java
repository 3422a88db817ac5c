/*
 * Builds an osmdroid map inside the base fragment's chartLayout, adds custom zoom and
 * compass-reset buttons, and draws the activity's laps as a two-layer polyline with optional start
 * and end markers plus a live position marker. Every overlay is kept in a field. Callers that need
 * the overlays back clear the map's overlay list and then call refreshOverlays, which re-adds them
 * in a fixed order. bindViews creates mapView and all overlays, so the other methods either run
 * after it or guard on a null mapView. followTrack pulls laps and track points from MainActivity
 * and hands them to drawTrack and zoomToTrack, and the zoom level is saved through AppSettings
 * whenever the map zooms by button, by gesture or by moveTo.
 */
package app.history;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import callbacks.MapCallbacks;

import com.dranotia.exalocation.managers.LocationManager;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.osmdroid.config.Configuration;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import app.altimeter.MapHelper;

import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

import app.core.GeoCoordinate;

import mapoverlays.CompassOverlay;
import mapoverlays.CursorOverlay;
import mapoverlays.MapTracker;

import app.model.ActivityStats;

import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import overlays.SlopesOverlay;

import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;

import app.altimeter.AppSettings;

import org.osmdroid.tileprovider.MapTileProviderBasic;

import tilesources.TileSources;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

import types.MapType;
import app.theme.ThemeMode;

import util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

public class MapFragment extends BaseMapFragment implements View.OnClickListener, MapCallbacks {

    /**
     * Stays null until bindViews runs, which is why most public methods return early on null.
     */
    private MapView mapView = null;

    /**
     * The overlays below are built once in bindViews, except cursorOverlay, which restartTracking
     * replaces, and positionMarker, which is created on the first location update.
     */
    private CompassOverlay compassOverlay;
    private CursorOverlay cursorOverlay;
    /**
     * Holds the two-finger rotation gesture overlay; the scale bar is the separate scaleBar field.
     */
    private RotationGestureOverlay scaleOverlay;
    /**
     * Created on the first onLocationChanged and reset to null in onDestroyView, so a recreated
     * view builds a fresh one.
     */
    private Marker positionMarker;

    /**
     * Holds the tile attribution overlay, aligned to the top right by bindViews.
     */
    private CopyrightOverlay myLocationOverlay;
    private ScaleBarOverlay scaleBar;
    /**
     * The outline polyline is drawn 12 px wide under an 8 px inner polyline, leaving a 2 px border
     * on each side of the track.
     */
    private Polyline outlinePolyline;
    private Polyline innerPolyline;
    /**
     * Replaced by new Marker objects on each drawTrack call with a non-empty track while
     * showMarkers is set.
     */
    private Marker startMarker, endMarker;

    /**
     * When present, its imperial flag follows startTracking and stopTracking.
     */
    private MapHelper unitSettings;
    /**
     * Serves tiles from createTileSource; SlopesOverlay draws them over the base map only while
     * AppSettings.isSlopes is true.
     */
    private MapTileProviderBasic tileProvider;
    private SlopesOverlay tileOverlay;
    /**
     * Points to the same FloatingActionButton as floatingButton; it is assigned in bindViews
     * before the touch listener can fire.
     */
    private ImageView locateButton;
    /**
     * Gates the start and end markers both in drawTrack and in refreshOverlays.
     */
    private boolean showMarkers;

    private final boolean enabled;
    private FloatingActionButton floatingButton;

    /**
     * Cast from getActivity in bindViews, so this fragment only works when hosted by MainActivity.
     */
    private MainActivity mainActivity;

    // ───────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ───────────────────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map and its controls are built into the inflated view by bindViews before the view
        // is returned.
        View res = inflater.inflate(R.layout.fragment_map, container, false);
        bindViews(res);
        return res;
    }

    @Override
    protected void bindViews(View res) {
        super.bindViews(res);

        mainActivity = (MainActivity) getActivity();
        final Context applicationContext = mainActivity.getApplicationContext();

        // osmdroid's global Configuration must be set before the MapView is constructed, since the
        // map reads cache paths and user agent from it.
        initOsmdroid(applicationContext);

        mapView = new MapView(mainActivity.getApplicationContext());
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the map beneath the other children of chartLayout, so the buttons added
        // later draw on top of it.
        chartLayout.addView(mapView, 0);
        mapView.setVisibility(View.VISIBLE);
        // The built-in zoom buttons are hidden; the custom zoomIn and zoomOut views below replace
        // them.
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        mapView.setFlingEnabled(true);
        mapView.setUseDataConnection(true);
        // The zoom buttons clamp to this 2–19 range.
        mapView.setMaxZoomLevel(19d);
        mapView.setMinZoomLevel(2d);

        // The saved zoom is read before the placeholder move to (50, 0) at zoom 4 and written back
        // after it, so that move leaves the stored value unchanged. A duration of 0 makes the move
        // immediate.
        float zoom = AppSettings.getMapZoom(mainActivity);
        mapView.getController().animateTo(new GeoPoint(50d, 0d), 4d, 0L);
        AppSettings.setMapZoom(mainActivity, zoom);

        myLocationOverlay = new CopyrightOverlay(mainActivity);
        myLocationOverlay.setAlignBottom(false);
        myLocationOverlay.setAlignRight(true);
        DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
        scaleBar = new ScaleBarOverlay(mapView);
        scaleBar.setCentred(true);
        // Horizontal offset is half the screen width and vertical offset 10 px; on a 1080 px wide
        // screen that is x = 540.
        scaleBar.setScaleBarOffset(dm.widthPixels / 2, 10);

        // Whenever the tracker reports a change, restartTracking swaps in a new cursor overlay and
        // rebuilds the overlay list.
        cursorOverlay = new CursorOverlay(mainActivity, new MapTracker(mapView, new MapTracker.Listener() {
            @Override
            public void onChanged() {
                restartTracking();
            }
        }), mapView);
        cursorOverlay.enableMyLocation();

        tileProvider = new MapTileProviderBasic(mainActivity.getApplicationContext(), createTileSource());
        tileOverlay = new SlopesOverlay(tileProvider, mainActivity.getApplicationContext());

        scaleOverlay = new RotationGestureOverlay(mapView);
        scaleOverlay.setEnabled(true);

        mapView.setMultiTouchControls(true);

        // One bitmap is passed for both compass images.
        compassOverlay = new CompassOverlay(new InternalCompassOrientationProvider(mainActivity), mapView);
        compassOverlay.enableCompass();
        Bitmap compassBitmap = ((BitmapDrawable) mainActivity.getResources().getDrawable(R.drawable.compass_north)).getBitmap();
        compassOverlay.setBitmaps(compassBitmap, compassBitmap);
        compassOverlay.resetOrientation();
        // The centre is placed on the middle pixel rather than the pixel edge: a 48 px bitmap
        // gives 24 − 0.5 = 23.5.
        float compassCenterX = compassBitmap.getWidth() / 2f - 0.5f;
        float compassCenterY = compassBitmap.getHeight() / 2f - 0.5f;
        compassOverlay.setCompassCenter(compassCenterX, compassCenterY);

        // Runs for every touch on the map before the map's own handling; returning false lets the
        // map still process the gesture.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saving on finger-up captures zoom changes made by pinch gestures, which do not
                // pass through the zoom buttons.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AppSettings.setMapZoom(mainActivity.getApplicationContext(), (float) mapView.getZoomLevelDouble());
                }
                // Any touch marks the locate button as active; its click handler switches the icon
                // back.
                locateButton.setImageResource(R.drawable.compass_border_ic_active);
                return false;
            }
        });

        // Both callbacks return false, so scroll and zoom events are not consumed here.
        mapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent paramScrollEvent) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent paramZoomEvent) {
                return false;
            }
        });

        // If any step below throws, the error is only logged, and the remaining controls and the
        // first-layout listener are skipped while the map itself stays in place.
        try {
            // Each button is 39 dp square; at a density of 2.0 that is 78 px.
            RelativeLayout.LayoutParams fabLayoutParams = new RelativeLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics())
            );

            floatingButton = new FloatingActionButton(mainActivity);
            locateButton = floatingButton;
            floatingButton.setCustomSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()));
            locateButton.setImageResource(R.drawable.compass_border_ic);
            ViewCompat.setBackgroundTintList(locateButton, ColorStateList.valueOf(mainActivity.getResources().getColor(R.color.colorImperial)));

            // hasLocationPermission also starts a permission request when the permission is
            // missing, and the button is hidden for this run of bindViews.
            if (!hasLocationPermission(mainActivity)) {
                floatingButton.hide();
            }

            // Id 3 is the id given to zoomIn further down.
            fabLayoutParams.addRule(RelativeLayout.ABOVE, 3);
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            fabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            // The bottom margin is two zooming margins plus two button heights, which stacks this
            // button above zoomIn and zoomOut. With an 8 px margin and 78 px buttons that gives 16
            // + 156 = 172 px.
            fabLayoutParams.setMargins(
                    (int) mainActivity.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    0,
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin),
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin) * 2 + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()) * 2));

            locateButton.setLayoutParams(fabLayoutParams);
            locateButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            locateButton.setClickable(true);
            // A click resets the compass to north-up, and 500 ms later restores the inactive icon
            // that a map touch had replaced.
            locateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compassOverlay.resetOrientation();
                    // The Handler binds to the calling thread's looper, which here is the main
                    // thread running the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locateButton.setImageResource(R.drawable.compass_border_ic);
                        }
                    }, 500);
                }
            });

            RelativeLayout.LayoutParams zoomInParam = new RelativeLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics())
            );
            zoomInParam.addRule(RelativeLayout.ABOVE, 3);
            zoomInParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            zoomInParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            // One zooming margin plus one button height places zoomIn directly above zoomOut: 8 +
            // 78 = 86 px in the example above.
            zoomInParam.setMargins(
                    (int) mainActivity.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    0,
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin),
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin) + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()) * 1));

            ImageView zoomIn = new ImageView(mainActivity);
            zoomIn.setId(3);
            // addRule with the same verb replaces the ABOVE 3 rule set on these params a few lines
            // earlier.
            zoomInParam.addRule(RelativeLayout.ABOVE, 4);
            zoomIn.setImageResource(R.drawable.ic_plus);
            zoomIn.setBackgroundResource(R.drawable.fab_bg_normal_white);
            zoomIn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    double zoomLevel = mapView.getZoomLevelDouble();
                    // Zoom steps by one level and is capped at the maximum: 18.6 becomes 19.6,
                    // which is clamped to 19.
                    zoomLevel = Math.min(mapView.getMaxZoomLevel(), ++zoomLevel);
                    // The target zoom is saved right away, not when the 500 ms animation ends.
                    mapView.getController().animateTo(mapView.getMapCenter(), zoomLevel, 500L);

                    if (mainActivity != null)
                        AppSettings.setMapZoom(mainActivity, (float) zoomLevel);
                }
            });
            zoomIn.setLayoutParams(zoomInParam);

            RelativeLayout.LayoutParams zoomOutParam = new RelativeLayout.LayoutParams(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, mainActivity.getResources().getDisplayMetrics())
            );
            zoomOutParam.addRule(RelativeLayout.ABOVE, 3);
            zoomOutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            zoomOutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            zoomOutParam.setMargins(
                    (int) mainActivity.getResources().getDimension(R.dimen.activity_horizontal_margin),
                    0,
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin),
                    (int) mainActivity.getResources().getDimension(R.dimen.zooming_margin));

            ImageView zoomOut = new ImageView(mainActivity);
            zoomIn.setId(4);
            zoomOut.setImageResource(R.drawable.ic_minus);
            zoomOut.setBackgroundResource(R.drawable.fab_bg_normal_white);
            zoomOut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    double zoomLevel = mapView.getZoomLevelDouble();
                    // Zoom steps down by one level and is floored at the minimum: 2.4 becomes 1.4,
                    // which is raised to 2.
                    zoomLevel = Math.max(mapView.getMinZoomLevel(), --zoomLevel);
                    mapView.getController().animateTo(mapView.getMapCenter(), zoomLevel, 500L);

                    if (mainActivity != null)
                        AppSettings.setMapZoom(mainActivity, (float) zoomLevel);
                }
            });
            zoomOut.setLayoutParams(zoomOutParam);

            // These are added after the map at index 0, so all three draw over it.
            chartLayout.addView(zoomOut);
            chartLayout.addView(zoomIn);
            chartLayout.addView(locateButton);

            // Runs once, after the map has a size. It centres the map on the last known fix at the
            // saved zoom, falling back to (50, 0) at zoom 4.
            mapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
                @Override
                public void onFirstLayout(View v, int left, int top, int right, int bottom) {
                    // Can be null when no fix has been received yet, which selects the fallback
                    // position below.
                    GeoCoordinate lastValidCoord = LocationManager.getInstance().getProvider().getStatus().getLastLocation();
                    float zoom = AppSettings.getMapZoom(mainActivity);

                    if (lastValidCoord != null) {
                        mapView.getController().animateTo(new GeoPoint(lastValidCoord.latitude, lastValidCoord.longitude), (double) zoom, 0L);
                    } else {
                        mapView.getController().animateTo(new GeoPoint(50d, 0d), 4d, 0L);
                    }

                    // followElevation is read near the end of bindViews, which has finished by the
                    // time the first layout happens, so the preference value applies here.
                    if (followElevation) {
                        followTrack(true);
                    }
                }
            });
        } catch (Exception ex) {
            // The error is only logged; bindViews goes on without the controls that were not
            // created.
            ex.printStackTrace();
        }

        // The profile image is shown only when the activity is alive and actually contains that
        // view; otherwise nothing is done.
        if (mainActivity == null || AppUtils.isActivityDead(mainActivity) || mainActivity.findViewById(R.id.profileImageView) == null) {
        } else {
            mainActivity.findViewById(R.id.profileImageView).setVisibility(View.VISIBLE);
        }

        // The map's overlay list is still empty at this point, so this call adds each overlay
        // exactly once.
        refreshOverlays();

        // Defaults to false when the "follow_elevation" preference has never been saved.
        followElevation = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("follow_elevation", false);
        elevationChart.setCallbacks(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (!AppUtils.isActivityDead(getContext()))
            infoText.setVisibility(View.VISIBLE);
        // Hides the base class's loading indicator once the map has been set up.
        loadingIndicator.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // checkGpsStatus is called once the host activity exists.
        checkGpsStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme id 0 is used when no "theme" preference has been saved.
        applyTheme(ThemeMode.fromId(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0)));
        try {
            if (mapView != null) {
                // Resumes osmdroid's tile loading and sensors that onPause stopped.
                mapView.onResume();
            }
            // Redraws the laps and tries to fit them on screen; before the first layout,
            // zoomToTrack returns false and only the drawing happens.
            followTrack(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
            if (cursorOverlay != null) {
                // Stops the cursor overlay's location updates while the fragment is paused.
                cursorOverlay.disableMyLocation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        try {
            if (mapView != null) {
                // Clears the map's overlays as the view is torn down.
                mapView.getOverlays().clear();
            }
            if (tileProvider != null) {
                // Detaching the tile provider stops its tile loading.
                tileProvider.detach();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The map detached these with its view: a new view makes its own.
        outlinePolyline = innerPolyline = null;
        positionMarker = startMarker = endMarker = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) {
                // Clearing and re-adding keeps only the overlays held in fields.
                mapView.getOverlays().clear();
                refreshOverlays();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only asks the JVM to collect garbage; the JVM may ignore the request.
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map's resources when the fragment itself is destroyed, after onDestroyView.
        mapView.onDetach();
    }

    // ───────────────────────────────────────────────────────────────────────
    // Logic
    // ───────────────────────────────────────────────────────────────────────

    public MapFragment() {
        // enabled is final, and this constructor is the only place that assigns it.
        enabled = true;
    }

    private void initOsmdroid(final Context applicationContext) {
        // Both the osmdroid base folder and the tile cache live under the app cache directory, in
        // "maps" and "mapsCache".
        Configuration.getInstance().setOsmdroidBasePath(new File(applicationContext.getCacheDir(), "maps"));
        Configuration.getInstance().setOsmdroidTileCache(new File(applicationContext.getCacheDir(), "mapsCache"));

        Configuration.getInstance().load(mainActivity, AppUtils.getPreferences(mainActivity));
        // Tile requests identify the app by its package name as the user agent.
        Configuration.getInstance().setUserAgentValue(mainActivity.getPackageName());
    }

    /**
     * Renders the laps as the two polylines and, when showMarkers is set, start and end markers.
     * An empty list instead resets the map to the overlays held in fields.
     */
    private void drawTrack(final List<GeoCoordinate> activityStats) {
        if (mapView == null) {
            return;
        }
        // Each coordinate becomes one GeoPoint, in the same order.
        final List<GeoPoint> points = toGeoPoints(activityStats);

        // With an empty track the map is reset to the base overlays. The polylines made earlier
        // are dropped so refreshOverlays does not bring them back.
        if (activityStats.size() > 0) {
            // The polyline is created only once. Later calls just swap its points, so the theme
            // colours below are picked at creation and a theme change shows only after the
            // polylines are reset by an empty track or a new view.
            if (outlinePolyline == null) {
                outlinePolyline = new Polyline(mapView);
                outlinePolyline.getPaint().setColor(mainActivity.getResources().getColor(R.color.colorPress));

                // GOLD gets the gold outline; DARK, NORMAL and BLACK all keep colorPress.
                ThemeMode themeMode = ThemeMode.fromId(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
                switch (themeMode) {
                    case GOLD:
                        outlinePolyline.getPaint().setColor(getResources().getColor(R.color.colorTrackOutlineGold));
                        break;
                    case DARK:
                        outlinePolyline.getPaint().setColor(getResources().getColor(R.color.colorPress));
                        break;
                    case NORMAL:
                        outlinePolyline.getPaint().setColor(getResources().getColor(R.color.colorPress));
                        break;
                    case BLACK:
                        outlinePolyline.getPaint().setColor(getResources().getColor(R.color.colorPress));
                        break;
                }

                // Round joins and caps below keep the 12 px line smooth at sharp turns and at both
                // ends.
                outlinePolyline.getPaint().setStrokeWidth(12);
                outlinePolyline.setPoints(points);

                outlinePolyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                outlinePolyline.getPaint().setStrokeCap(Paint.Cap.ROUND);

                // The outline is added before the inner line, so the inner line draws on top of
                // it.
                mapView.getOverlayManager().add(outlinePolyline);

            } else {
                outlinePolyline.setPoints(points);
            }

            // Same pattern as the outline: GOLD uses trail_center_gold, and the other three themes
            // use trail_center_light.
            if (innerPolyline == null) {
                innerPolyline = new Polyline(mapView);

                ThemeMode themeMode = ThemeMode.fromId(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
                switch (themeMode) {
                    case GOLD:
                        innerPolyline.getPaint().setColor(getResources().getColor(R.color.trail_center_gold));
                        break;
                    case DARK:
                        innerPolyline.getPaint().setColor(getResources().getColor(R.color.trail_center_light));
                        break;
                    case NORMAL:
                        innerPolyline.getPaint().setColor(getResources().getColor(R.color.trail_center_light));
                        break;
                    case BLACK:
                        innerPolyline.getPaint().setColor(getResources().getColor(R.color.trail_center_light));
                        break;
                }

                innerPolyline.getPaint().setStrokeWidth(8);
                innerPolyline.setPoints(points);

                innerPolyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                innerPolyline.getPaint().setStrokeCap(Paint.Cap.ROUND);

                mapView.getOverlayManager().add(innerPolyline);
            } else {
                innerPolyline.setPoints(points);
            }

            // The start marker sits on the first point and the end marker on the last; with a
            // single point both land on the same spot.
            if (showMarkers) {
                startMarker = new Marker(mapView);
                startMarker.setIcon(mainActivity.getResources().getDrawable(R.drawable.ic_start_point));
                // points is non-empty here because it has the same size as activityStats, which
                // was checked above.
                startMarker.setPosition(points.get(0));
                startMarker.setAnchor(0.5f, 0.5f);
                mapView.getOverlays().add(startMarker);

                endMarker = new Marker(mapView);
                endMarker.setIcon(mainActivity.getResources().getDrawable(R.drawable.ic_finish_point));
                endMarker.setPosition(points.get(points.size() - 1));
                endMarker.setAnchor(0.5f, 0.5f);
                mapView.getOverlays().add(endMarker);
            }
        } else {
            outlinePolyline = innerPolyline = null;
            mapView.getOverlays().clear();
            refreshOverlays();
        }
    }

    /**
     * The new tracker's listener calls this method again, so each tracker change builds a fresh
     * cursor overlay.
     */
    private void restartTracking() {
        cursorOverlay = new CursorOverlay(mainActivity, new MapTracker(mapView, new MapTracker.Listener() {
            @Override
            public void onChanged() {
                restartTracking();
            }
        }), mapView);
        cursorOverlay.enableMyLocation();
        // Clearing drops the previous cursor overlay from the list, and refreshOverlays then adds
        // the new one.
        mapView.getOverlays().clear();
        refreshOverlays();
    }

    /**
     * Appends overlays in a fixed order: slope tiles, outline, inner line, position marker, start
     * and end markers, then attribution, scale bar, cursor, rotation and compass. osmdroid draws
     * later entries on top. The method does not clear the list itself, so callers clear it first
     * to avoid duplicates.
     */
    private void refreshOverlays() {
        if (AppSettings.isSlopes(mainActivity)) {
            mapView.getOverlays().add(tileOverlay);
        }

        if (outlinePolyline != null) {
            mapView.getOverlayManager().add(outlinePolyline);
        }

        if (innerPolyline != null) {
            mapView.getOverlayManager().add(innerPolyline);
        }

        if (positionMarker != null) {
            mapView.getOverlays().add(positionMarker);
        }
        if (showMarkers) {
            if (startMarker != null) {
                mapView.getOverlays().add(startMarker);
            }
            if (endMarker != null) {
                mapView.getOverlays().add(endMarker);
            }
        }

        // These five are added on every call, whatever the track and settings state.
        mapView.getOverlays().add(myLocationOverlay);
        mapView.getOverlays().add(scaleBar);
        mapView.getOverlays().add(cursorOverlay);
        mapView.getOverlays().add(scaleOverlay);
        mapView.getOverlays().add(compassOverlay);
    }

    @Override
    public TextView getHeaderText() {
        return infoText;
    }

    @Override
    public void refreshMap() {
        // Does nothing until bindViews has created the map.
        if (mapView != null) {
            mapView.getOverlays().clear();
            refreshOverlays();
        }
    }

    @Override
    public void clearMap() {
    }

    @Override
    public void setMapInteracting(boolean isDragging) {
    }

    @Override
    public void updateMapState(MapType mapType) {
        if (mapView == null) {
            return;
        }

        // Stored map_type codes: NORMAL 1, TERRAIN 0, SATELLITE 2, HYBRID 3.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        switch (mapType) {
            case NORMAL:
                mapView.setTileSource(TileSources.STANDARD);
                editor.putInt("map_type", 1);
                break;
            case TERRAIN:
                mapView.setTileSource(TileSources.TERRAIN);
                editor.putInt("map_type", 0);
                break;
            case SATELLITE:
                mapView.setTileSource(TileSources.STANDARD);
                editor.putInt("map_type", 2);
                break;
            case HYBRID:
                mapView.setTileSource(TileSources.HYBRID);
                editor.putInt("map_type", 3);
                break;
        }
        // commit writes the preference synchronously on the calling thread and reports success,
        // unlike apply.
        editor.commit();

        // The list is cleared first, so the overlays already present are not added a second time.
        mapView.getOverlays().clear();
        refreshOverlays();
    }

    /**
     * Returns true only when zoomToTrack is requested and succeeds; a false argument, a detached
     * fragment or any exception gives false.
     */
    @Override
    public boolean followTrack(boolean zoomToTrack) {
        // When the fragment is not added, getActivity can be null, so the guard comes before the
        // casts below.
        if (!isAdded()) {
            return false;
        }

        final List<GeoCoordinate> items = ((MainActivity) getActivity()).getLaps();
        // showTrack, from the base fragment, receives the raw track point list alongside the laps
        // drawn by drawTrack.
        LinkedList trackPoints = ((MainActivity) getActivity()).getTrackPoints();
        try {
            drawTrack(items);
            showTrack(trackPoints);

            // With zoomToTrack false, the track is still drawn but the method falls through and
            // returns false.
            if (zoomToTrack) {
                return zoomToTrack(items);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Animates over 1000 ms and saves the target zoom, so later location follows in
     * onLocationChanged reuse it.
     */
    public void moveTo(double latitude, double longitute, float zoom) {
        if (mapView == null) {
            return;
        }
        mapView.getController().animateTo(new GeoPoint(latitude, longitute), (double) zoom, 1000L);

        if (mainActivity != null)
            AppSettings.setMapZoom(mainActivity, zoom);
    }

    /**
     * Returns false for an empty list, an exception while computing the box, a map that has not
     * been laid out yet, or a failed zoom; it returns true only after zoomToBoundingBox completes.
     */
    public boolean zoomToTrack(List<GeoCoordinate> activityStats) {
        final BoundingBox boundingBox;
        try {
            boundingBox = computeBoundingBox(activityStats);
            if (boundingBox == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // 55 dp of padding keeps the track off the screen edges; at a density of 3.0 it is 165 px.
        float padding = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, mainActivity.getResources().getDisplayMetrics());
        // Before its first layout the map has no size to fit the box in (osmdroid never returns).
        if (!mapView.isLayoutOccurred()) {
            return false;
        }
        try {
            // Passing false jumps to the box without animation.
            mapView.zoomToBoundingBox(boundingBox, false, (int) padding);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether fine location is granted right now. When it is not, a request is also
     * started, and its answer arrives later through the activity's permission callback with
     * request code 678.
     */
    public boolean hasLocationPermission(Activity activity) {
        if (activity == null)
            return false;
        boolean res = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions is asynchronous, so res stays false even if the user grants the
            // permission afterwards.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    678);
            res = false;
        }
        return res;
    }

    /**
     * A null element throws when its latitude is read.
     */
    public List<GeoPoint> toGeoPoints(List<GeoCoordinate> activityStats) {
        List<GeoPoint> result = new ArrayList<>();

        for (GeoCoordinate item : activityStats) {
            result.add(new GeoPoint(item.latitude, item.longitude));
        }

        return result;
    }

    /**
     * The first element sets all four edges. If that element is null, the edges begin at 0, so the
     * box always contains latitude 0 and longitude 0. An empty list gives no box.
     */
    public BoundingBox computeBoundingBox(List<GeoCoordinate> activityStats) {
        // An empty list gives null, which zoomToTrack treats as nothing to zoom to.
        if (activityStats.isEmpty()) {
            return null;
        }
        double north = 0, east = 0, south = 0, west = 0;
        // Null entries are skipped. For (46.1, 7.0) then (46.3, 6.8), index 0 seeds north = south
        // = 46.1 and east = west = 7.0, and the second point raises north to 46.3 and lowers west
        // to 6.8.
        for (int index = 0; index < activityStats.size(); index++) {
            if (activityStats.get(index) == null) continue;

            double latitude = activityStats.get(index).latitude;
            double longitude = activityStats.get(index).longitude;

            // The index 0 test makes the first element overwrite the zero start values, even when
            // it is lower or higher than 0.
            if (index == 0 || latitude > north) {
                north = latitude;
            }

            if (index == 0 || latitude < south) {
                south = latitude;
            }

            if (index == 0 || longitude < west) {
                west = longitude;
            }

            if (index == 0 || longitude > east) {
                east = longitude;
            }
        }

        // BoundingBox takes its edges in north, east, south, west order.
        return new BoundingBox(north, east, south, west);
    }

    /**
     * Builds the slopes source for zoom levels 1–20 with 256 px PNG tiles. osmdroid forms tile
     * URLs as base/z/x/y.png, so zoom 10, x 530, y 360 becomes …/slopes/10/530/360.png.
     */
    public org.osmdroid.tileprovider.tilesource.ITileSource createTileSource() {
        String name = "waymarkedtrails";
        // The map's own maximum zoom is set to 19 in bindViews, so level 20 of this source is not
        // reached through the map.
        return new XYTileSource(
                name,
                1,
                20,
                256,
                ".png",
                new String[]{
                "https://tile.waymarkedtrails.org/slopes/"
        },
                "\u00a9 waymarkedtrails");
    }

    /**
     * Places the current position from status.getSport() on the map and, when followElevation is
     * set, pans to it at the saved zoom.
     */
    @Override
    public void onLocationChanged(ActivityStats status) {
        if (mapView != null) {
            // The marker is created and added on the first update; later updates only move it.
            // Because it is a field, refreshOverlays adds it back after each clear.
            if (positionMarker == null) {
                positionMarker = new Marker(mapView);
                positionMarker.setIcon(mainActivity.getResources().getDrawable(R.drawable.ic_point));
                positionMarker.setPosition(new GeoPoint(status.getSport().latitude, status.getSport().longitude));
                positionMarker.setAnchor(0.5f, 0.5f);
                mapView.getOverlays().add(positionMarker);
            } else {
                positionMarker.setPosition(new GeoPoint(status.getSport().latitude, status.getSport().longitude));
            }

            // Each update re-centres the map over 1000 ms through moveTo, which also saves the
            // zoom again.
            if (followElevation) {
                moveTo(status.getSport().latitude, status.getSport().longitude, AppSettings.getMapZoom(getContext()));
            }
        }
    }

    /**
     * Switches the elevation chart to unit 1 and sets the imperial flag; both targets are skipped
     * when null.
     */
    @Override
    public void startTracking() {
        if (!isAdded()) {
            return;
        }

        if (elevationChart != null) {
            elevationChart.setUnit(1);
        }
        if (unitSettings != null) {
            unitSettings.setmIsImperial(true);
        }
    }

    /**
     * Mirrors startTracking: unit 0 and the imperial flag cleared, but only while the fragment is
     * added.
     */
    @Override
    public void stopTracking() {
        if (!isAdded()) {
            return;
        }

        if (elevationChart != null) {
            elevationChart.setUnit(0);
        }
        if (unitSettings != null) {
            unitSettings.setmIsImperial(false);
        }
    }
}
