/*
 * Stand-in for the melverio image picker library's ImageSelectActivity, which the registry here does
 * not serve: a layout-less Activity that lets the user pick an image (ACTION_GET_CONTENT, image/*),
 * copies it into a file of the app and returns that file's absolute path in the
 * "result_file_path" extra with RESULT_OK; a cancelled or failed pick returns RESULT_CANCELED.
 * Camera capture, compression and cropping are not offered.
 */
package in.melverio.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImageSelectActivity extends Activity {

    public static final String RESULT_FILE_PATH = "result_file_path";

    private static final int PICK_IMAGE = 1;

    /**
     * Opens the picker; the caller gets the result in onActivityResult under requestCode. The four
     * flags (compress, camera, gallery, crop as the callers pass them) are accepted but only
     * picking an existing image is done here.
     */
    public static void startImageSelectionForResult(Activity activity, boolean compress, boolean camera,
                                                    boolean gallery, boolean crop, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE);
            } catch (Exception e) {
                Log.e("ImageSelectActivity", "No image picker available", e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = copyToAppFile(data.getData());
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private String copyToAppFile(Uri uri) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            dir = getCacheDir();
        }
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString().substring(0, 8) + "." + extensionOf(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e("ImageSelectActivity", "Could not copy " + uri, e);
            out.delete();
            return null;
        }
    }

    /** Extension from the display name or path, else from the MIME type, else "jpg". */
    private String extensionOf(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    name = c.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name != null && name.lastIndexOf('.') > 0 && name.lastIndexOf('.') < name.length() - 1) {
            return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        }
        String type = getContentResolver().getType(uri);
        if (type != null && type.startsWith("image/") && type.length() > 6) {
            String sub = type.substring(6).toLowerCase();
            return sub.equals("jpeg") ? "jpg" : sub.equals("svg+xml") ? "svg" : sub;
        }
        return "jpg";
    }
}
