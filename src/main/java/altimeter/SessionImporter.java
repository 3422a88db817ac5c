/*
 * The constructor does all the work. Each file is parsed by readTrack, which passes every closed
 * trkpt to addPoint for checking through parse and parseTime. The points that pass get a speed and
 * the session id, and SessionCalculator.buildSession turns them into the route and session that
 * the getters return. saveSessions is separate and only reloads the shared DataCache.
 */
package altimeter;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.altimeter.GeoMath;
import app.altimeter.SessionCalculator;
import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.RouteValidation;
import app.model.Session;
import io.CorruptedEntry;
import utils.DataCache;

/**
 * Reads GPX files into sessions. Each file gives one session (all its track points, keyed by the
 * first point's time); a session already in the database is left out. Points with a bad time,
 * latitude, longitude or altitude are dropped, and a file that keeps fewer than two points because
 * of them, or that cannot be parsed, is reported as corrupted.
 */
public class SessionImporter {

    /**
     * Filled together with importedSessions, so index i of both lists belongs to the same file.
     */
    private final List<RouteValidation> routes = new ArrayList<>();
    private final List<Session> importedSessions = new ArrayList<>();
    /**
     * Created only by addCorrupted, so getCorruptedEntries returns null rather than an empty list
     * when no file failed.
     */
    private ArrayList<CorruptedEntry> corruptedEntries;

    public SessionImporter(Context context, List<File> files) {
        SkiDatabase db = SkiDatabase.getInstance(context);
        for (File file : files) {
            if (file == null) {
                continue;
            }
            ArrayList<RouteValidation.ValidationIssue> issues = new ArrayList<>();
            ArrayList<MapRoute> points = new ArrayList<>();
            String name;
            try (InputStream in = new FileInputStream(file)) {
                name = readTrack(in, points, issues);
            } catch (Exception e) {
                addCorrupted(file, null);
                continue;
            }
            // A file that simply has too few points, without any dropped point, is skipped with no
            // corrupted entry.
            if (points.size() < 2) {
                if (!issues.isEmpty()) {
                    addCorrupted(file, issues);
                }
                continue;
            }
            // The first valid point's time in milliseconds becomes the session id, so importing
            // the same track again hits hasSession and is skipped.
            long sessionId = points.get(0).getTimestamp();
            if (db.hasSession(sessionId)) {
                continue;
            }
            ArrayList<MapRoute> sessionPoints = new ArrayList<>();
            MapRoute last = null;
            for (MapRoute p : points) {
                float speed = 0;
                // Metres from the previous point divided by seconds, times 3.6, gives km/h: 100 m
                // in 10000 ms gives 100 / 10 * 3.6 = 36. The first point, and any point whose time
                // does not move forward, keeps 0, which also avoids dividing by zero.
                if (last != null && p.getTimestamp() > last.getTimestamp()) {
                    speed = GeoMath.distance(last.getLatitude(), last.getLongitude(), p.getLatitude(), p.getLongitude())
                            / ((p.getTimestamp() - last.getTimestamp()) / 1000f) * 3.6f;
                }
                sessionPoints.add(new MapRoute(sessionId, p.getLatitude(), p.getLongitude(), p.getTimestamp(), p.getAltitude(), speed, speed, p.getTimestamp(), 0));
                last = p;
            }
            Session session = new Session(sessionId, name != null ? name : file.getName(), "", 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, System.currentTimeMillis());
            RouteValidation route = SessionCalculator.buildSession(context, session, sessionPoints);
            routes.add(route);
            importedSessions.add(route.session);
        }
    }

    private void addCorrupted(File file, ArrayList issues) {
        if (corruptedEntries == null) {
            corruptedEntries = new ArrayList<>();
        }
        corruptedEntries.add(new CorruptedEntry(file.getAbsolutePath(), issues));
    }

