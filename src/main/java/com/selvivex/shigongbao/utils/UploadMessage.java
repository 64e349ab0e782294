package com.selvivex.shigongbao.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * 网页文件选择：保存 WebView 的回调，生成选择文件的 Intent，并把选择结果交回网页
 */
public class UploadMessage {
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    public Intent openImageChooserActivity(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        return Intent.createChooser(intent, null);
    }

    public Intent videoCapture() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /** A cancelled choice hands back null, so the page can open the chooser again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }
}
