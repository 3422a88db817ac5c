package app.altimeter;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Writes tracks as GPX. */
public class GpxExporter {

    /** One track point as GPX needs it. */
    public interface GpxPoint {
        double getLatitude();

        double getLongitude();

        long getTimestamp();

        double getAltitude();
    }

    /** One named track. */
    public interface GpxTrackSource {
        GpxPoint[] getPoints();

        String getName();
    }

    /**
     * Told how an export ended: status 0 is success, -1 no tracks, -2 no internet, -3 a database
     * error. onGpxReady carries the GPX text, onFileReady a written file.
     */
    public interface GpxExportCallback {
        void onGpxReady(int status, String content);

        void onFileReady(int status, java.io.File file);
    }

    /**
     * Builds one GPX document with a track per source (null sources and sources without points
     * are left out) and hands it to the callback on the calling thread; -1 when no point is left.
     */
    public void export(Context context, List<? extends GpxTrackSource> tracks, GpxExportCallback callback) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder gpx = new StringBuilder();
        gpx.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"SkiTracker\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        int count = 0;
        for (GpxTrackSource track : tracks) {
            if (track == null || track.getPoints() == null || track.getPoints().length == 0) {
                continue;
            }
            gpx.append(" <trk>\n  <name>").append(escape(track.getName())).append("</name>\n  <trkseg>\n");
            for (GpxPoint p : track.getPoints()) {
                gpx.append(String.format(Locale.US, "   <trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                        p.getLatitude(), p.getLongitude(), p.getAltitude(), time.format(new Date(p.getTimestamp()))));
                count++;
            }
            gpx.append("  </trkseg>\n </trk>\n");
        }
        gpx.append("</gpx>\n");
        if (count == 0) {
            callback.onGpxReady(-1, null);
        } else {
            callback.onGpxReady(0, gpx.toString());
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
