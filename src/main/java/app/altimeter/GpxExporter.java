package app.altimeter;

/** Writes tracks as GPX. */
public class GpxExporter {

    /** One track point as GPX needs it. */
    public interface GpxPoint {
        double getLatitude();

        double getLongitude();

        long getTimestamp();

        double getAltitude();
    }
}
