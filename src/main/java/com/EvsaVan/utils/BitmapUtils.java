package com.EvsaVan.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes downloaded images to storage.
 */
public class BitmapUtils {

    /**
     * Told whether saveBitmapToFile wrote the file.
     */
    public interface BitmapSaveCallback {
        void onSuccess(File file);

        void onFailure(Exception e);
    }

    /**
     * Writes the bitmap as a JPEG to the file at path, creating its parent folders. The write runs
     * on the calling thread and the callback is called before this returns, so callers on the
     * main thread can touch views from it.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path, BitmapSaveCallback callback) {
        File file = new File(path);
        // mkdirs' result is ignored. A folder that cannot be made shows up as the stream's
        // FileNotFoundException, which goes to onFailure.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. JPEG keeps no alpha, so transparent pixels
            // are lost.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Bitmap could not be compressed to " + path);
            }
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is not reported through
        // onFailure.
        callback.onSuccess(file);
    }

}
