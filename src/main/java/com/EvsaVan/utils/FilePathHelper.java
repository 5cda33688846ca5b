package com.EvsaVan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document's Uri into a file path that can be uploaded.
 */
public class FilePathHelper {

    /**
     * A file:// uri gives its own path, and a content uri whose _data column names an existing
     * file gives that file. Any other content uri is copied into the app's cache folder under its
     * display name, so the returned path keeps the original name and extension. Returns null when
     * the content cannot be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // getPath() gives the decoded path of a file uri.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // When the provider has no usable _data value, or the file it names is gone, the content
        // is copied instead.
        String dataPath = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        if (dataPath != null && new File(dataPath).exists()) {
            return dataPath;
        }
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Only the last name part is kept, so a name holding "/" cannot leave the cache folder.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        // An existing cache file with the same name is overwritten. Two picks with one display
        // name share one path.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy stays in the cache folder after a failed read.
            return null;
        }
        return copy.getPath();
    }

    /**
     * Reads one text column of the uri's first row. Null when the provider has no such column,
     * the value is null, or the query fails (some providers reject unknown columns).
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        // try-with-resources skips close on a null cursor, and closes a real one on every return
        // path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
