package gps;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the maker's location library (not available): a GPS position with the NMEA GGA
 * sentence that describes it.
 */
public class NmeaLocation {
    private final Location location;
    private final String sentence;

    public NmeaLocation(Location location) {
        this.location = location;
        this.sentence = toGga(location);
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public long getTime() {
        return location.getTime();
    }

    public String getSentence() {
        return sentence;
    }

    // $GPGGA,hhmmss.ss,ddmm.mmmm,N,dddmm.mmmm,E,1,sats,hdop,alt,M,,M,,*checksum
    private static String toGga(Location l) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(l.getTime());
        String body = String.format(Locale.US, "GPGGA,%02d%02d%02d.00,%s,%s,%s,%s,1,%02d,%.1f,%.1f,M,,M,,",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                degrees(Math.abs(l.getLatitude()), 2), l.getLatitude() < 0 ? "S" : "N",
                degrees(Math.abs(l.getLongitude()), 3), l.getLongitude() < 0 ? "W" : "E",
                l.getExtras() != null ? l.getExtras().getInt("satellites") : 0,
                l.getAccuracy() / 5f, l.getAltitude());
        int sum = 0;
        for (char ch : body.toCharArray()) {
            sum ^= ch;
        }
        return String.format(Locale.US, "$%s*%02X", body, sum);
    }

    private static String degrees(double value, int width) {
        int deg = (int) value;
        return String.format(Locale.US, "%0" + width + "d%07.4f", deg, (value - deg) * 60);
    }
}
