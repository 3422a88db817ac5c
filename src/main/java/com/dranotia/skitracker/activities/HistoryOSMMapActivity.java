/*
 * Shows a recorded track from history on an osmdroid map inside the base class's bottom layout,
 * with a slopes tile layer, scale bar, compass, rotation gestures, a location cursor and three
 * added buttons for zoom in, zoom out and fitting the track. initMap builds the MapView and its
 * overlays; drawTrack turns the route list into GeoPoints, creates or updates two polylines and
 * adds start and end markers, and refreshViews follows it a second later with a fit to the track's
 * bounding box. Overlays are kept in fields shared by all methods, and after the overlay list is
 * cleared refreshOverlays re-adds the ones that exist in a fixed drawing order. Map type and zoom
 * level are written to shared preferences.
 */
package com.dranotia.skitracker.activities;

import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.Polyline;
import overlays.SlopesOverlay;

import util.AppUtils;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import mapoverlays.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import tilesources.TileSources;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import com.dranotia.skitracker.R;
import app.altimeter.AppSettings;
import app.model.ActivityStats;
import app.model.MapRoute;
import types.MapType;
import app.theme.ThemeMode;
import mapoverlays.CursorOverlay;
import mapoverlays.MapTracker;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

public class HistoryOSMMapActivity extends HistoryMapActivity {

	/**
	 * Holds this instance so the anonymous listeners and helper methods can reach resources and
	 * preferences; it must be set before configureOsmdroid runs, which reads it.
	 */
	private HistoryOSMMapActivity activity;

	/**
	 * Created once by drawTrack on the first non-empty route and afterwards only given new points,
	 * so its paint and theme colour are fixed at creation.
	 */
	private Polyline trackLine;
	private Polyline trackLineOutline;
	
	private Marker currentPositionMarker;
	private Marker startMarker;
	private Marker endMarker;
	
	private CursorOverlay locationOverlay;


	/**
	 * Stays null until initMap runs; updateCurrentPosition, refreshUnits, setMapType and drawTrack
	 * return early while it is null.
	 */
	private MapView mapView = null;

	private ScaleBarOverlay scaleBarOverlay;
	private RotationGestureOverlay touchOverlay;

	private CopyrightOverlay copyrightOverlay;
	private SlopesOverlay trailTileOverlay;
	private CompassOverlay compassOverlay;
	private MapTileProviderBasic tileProvider;
	private ImageView zoomToTrackButton;

	/**
	 * Shared by the rotation overlay and the multi-touch setting so both gestures are switched
	 * together.
	 */
	private final boolean isEnabled = true;

	@Override
	protected void initMap() {
		activity = this;

		// Runs before the MapView is constructed, because osmdroid reads its global Configuration
		// (cache paths, user agent) when a map view and its tile provider are created.
		configureOsmdroid(getApplicationContext());


		mapView = new MapView(activity.getApplicationContext());
		mapView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		bottomLayout.addView(mapView, 0);
		mapView.setVisibility(View.VISIBLE);

		mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

		mapView.setMultiTouchControls(true);
		mapView.setTilesScaledToDpi(true);
		mapView.setFlingEnabled(true);
		mapView.setUseDataConnection(true);

		// Zoom is limited to 2..19; the zoom buttons clamp against these same limits.
		mapView.setMaxZoomLevel(19.0);
		mapView.setMinZoomLevel(2.0);

		// add copyright overlay
		copyrightOverlay = new CopyrightOverlay(activity);
		copyrightOverlay.setAlignBottom(false);
		copyrightOverlay.setAlignRight(true);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		// add scale bar (in upper center)
		scaleBarOverlay = new ScaleBarOverlay(mapView);

		scaleBarOverlay.setEnabled(true);
		// Places the scale bar horizontally at half the screen width and 10 px from the top, e.g.
		// 540 px on a 1080 px wide display.
		scaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);

