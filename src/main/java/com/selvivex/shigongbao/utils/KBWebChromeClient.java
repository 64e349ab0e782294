/*
 * Forwards WebView page titles and load progress to an ActivityCallBack, and turns file chooser
 * requests into Intents that the host activity launches. Each request stores the WebView's result
 * callback in the shared UploadMessage before handing the Intent over, and getUploadMessage
 * exposes that object to the host. Instances are built only through createBuild, which pairs the
 * callback with a new UploadMessage.
 */
package com.selvivex.shigongbao.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 兼容 native input type=”file” 文件上传
 */

public class KBWebChromeClient extends WebChromeClient {
    FileChooserWebChromeClientBuild build;
    /**
     * Activity回调
     */

    public static KBWebChromeClient createBuild(ActivityCallBack callBack) {
        return new FileChooserWebChromeClientBuild(callBack).build();
    }

    /**
     * Private, so createBuild is the only way to get an instance.
     */
    private KBWebChromeClient(FileChooserWebChromeClientBuild build) {
        this.build = build;
    }

    public interface ActivityCallBack {

        void onFileChooserBack(Intent intent);

        void onProgressChanged(int progress);

        void onReceivedTitle(String title);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        build.callBack.onReceivedTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        build.callBack.onProgressChanged(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored first, so it is already in place when the host receives the
        // Intent. Returning true tells the WebView that this client now owns the callback.
        build.uploadMessage.setUploadMessageAboveL(filePathCallback);
        build.callBack.onFileChooserBack(build.uploadMessage.videoCapture());
        return true;
    }

    //旧版 WebView 的文件选择回调
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // With no accept type given, the chooser is asked for images.
        build.uploadMessage.setUploadMessage(uploadMsg);
        build.callBack.onFileChooserBack(build.uploadMessage.openImageChooserActivity("image/*"));
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        build.uploadMessage.setUploadMessage(uploadMsg);
        build.callBack.onFileChooserBack(build.uploadMessage.openImageChooserActivity(acceptType));
    }

    /**
     * The capture argument is ignored; only the accept type reaches the chooser Intent.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        build.uploadMessage.setUploadMessage(uploadMsg);
        build.callBack.onFileChooserBack(build.uploadMessage.openImageChooserActivity(acceptType));
    }

    public UploadMessage getUploadMessage() {
        return build.uploadMessage;
    }

    static class FileChooserWebChromeClientBuild {
        UploadMessage uploadMessage = new UploadMessage();
        ActivityCallBack callBack;

        FileChooserWebChromeClientBuild(ActivityCallBack callBack_) {
            callBack = callBack_;
        }

        public KBWebChromeClient build() {
            return new KBWebChromeClient(this);
        }
    }
}