    /** Fills points with the valid track points and issues with the faults seen; returns the track name. */
    private static String readTrack(InputStream in, List<MapRoute> points, List<RouteValidation.ValidationIssue> issues) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        String name = null;
        String lat = null, lon = null, ele = null, time = null;
        boolean inPoint = false;
        String tag = null;
        // START_TAG remembers the element name and END_TAG clears it, so whitespace between
        // elements is never taken as a value.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("trkpt".equals(tag)) {
                    inPoint = true;
                    lat = parser.getAttributeValue(null, "lat");
                    lon = parser.getAttributeValue(null, "lon");
                    // ele and time are reset at each trkpt, so a point without them cannot inherit
                    // the previous point's values; lat and lon are null when the attributes are
                    // missing.
                    ele = null;
                    time = null;
                }
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText().trim();
                if (inPoint && "ele".equals(tag)) {
                    ele = text;
                } else if (inPoint && "time".equals(tag)) {
                    time = text;
                } else if (!inPoint && "name".equals(tag) && name == null && !text.isEmpty()) {
                    name = text;
                }
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
                if ("trkpt".equals(parser.getName())) {
                    inPoint = false;
                    // The point is checked only when it closes, after its ele and time children
                    // have been read.
                    addPoint(points, issues, lat, lon, ele, time);
                }
            }
        }
        return name;
    }

    private static void addPoint(List<MapRoute> points, List<RouteValidation.ValidationIssue> issues, String lat, String lon, String ele, String time) {
        double latitude = parse(lat, 90);
        double longitude = parse(lon, 180);
        // A missing or empty ele becomes altitude 0 rather than a fault.
        double altitude = ele == null || ele.isEmpty() ? 0 : parse(ele, 100000);
        long timestamp = parseTime(time);
        // Each point records only its first fault, in the order latitude, longitude, altitude,
        // time, and each kind of fault appears at most once in issues.
        RouteValidation.ValidationIssue issue = null;
        if (Double.isNaN(latitude)) {
            issue = RouteValidation.ValidationIssue.INVALID_LATITUDE;
        } else if (Double.isNaN(longitude)) {
            issue = RouteValidation.ValidationIssue.INVALID_LONGITUDE;
        } else if (Double.isNaN(altitude)) {
            issue = RouteValidation.ValidationIssue.INVALID_ALTITUDE;
        } else if (timestamp <= 0) {
            issue = RouteValidation.ValidationIssue.INVALID_TIME;
        }
        if (issue != null) {
            if (!issues.contains(issue)) {
                issues.add(issue);
            }
            return;
        }
        points.add(new MapRoute(0, latitude, longitude, timestamp, altitude, 0, 0, 0, 0));
    }

    /** NaN when the text is missing, not a number or beyond ±limit. */
    private static double parse(String text, double limit) {
        try {
            // Null text throws inside parseDouble and ends as NaN, like non-numeric text; a parsed
            // NaN also fails the range check.
            double value = Double.parseDouble(text);
            return Math.abs(value) <= limit ? value : Double.NaN;
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** ISO 8601 time such as 2024-01-05T10:00:00Z or 2024-01-05T10:00:00.500+01:00; -1 when unreadable. */
    private static long parseTime(String text) {
        if (text == null || text.length() < 19) {
            return -1;
        }
        try {
            // For 2024-01-05T10:00:00.500+01:00 the tail .500+01:00 loses its fraction (+01:00)
            // and then its colon (+0100), and 2024-01-05T10:00:00+0100 is parsed. The milliseconds
            // are dropped, and Z or an empty tail becomes +0000.
            String zone = text.substring(19).replaceFirst("^\\.\\d+", "");
            zone = zone.isEmpty() || zone.equals("Z") ? "+0000" : zone.replace(":", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            return format.parse(text.substring(0, 19) + zone).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public List getRoutes() {
        return routes;
    }

    public ArrayList<CorruptedEntry> getCorruptedEntries() {
        return corruptedEntries;
    }

    public List getImportedSessions() {
        return importedSessions;
    }

    /**
     * After the sessions are stored, the shared session cache is reloaded from the database so
     * that the imported sessions are in it.
     */
    public static void saveSessions(Context context, List sessions) {
        // Nothing is reloaded for a null or empty list; this method writes nothing and only reads
        // the sessions back through getSessions.
        if (sessions != null && !sessions.isEmpty()) {
            DataCache.getInstance().setData(SkiDatabase.getInstance(context).getSessions());
        }
    }
}
