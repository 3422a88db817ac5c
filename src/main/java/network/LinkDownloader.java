/*
 * Streams the link into a cache file named download_ plus the current milliseconds, then reads its
 * first bytes. An SQLite database is moved into the files folder with .db appended; anything else
 * stays in the cache. Failures map to ExportResult codes: a malformed URL, an HTTP status outside
 * 200–299, an I/O error, or a failed move. The listener hears DOWNLOADING once the stream opens.
 * It hears CONNECTION_ERROR for other bad statuses and I/O errors, but not for 401/403/404/410.
 */
package network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import app.importer.TrainingImporter;
import app.model.ExportResult;

/**
 * Downloads a training file from a link the user typed. A GPX file is kept in the cache
 * (result.isCached() is true); a database file is kept in the app's files folder. Runs on the
 * caller's thread and reports its progress to the listener.
 */
public class LinkDownloader {

    public interface StateListener {
        void onStateChange(TrainingImporter.State state);
    }

    /**
     * These are the first 16 bytes of every SQLite 3 database file. The trailing \0 is part of
     * that header.
     */
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes();

    private final String link;

    public LinkDownloader(String link) {
        this.link = link;
    }

    public ExportResult download(Context context, StateListener listener) {
        URL url;
        try {
            // Trimming drops spaces pasted around the typed link.
            url = new URL(link.trim());
        } catch (MalformedURLException e) {
            return new ExportResult(ExportResult.ResultCode.INVALID_ARGUMENTS, e.getMessage());
        }
        File target = new File(context.getCacheDir(), "download_" + System.currentTimeMillis());
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection instanceof HttpURLConnection) {
                // getResponseCode sends the request. Connections that are not HTTP, such as file
                // links, skip these status checks.
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    ((HttpURLConnection) connection).disconnect();
                }
                // Not Found and Gone both count as a missing file. For example, a 410 returns
                // FILE_NOT_FOUND with the message "HTTP 410".
                if (code == 404 || code == 410) {
                    return new ExportResult(ExportResult.ResultCode.FILE_NOT_FOUND, "HTTP " + code);
                }
                if (code == 401 || code == 403) {
                    return new ExportResult(ExportResult.ResultCode.ACCESS_DENIED, "HTTP " + code);
                }
                // Any other status outside 200–299, such as 500, is reported as a connection
                // error.
                if (code < 200 || code > 299) {
                    listener.onStateChange(TrainingImporter.State.CONNECTION_ERROR);
                    return new ExportResult(ExportResult.ResultCode.CANNOT_CONNECT_TO_SERVER, "HTTP " + code);
                }
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                listener.onStateChange(TrainingImporter.State.DOWNLOADING);
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream. The loop copies up to 8192 bytes per pass.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must come first.
            // It removes the partial file.
            target.delete();
            return new ExportResult(ExportResult.ResultCode.FILE_NOT_FOUND, e.getMessage());
        } catch (IOException e) {
            target.delete();
            listener.onStateChange(TrainingImporter.State.CONNECTION_ERROR);
            return new ExportResult(ExportResult.ResultCode.CANNOT_CONNECT_TO_SERVER, e.getMessage());
        }
        if (!isDatabase(target)) {
            return new ExportResult(ExportResult.ResultCode.OK, link, true, target);
        }
        File dbFile = new File(context.getFilesDir(), target.getName() + ".db");
        // renameTo reports failure by returning false, not by throwing, so a false result is
        // checked here.
        if (!target.renameTo(dbFile)) {
            return new ExportResult(ExportResult.ResultCode.ACCESS_DENIED, dbFile.getPath());
        }
        return new ExportResult(ExportResult.ResultCode.OK, link, false, dbFile);
    }

    private static boolean isDatabase(File file) {
        byte[] head = new byte[SQLITE_HEADER.length];
        try (InputStream in = new FileInputStream(file)) {
            // A file shorter than the 16-byte header, or a short read, counts as not a database.
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return java.util.Arrays.equals(head, SQLITE_HEADER);
    }
}
