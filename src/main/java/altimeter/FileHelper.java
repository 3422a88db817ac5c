package altimeter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked files into the app's cache (cache/images, shared through the FileProvider) and
 * names the file behind a Uri.
 */
public class FileHelper {

    public static File copyToCache(Context context, String fileName, InputStream input) throws IOException {
        if (input == null) {
            throw new IOException("No input stream for " + fileName);
        }
        File folder = new File(context.getCacheDir(), "images");
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File copy = new File(folder, fileName);
        try (InputStream in = input; OutputStream out = new FileOutputStream(copy, false)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        return copy;
    }

    /**
     * The file's path or, for a content Uri, its display name; null when neither is known.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.getPath();
    }
}
