/*
 * Downloads one image and saves it under a millisecond-time name with a .jpg extension in the
 * public Pictures directory, then reports through ImageDownLoadCallBack. Whatever thread runs
 * DownLoadImageService also runs the callback, which ends in either onDownLoadSuccess or
 * onDownLoadFailed.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScannerUtils {

    public interface ImageDownLoadCallBack {
        void onDownLoadSuccess(File file);

        void onDownLoadFailed();
    }

    /**
     * 下载图片并保存到系统相册目录
     */
    public static class DownLoadImageService implements Runnable {
        private String url;
        private ImageDownLoadCallBack callBack;

        public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
            this.url = url;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            File file;
            try {
                // execute() blocks until the response arrives, so this Runnable belongs on a
                // background thread.
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    callBack.onDownLoadFailed();
                    return;
                }
                // The whole body is buffered in memory before any file is created, so a failed
                // download leaves no file behind.
                byte[] bytes = response.body().bytes();
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The current time in milliseconds keeps names apart for saves made at different
                // milliseconds.
                file = new File(dir, System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                callBack.onDownLoadFailed();
                return;
            }
            callBack.onDownLoadSuccess(file);
        }
    }
}
