/**
 * Stand-in for the UTCropper library (cn.utsoft.commons.cropper), not served on Maven Central. crop() opens the
 * camera or the system image picker; handleCropResult() copies the returned picture (the camera's thumbnail or
 * the picked image) into a file in the cache dir and hands back its file: Uri. The picture is not cropped.
 */
package cn.utsoft.commons.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host must pass its onActivityResult arguments to handleCropResult. That call ignores other
 * request codes, cancelled results and any call made before a listener was given. Only the last
 * crop call's listener is kept, and the option argument is ignored. A picked Uri wins over a
 * camera thumbnail. When a copy fails, the partly written file is deleted before onFailure is
 * called.
 */
public class UTCropManager {
    public enum SourceType {
        CAMERA, GALLERY
    }

    /** Crop settings; the callers use the defaults. */
    public static class CropOption {
    }

    private static final int REQUEST_CAMERA = 0x5701;
    private static final int REQUEST_GALLERY = 0x5702;

    private final Activity activity;
    private CropResultListener listener;

    public UTCropManager(Activity activity) {
        this.activity = activity;
    }

    public void crop(Activity activity, Fragment fragment, SourceType type, CropOption option,
                     CropResultListener listener) {
        this.listener = listener;
        Intent intent;
        int requestCode;
        if (type == SourceType.CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            requestCode = REQUEST_GALLERY;
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void handleCropResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || listener == null
                || resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri picked = data == null ? null : data.getData();
            Bundle extras = data == null ? null : data.getExtras();
            Object thumbnail = extras == null ? null : extras.get("data");
            if (picked != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(picked);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) {
                        throw new IOException("cannot open " + picked);
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (thumbnail instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                listener.onFailure("no picture returned");
                return;
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            listener.onFailure(e.getMessage());
            return;
        }
        listener.onSuccess(Uri.fromFile(file));
    }
}