		// The tracker's listener rebuilds the cursor overlay through initLocationOverlay whenever
		// the tracker reports a change.
		locationOverlay = new CursorOverlay(activity, new MapTracker(mapView, new MapTracker.Listener() {
			@Override
			public void onChanged() {
				initLocationOverlay();
			}
		}), mapView);
		locationOverlay.enableMyLocation();

		// This provider feeds only the slopes overlay, so the slopes layer is fetched
		// independently of the base tile source chosen in setMapType.
		tileProvider = new MapTileProviderBasic(activity.getApplicationContext(), createTileSource());

		trailTileOverlay = new SlopesOverlay(tileProvider, activity.getApplicationContext());

		touchOverlay = new RotationGestureOverlay(mapView);

		touchOverlay.setEnabled(isEnabled);
		
		mapView.setMultiTouchControls(isEnabled);

		// add compass overlay
		compassOverlay = new CompassOverlay(new InternalCompassOrientationProvider(activity), mapView);
		compassOverlay.enableCompass();

		// The compass drawable must be a bitmap resource, since the cast to BitmapDrawable fails
		// for any other drawable type.
		Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.compass)).getBitmap();
		compassOverlay.setBitmaps(b, b);

		// The centre is measured in pixels from the bitmap's top-left corner, minus half a pixel;
		// a 48 px wide bitmap gives x = 24 - 0.5 = 23.5.
		float x = ((float) b.getWidth() / 2) - 0.5f;
		float y = ((float) b.getHeight() / 2) - 0.5f;
		compassOverlay.setCompassCenter(x, y);
		
		mapView.addMapListener(new MapListener() {
			@Override
			public boolean onScroll(ScrollEvent event) {
				// Any pan resets the fit-to-track button icon; the button field is read when the
				// event fires, not when the listener is registered.
				zoomToTrackButton.setImageResource(R.drawable.zoom_to_center);
				return false;
			}

			@Override
			public boolean onZoom(ZoomEvent event) {
				// Every zoom change, whether by gesture or button, is persisted as a float through
				// AppSettings.
				AppSettings.setMapZoom(activity.getApplicationContext(), (float) event.getZoomLevel());
				return false;
			}
		});

		
		// If anything in the button setup throws, the stack trace is printed and initMap goes on
		// with the remaining setup, so the map still works but some or all of the three buttons
		// are not added.
		try{
			int height = 39;
			// Both sides are 39 dp converted to pixels and truncated to int; at density 2.0 that
			// is 78 px.
			RelativeLayout.LayoutParams zoomToTrackParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
			
			zoomToTrackButton = new ImageView(activity);
			
			zoomToTrackButton.setImageResource(R.drawable.zoom_to_center);
			zoomToTrackButton.setBackgroundResource(R.drawable.round_corner_dark);
			
			zoomToTrackParams.setMargins(
					(int)activity.getResources().getDimension(R.dimen.fab_margin), 
					0, 
					(int)activity.getResources().getDimension(R.dimen.fab_margin), 
					(int)activity.getResources().getDimension(R.dimen.fab_bottom_margin) 
				);
			// ID 3 is the zoom-in button, so this button sits above it, and ALIGN_PARENT_BOTTOM
			// plus its bottom margin lift it into a stack at the lower right.
			zoomToTrackParams.addRule(RelativeLayout.ABOVE,3);
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
			// These margins replace the ones set above; the bottom margin is 2 * fab_margin_big +
			// 2 * 39 dp, so at density 2.0 with a 16 px margin it is 32 + 156 = 188 px, clearing
			// the two zoom buttons below it.
			zoomToTrackParams.setMargins((int) ((int)activity.getResources().getDimension(R.dimen.fab_margin)), 0, (int)activity.getResources().getDimension(R.dimen.fab_margin_big), ((int)activity.getResources().getDimension(R.dimen.fab_margin_big)*2)+(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics())*2));
			zoomToTrackButton.setLayoutParams(zoomToTrackParams);
			zoomToTrackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			zoomToTrackButton.setClickable(true);
			zoomToTrackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping before routes has been set does nothing.
					if(routes != null)
						zoomToTrack(routes);
				}
			});			
			
			
			// ZOOM IN			  
			height = 39;
			zoomToTrackParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
			zoomToTrackParams.addRule(RelativeLayout.ABOVE,3);
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
			// The bottom margin is fab_margin_big plus one button height (39 dp), which places
			// zoom-in directly above zoom-out, whose bottom margin is fab_margin_big alone.
			zoomToTrackParams.setMargins((int)activity.getResources().getDimension(R.dimen.fab_margin), 
					0, 
					(int)activity.getResources().getDimension(R.dimen.fab_margin_big) , 
					((int)activity.getResources().getDimension(R.dimen.fab_margin_big) +(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics())*1))
				);
			final View zoomIn = new ImageView(activity);
			zoomIn.setId(3);
			// The second ABOVE rule overwrites the earlier one, so zoom-in is laid out above the
			// view with ID 4, the zoom-out button.
			zoomToTrackParams.addRule(RelativeLayout.ABOVE , 4);
			
			((ImageView)zoomIn).setImageResource(R.drawable.ic_add_black_24dp);
			zoomIn.setBackgroundResource(R.drawable.round_corner_dark);
			
			zoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One level up, capped at the map maximum: from 18.5 the target is min(19,
					// 19.5) = 19.
					final double newZoomLevel = Math.min(
							mapView.getMaxZoomLevel(),
							mapView.getZoomLevelDouble() + 1
					);

					// Animates over 500 ms around the current centre, so only the zoom level
					// changes.
					mapView.getController().animateTo(mapView.getMapCenter(), newZoomLevel, 500L);

					if (!(activity == null)) {
						AppSettings.setMapZoom(activity, (float)newZoomLevel);
					}
				}
			});


			zoomIn.setLayoutParams(zoomToTrackParams);
			
			
			// ZOOM OUT
			height = 39;
			zoomToTrackParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
			// Zoom-out is the bottom button: no ABOVE rule, since zoom-in already sits above it.
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
			zoomToTrackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
			zoomToTrackParams.setMargins((int)activity.getResources().getDimension(R.dimen.fab_margin), 0, (int)activity.getResources().getDimension(R.dimen.fab_margin_big) , (int)activity.getResources().getDimension(R.dimen.fab_margin_big));
			View zoomOut = new ImageView(activity);
			zoomOut.setId(4);
			
			((ImageView)zoomOut).setImageResource(R.drawable.ic_remove_black_24dp);
			zoomOut.setBackgroundResource(R.drawable.round_corner_dark);
			
			zoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One level down, floored at the map minimum: from 2.5 the target is max(2,
					// 1.5) = 2.
					final double newZoomLevel = Math.max(
							mapView.getMinZoomLevel(),
							mapView.getZoomLevelDouble() - 1
					);

					mapView.getController().animateTo(mapView.getMapCenter(), newZoomLevel, 500L);

					if (!(activity == null)) {
						AppSettings.setMapZoom(activity, (float) newZoomLevel);
					}
				}
			});
			zoomOut.setLayoutParams(zoomToTrackParams);
			
			// The buttons are added after the MapView, which was inserted at index 0, so they are
			// drawn on top of the map.
			bottomLayout.addView(zoomOut);
			bottomLayout.addView(zoomIn);
			bottomLayout.addView(zoomToTrackButton);
				
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
				
		// The floating button panel is shown only on phones; on tablets its visibility is left
		// unchanged.
		if(activity != null && !AppUtils.isTablet(activity)) {
			if(activity.findViewById(R.id.float_button_panel) != null)
				activity.findViewById(R.id.float_button_panel).setVisibility(View.VISIBLE);
		}
		
		// The map view is new here, so the overlay list is filled without clearing it first; the
		// track lines and markers are still null at this point and are skipped.
		refreshOverlays();
		
		// When true, updateCurrentPosition keeps re-centring the map on each new position.
		followElevation = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("follow_elevation", false);

		chartView.setCallbacks(this);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// On phones the empty-state text is made visible here.
		if(AppUtils.isTablet(activity) == false)
			emptyText.setVisibility(View.VISIBLE);
		
		loadingIndicator.hide();
	}

			
	@Override
	protected void updateCurrentPosition(ActivityStats model) {		
		// Position updates arriving before initMap has built the map are dropped.
		if (mapView == null)
			return;
		
		// The marker is created and added once; later calls only move it, and refreshOverlays
		// re-adds it after the overlay list is cleared.
		if (currentPositionMarker == null) {
			
			currentPositionMarker = new Marker(mapView);
			Drawable nd = activity.getResources().getDrawable(R.drawable.ic_location_arrow_24dp);
			currentPositionMarker.setIcon(nd);
			currentPositionMarker.setPosition(new GeoPoint(model.getSport().latitude, model.getSport().longitude));
			// An anchor of 0.5, 0.5 centres the arrow icon on the coordinate instead of hanging it
			// from its bottom edge.
			currentPositionMarker.setAnchor(0.5f, 0.5f);

			mapView.getOverlays().add(currentPositionMarker);
		}
		else{
			currentPositionMarker.setPosition(new GeoPoint(model.getSport().latitude, model.getSport().longitude));
		}

		// keep the map centred on the current position when following
		if (followElevation) {
			mapView.getController().setCenter(new GeoPoint(model.getSport().latitude, model.getSport().longitude));
		}

	}

	@Override
	public void refreshUnits() {		
		if (mapView != null) {
			// Clearing and then re-adding rebuilds the overlay list from the current fields in
			// drawing order.
			mapView.getOverlays().clear();
			refreshOverlays();
		}
	}

	@Override
	public void setMapType(MapType t) {
		if (mapView == null)
			return;

		// Each map type is stored as 0 to 3 under history_map_type; commit writes synchronously
		// before the overlays are rebuilt.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();;
		
		switch (t) {
			case TERRAIN:
				mapView.setTileSource(TileSources.TERRAIN);
				editor.putInt("history_map_type", 0);
				break;
			case NORMAL:
				mapView.setTileSource(TileSources.STANDARD);
				editor.putInt("history_map_type", 1);
				break;
			case SATELLITE:
				mapView.setTileSource(TileSources.STANDARD);
				editor.putInt("history_map_type", 2);
				break;
			case HYBRID:
				mapView.setTileSource(TileSources.HYBRID);		
				editor.putInt("history_map_type", 3);
				break;
		}
		
		editor.commit();

		// Cleared first, so the overlays already present are not added a second time.
		mapView.getOverlays().clear();
		refreshOverlays();
	}

	@Override
	public void onExportClicked() {
		// Fits the map to the current routes; the boolean result of zoomToTrack is ignored.
		zoomToTrack(routes);		
	}

	@Override
	protected void refreshViews() {
		drawTrack(routes);	
		
		// The fit is delayed by one second on this thread's Looper, after drawTrack has added the
		// track overlays.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	onExportClicked();
		    }
		}, 1000);
	}

	/**
	 * Returns false without moving the map when no bounds can be computed, including when
	 * computeBounds throws (for example on a null list), or when osmdroid rejects the zoom;
	 * returns true after a successful fit.
	 */
	public boolean zoomToTrack(List<MapRoute> points) {
		BoundingBox bb = null;
		try {
			bb = computeBounds(points);
			if (bb == null)
				return false;
		} catch (Exception e) {
			return false;
		}
			
		float heightt = 55;
		// A 55 dp border keeps the track clear of the map edges; at density 3.0 it becomes 165 px.
		float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightt, activity.getResources().getDisplayMetrics());

		try{
			// The false argument fits the box immediately without animation.
			mapView.zoomToBoundingBox(bb, false, (int) h);
		}
		catch(Exception ex){
			return false;
		}
		
		return true;
	}

	private void drawTrack(List<MapRoute> points) {

		if (mapView == null) {
			return;
		}
		
		// Index 0 of this list is the start of the track and the last index its end, as
		// toGeoPoints keeps the route order.
		List<GeoPoint> geoPoints = toGeoPoints(points);

		if (points.size() > 0) {
			
			if (trackLine == null) {
				
				trackLine = new Polyline(mapView);
				
				// The theme switch below sets the final colour for the four listed themes; this
				// default remains for any other theme value.
				trackLine.getPaint().setColor(activity.getResources().getColor(R.color.track_line));
				ThemeMode tid = ThemeMode.fromId(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));

				switch(tid){
					case GOLD:
						trackLine.getPaint().setColor(getResources().getColor(R.color.track_line_gold));
						break;
						
					case DARK:
						trackLine.getPaint().setColor(getResources().getColor(R.color.track_line));
						break;
					case NORMAL:
						trackLine.getPaint().setColor(getResources().getColor(R.color.track_line));
						break;

					case BLACK:
						trackLine.getPaint().setColor(getResources().getColor(R.color.track_line));
						break;
				}

				
				// The 12 px line is added before the 8 px outline, and osmdroid draws overlays in
				// list order, so the thinner line sits on top and leaves a (12 - 8) / 2 = 2 px
				// band of this colour on each side.
				trackLine.getPaint().setStrokeWidth(12.0f);
				trackLine.setPoints(geoPoints);
				
				trackLine.getPaint().setStrokeJoin(Paint.Join.ROUND);
				trackLine.getPaint().setStrokeCap(Paint.Cap.ROUND);
					
				mapView.getOverlayManager().add(trackLine);
			}
			else{
				trackLine.setPoints(geoPoints);
			}

	
				if (trackLineOutline == null) {
					
					trackLineOutline = new Polyline(mapView);

					ThemeMode tid = ThemeMode.fromId(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));

					switch(tid){
						case GOLD:
							trackLineOutline.getPaint().setColor(getResources().getColor(R.color.track_line_black_gold));
							break;
							
						case DARK:
							trackLineOutline.getPaint().setColor(getResources().getColor(R.color.track_line_black));
							break;
						case NORMAL:
							trackLineOutline.getPaint().setColor(getResources().getColor(R.color.track_line_black));
							break;

						case BLACK:
							trackLineOutline.getPaint().setColor(getResources().getColor(R.color.track_line_black));
							break;
					}
					
					trackLineOutline.getPaint().setStrokeWidth(8.0f);
					trackLineOutline.setPoints(geoPoints);
					
					trackLineOutline.getPaint().setStrokeJoin(Paint.Join.ROUND);
					trackLineOutline.getPaint().setStrokeCap(Paint.Cap.ROUND);
					
					mapView.getOverlayManager().add(trackLineOutline);
				}
				else{
					trackLineOutline.setPoints(geoPoints);
				}

			// New start and end markers are built on each call with a non-empty route; with a
			// single point both sit on the same coordinate.
			startMarker = new Marker(mapView);
			Drawable nd = activity.getResources().getDrawable(R.drawable.ic_map_point_start);
			startMarker.setIcon(nd);
			startMarker.setPosition(geoPoints.get(0));
			startMarker.setAnchor(0.5f, 0.5f);

			mapView.getOverlays().add(startMarker);
			
			endMarker = new Marker(mapView);
			nd = activity.getResources().getDrawable(R.drawable.ic_map_point_end);
			endMarker.setIcon(nd);
			endMarker.setPosition(geoPoints.get(geoPoints.size() - 1));
			endMarker.setAnchor(0.5f, 0.5f);
			
			mapView.getOverlays().add(endMarker);
			
			
			
		} else {
			// With an empty route the list is cleared and rebuilt, so the base overlays remain in
			// place.
			mapView.getOverlays().clear();	
			refreshOverlays();
		}

	}

	/**
	 * Called by the tracker listener; the new CursorOverlay gets its own tracker whose listener
	 * calls this method again, so every rebuild stays wired for the next change.
	 */
	private void initLocationOverlay() {
		locationOverlay = new CursorOverlay(activity, new MapTracker(mapView, new MapTracker.Listener() {
			@Override
			public void onChanged() {
				initLocationOverlay();
			}
		}), mapView);
		locationOverlay.enableMyLocation();

		// Clearing before the rebuild lets refreshOverlays add the new locationOverlay in place of
		// the old one rather than next to it.
		mapView.getOverlays().clear();
		refreshOverlays();
	}

	// re-adds all overlays that exist, in drawing order
	private void refreshOverlays() {
		if (AppSettings.isSlopes(activity)) {
			mapView.getOverlays().add(trailTileOverlay);
		}
		if (trackLine != null) {
			mapView.getOverlayManager().add(trackLine);
		}
		if (trackLineOutline != null) {
			mapView.getOverlayManager().add(trackLineOutline);
		}
		if (currentPositionMarker != null) {
			mapView.getOverlays().add(currentPositionMarker);
		}
		if (startMarker != null) {
			mapView.getOverlays().add(startMarker);
		}
		if (endMarker != null) {
			mapView.getOverlays().add(endMarker);
		}
		mapView.getOverlays().add(copyrightOverlay);
		mapView.getOverlays().add(scaleBarOverlay);
		mapView.getOverlays().add(locationOverlay);
		mapView.getOverlays().add(touchOverlay);
		mapView.getOverlays().add(compassOverlay);
	}
	
	/**
	 * Builds one GeoPoint per route entry in the same order; an empty route gives an empty list.
	 */
	public List<GeoPoint> toGeoPoints(List<MapRoute> points) {
		List<GeoPoint> gps = new ArrayList<GeoPoint>();
		
		for(int i = 0; i != points.size(); i++) {
			MapRoute p = points.get(i);
			gps.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
		}
		
		return gps;
	}
	

	/**
	 * The first non-null point seeds all four limits through the found flag, so the zero start
	 * values never enter the box; null entries are skipped, and an empty or all-null list returns
	 * null.
	 */
	public BoundingBox computeBounds(List<MapRoute> points) {
		double minlat = 0;
		double minlon = 0;

		double maxlat = 0;
		double maxlon = 0;
		boolean found = false;

		for (int i = 0; i < points.size(); i++) {
			
			if(points.get(i) == null)
				continue;
			
			double lat = points.get(i).getLatitude();
			double lon = points.get(i).getLongitude();

			if (!found || lat > maxlat)
				maxlat = lat;

			if (!found || lat < minlat)
				minlat = lat;

			if (!found || lon < minlon)
				minlon = lon;

			if (!found || lon > maxlon)
				maxlon = lon;

			found = true;
		}

		if (!found)
			return null;

		// Arguments are north, east, south, west: points (46.1, 7.2) and (46.3, 7.0) give north
		// 46.3, east 7.2, south 46.1, west 7.0.
		return new BoundingBox(maxlat, maxlon, minlat, minlon);
	}
	
	public org.osmdroid.tileprovider.tilesource.ITileSource createTileSource() {
        final org.osmdroid.tileprovider.tilesource.ITileSource tileSource = new XYTileSource(
                "waymarkedtrails",
                1,
                20,
                256,
                ".png",
                new String[]{
					"https://tile.waymarkedtrails.org/slopes/",
                        }, "\u00A9 waymarkedtrails");

        return tileSource;
    }

    private void configureOsmdroid(Context ct) {
        // tiles and cache are kept in the app's cache directory
        Configuration.getInstance().setOsmdroidBasePath(new File(ct.getCacheDir(), "maps"));
        // The tile cache is a separate directory next to the base path, also under the cache
        // directory, so the system may clear it when storage runs low.
        Configuration.getInstance().setOsmdroidTileCache(new File(ct.getCacheDir(), "mapsCache"));

        final IConfigurationProvider cfg = Configuration.getInstance();
        // Loads the rest of the osmdroid settings from the app's preferences.
        cfg.load(activity, AppUtils.getPreferences(activity));

        // the package name is sent as user agent with tile requests
        Configuration.getInstance().setUserAgentValue(activity.getPackageName());
    }

}
