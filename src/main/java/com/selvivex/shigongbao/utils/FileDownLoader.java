/*
 * Downloads a single APK over HTTP into the download directory on external storage, reporting the
 * start and progress through an optional Handler. downloadFile blocks the calling thread until the
 * transfer ends and returns a status code instead of throwing. openSDCard checks that external
 * storage is mounted.
 */
package com.selvivex.shigongbao.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownLoader {

    /**
     * 下载的消息
     */
    public static final int DOWN_FILE_ERROR = 25;//下载失败
    /**
     * These values serve both as Message.what codes sent to the handler and as the return values
     * of downloadFile.
     */
    public static final int DOWN_FILE_SUCCESS = 26;// 下载成功
    public static final int CLOSE_PROGRESSDIALOG = 27;//关闭下载进度条
    public static final int UPDATE_DOWNLOAD_PROGRESS = 28;//更新下载进度条
    public static final int START_DOWNLOAD = 29;    //开始下载

    public static boolean openSDCard() {
        String sdStatus = Environment.getExternalStorageState();
        // Returns true only for MEDIA_MOUNTED; a read-only mount or removed storage both return
        // false.
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 下载文件到 download 目录，返回 DOWN_FILE_SUCCESS 或 DOWN_FILE_ERROR
     */
    public static int downloadFile(Handler handler, String url_path) {
        InputStream in = null;
        OutputStream out = null;
        String local_file_path = null;
        File local_file = null;
        try {
            // A null handler is allowed, and the download then runs without start or progress
            // messages.
            if (null != handler) {
                Message msg = handler.obtainMessage();
                msg.what = START_DOWNLOAD;
                msg.arg1 = 0;
                msg.arg2 = 0;
                handler.sendMessage(msg);
            }
            local_file_path = Environment.getExternalStorageDirectory() + "/download";
            File app_file = new File(local_file_path);
            if (!app_file.exists()) {
                app_file.mkdirs();
            }
            // The target file name is fixed, so each call deletes and replaces the previous
            // download.
            local_file = new File(app_file, "ShiGongBao_c.apk");
            if (local_file.exists()) {
                local_file.delete();
            }

            URL url = new URL(url_path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();			// /单文件下载
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            // Both connect and read time out after 10 seconds. A timeout throws and is turned into
            // DOWN_FILE_ERROR by the catch.
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");
            con.connect();
            in = con.getInputStream();

            int count = 0;
            int file_length = con.getContentLength();

            out = new FileOutputStream(local_file);
            byte[] bt = new byte[10240];
            int old_count = 0;
            // A response with status 400 or higher skips the copy and falls through to
            // DOWN_FILE_ERROR.
            if (con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                while ((count = in.read(bt)) != -1) {
                    // Each progress message carries the bytes received so far in arg1 and the
                    // content length in arg2. For example, a 25000-byte file read in 10240-byte
                    // chunks reports 10240, 20480 and then 25000.
                    old_count += count;
                    out.write(bt, 0, count);
                    if (count != 0) {
                        if (null != handler) {
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_DOWNLOAD_PROGRESS;
                            msg.arg1 = old_count;
                            msg.arg2 = file_length;
                            handler.sendMessage(msg);															// 更新进度条
                        }
                    }
                }
                // Success requires the byte total to equal the reported content length exactly;
                // any other total returns DOWN_FILE_ERROR.
                if (old_count == file_length) {
                    return DOWN_FILE_SUCCESS;
                }
            }
            con.disconnect();

            return DOWN_FILE_ERROR;

        } catch (Exception e) {
            e.printStackTrace();
            return DOWN_FILE_ERROR;
        } finally {
            // Both streams are closed on every path and close failures are ignored, so a close
            // exception never replaces the result code.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

        }
    }
}
