/** Stand-in for the UTCropper library (cn.utsoft.commons.cropper), not served on Maven Central: receives the picture. */
package cn.utsoft.commons.cropper;

import android.net.Uri;

public interface CropResultListener {
    void onSuccess(Uri uri);

    void onFailure(String reason);
}
