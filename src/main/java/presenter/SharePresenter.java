package presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.util.List;

import app.db.SkiDatabase;
import app.model.Session;

/**
 * Presenter of the share screen: loads the saved session and its route on a worker thread and
 * hands them to the view on the UI thread, checks the storage permission and captures the card.
 */
public class SharePresenter {

    public interface ShareView {
        void requestStoragePermission();
        void onLoadStarted();
        void onLoadFinished();
        void closeScreen();
        void initMap();
        void bindSensorValues(Session session);
        void showDialog(AlertDialog dialog);
        void showOverlayPanel();
        void hideOverlayPanel();
        Context getContext();
        MapView getMap();
        void redrawRoute();
        void onRouteUpdated(List routePoints);
        Activity getActivity();
    }

    /** Request code of the app-details screen opened after a denied permission. */
    private static final int SETTINGS_REQUEST_CODE = 8768;

    private ShareView view;
    private long sessionId = -1;
    private long routeSessionId = -1;

    public SharePresenter(ShareView view) {
        this.view = view;
    }

    /** Below API 28 the card needs the storage permission, as ShareActivity asks for it there. */
    public boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                || ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Sets up the map at once when the permission is there, otherwise asks for it first. */
    public void checkPermissions() {
        if (hasStoragePermission()) {
            view.initMap();
        } else {
            view.requestStoragePermission();
        }
    }

    public void loadSession(long sessionId) {
        this.sessionId = sessionId;
    }

    public void loadRoute(long sessionId) {
        this.routeSessionId = sessionId;
    }

    /**
     * Reads the session and its route (oldest point first) off the UI thread; an unknown session
     * closes the screen.
     */
    public void loadData() {
        if (sessionId < 0) {
            return;
        }
        view.onLoadStarted();
        view.showOverlayPanel();
        final Context context = view.getContext();
        new Thread() {
            public void run() {
                final Session session = SkiDatabase.getInstance(context).getSession(sessionId);
                final List route = routeSessionId < 0 ? null
                        : SkiDatabase.getInstance(context).getMapRoutesAscending(routeSessionId);
                final ShareView target = view;
                if (target == null) {
                    return;
                }
                target.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        if (session == null) {
                            view.closeScreen();
                            return;
                        }
                        view.hideOverlayPanel();
                        view.bindSensorValues(session);
                        if (route != null) {
                            view.onRouteUpdated(route);
                        }
                        view.onLoadFinished();
                    }
                });
            }
        }.start();
    }

    /** The route may have been loaded before the map existed. */
    public void onMapReady() {
        view.redrawRoute();
    }

    /** Null for an empty route. */
    public BoundingBox getBoundingBox(List<GeoPoint> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        return BoundingBox.fromGeoPoints(points);
    }

    /** Draws the view as it is laid out into a new bitmap. */
    public Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Without the permission the card cannot be shared: offer the app settings or leave. */
    public void onPermissionDenied() {
        final Activity activity = view.getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_denied_title)
                .setCancelable(false)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        view.closeScreen();
                    }
                })
                .create();
        view.showDialog(dialog);
    }

    /** Back from the app settings: the map, or the screen closes when still denied. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (hasStoragePermission()) {
                view.initMap();
            } else {
                view.closeScreen();
            }
        }
    }

    public void destroy() {
        view = null;
    }
}
