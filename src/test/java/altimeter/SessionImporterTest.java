/*
 * Robolectric tests that write small GPX texts to the app cache directory and pass them to
 * SessionImporter. They check which files become routes, which are listed as corrupted, and which
 * validation issues each corrupted entry carries.
 */
package altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import app.model.RouteValidation;

@RunWith(RobolectricTestRunner.class)
public class SessionImporterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File file(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Only latitude and time vary; longitude 7.0 and elevation 1500 are the same for every point.
     */
    private static String point(String lat, String time) {
        return "<trkpt lat=\"" + lat + "\" lon=\"7.0\"><ele>1500</ele><time>" + time + "</time></trkpt>";
    }

    @Test
    public void badValuesAndUnreadableFilesAreCorrupted() throws Exception {
        // Latitude 95 lies outside -90..90, so the whole file is rejected with INVALID_LATITUDE
        // even though its second point is valid.
        File badLatitude = file("lat.gpx", "<gpx><trk><trkseg>" + point("95.0", "2024-01-05T10:00:00Z")
                + point("46.0", "2024-01-05T10:00:10Z") + "</trkseg></trk></gpx>");
        File notXml = file("junk.gpx", "this is not a track <<");
        SessionImporter importer = new SessionImporter(context, Arrays.asList(badLatitude, notXml));

        assertTrue(importer.getRoutes().isEmpty());
        // Entries are expected in the order the files were passed.
        assertEquals(2, importer.getCorruptedEntries().size());
        assertEquals(Collections.singletonList(RouteValidation.ValidationIssue.INVALID_LATITUDE),
                importer.getCorruptedEntries().get(0).issues);
        // A file that cannot be parsed is corrupted with null issues, unlike a file that parsed
        // but failed validation.
        assertNull(importer.getCorruptedEntries().get(1).issues);
    }

    @Test
    public void aTrackWithoutPointsIsNeitherImportedNorCorrupted() throws Exception {
        SessionImporter importer = new SessionImporter(context,
                Collections.singletonList(file("empty.gpx", "<gpx><trk><name>x</name></trk></gpx>")));
        assertTrue(importer.getRoutes().isEmpty());
        // With no points and no failures, the corrupted list itself is null, not an empty list.
        assertNull(importer.getCorruptedEntries());
    }
}
