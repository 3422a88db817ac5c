/*
 * Tests LinkDownloader against an HttpServer on the loopback address. It checks the result code,
 * whether the file is cached, and the importer states reported to the callback. setUp serves a GPX
 * body and a body that starts with the SQLite header on two paths. It binds port 0 so the system
 * picks a free port, and builds the base URL from the bound address. tearDown stops the server
 * after each test.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.importer.TrainingImporter;
import app.model.ExportResult;

/** Downloads from a server on the loopback interface only. */
@RunWith(RobolectricTestRunner.class)
public class LinkDownloaderTest {

    private HttpServer server;
    private String base;
    /**
     * Collects every state the downloader reports through the callback, in the order reported.
     */
    private final List<TrainingImporter.State> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/run.gpx", "<gpx><trk><trkseg></trkseg></trk></gpx>".getBytes());
        // The body starts with the SQLite header text and its NUL byte, so the download looks like
        // a database file.
        serve("/backup.db", "SQLite format 3\0rest of the file".getBytes());
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The exact body length is sent, so the response has a fixed Content-Length rather
            // than chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ExportResult download(String link) {
        Context context = RuntimeEnvironment.getApplication();
        return new LinkDownloader(link).download(context, states::add);
    }

    @Test
    public void gpxGoesToTheCacheAndADatabaseDoesNot() {
        ExportResult gpx = download(base + "/run.gpx");
        assertEquals(ExportResult.ResultCode.OK, gpx.getCode());
        assertTrue(gpx.isCached());
        assertTrue(gpx.getFile().length() > 0);

        // The database download is not cached and keeps a .db file name, while the GPX download
        // above was cached. The first state reported is DOWNLOADING.
        ExportResult db = download(base + "/backup.db");
        assertEquals(ExportResult.ResultCode.OK, db.getCode());
        assertFalse(db.isCached());
        assertTrue(db.getFile().getName().endsWith(".db"));
        assertEquals(TrainingImporter.State.DOWNLOADING, states.get(0));
    }

    @Test
    public void badLinksGiveTheirCodes() {
        // An unserved path gets a 404 from HttpServer and gives FILE_NOT_FOUND. Text that is not a
        // URL gives INVALID_ARGUMENTS.
        assertEquals(ExportResult.ResultCode.FILE_NOT_FOUND, download(base + "/missing.gpx").getCode());
        assertEquals(ExportResult.ResultCode.INVALID_ARGUMENTS, download("no link").getCode());
        // Stopping the server makes the same base URL unreachable, which gives
        // CANNOT_CONNECT_TO_SERVER and leaves CONNECTION_ERROR as the last reported state.
        server.stop(0);
        assertEquals(ExportResult.ResultCode.CANNOT_CONNECT_TO_SERVER, download(base + "/run.gpx").getCode());
        assertEquals(TrainingImporter.State.CONNECTION_ERROR, states.get(states.size() - 1));
    }
}
