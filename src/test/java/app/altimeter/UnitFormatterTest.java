/*
 * Checks that UnitFormatter writes the same raw values as metric or imperial text, chosen by the
 * integer "units" preference: 0 gives metres, kilometres and km/h, and 1 gives feet, miles and
 * mph. Each test stores the preference before it builds its formatter.
 */
package app.altimeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {

    /**
     * commit() writes synchronously, so the value is stored before the formatter is built from the
     * same context.
     */
    private UnitFormatter formatter(int units) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("units", units).commit();
        return new UnitFormatter(context);
    }

    @Test
    public void metric() {
        UnitFormatter formatter = formatter(0);
        assertEquals("100 m a.s.l.", formatter.formatDistance(100f).toString());
        // 1999 m gives 1.9 km, not 2.0, so the value is cut to one decimal rather than rounded.
        assertEquals("1.9 km", formatter.formatLongDistance(1999f).toString());
        assertEquals("0.7 km", formatter.formatLongDistance(700f).toString());
        assertEquals("36.0 km/h", formatter.formatSpeed(36f).toString());
    }

    @Test
    public void imperial() {
        UnitFormatter formatter = formatter(1);
        // 100 m is about 328.08 ft, shown as a whole number.
        assertEquals("328 ft a.s.l.", formatter.formatDistance(100f).toString());
        assertEquals("1.9 mi", formatter.formatLongDistance(3218f).toString());
        assertEquals("62.1 mph", formatter.formatSpeed(100f).toString());
    }
}
