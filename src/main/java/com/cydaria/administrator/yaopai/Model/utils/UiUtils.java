/*
 * Static helpers that use the application context from BaseApplication, except where a context is
 * passed in. They cover inflating layouts and sizing, checking input, launching screens,
 * broadcasting login, update and finish events, and writing compressed JPEGs. No state is kept
 * between calls.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cydaria.administrator.yaopai.controller.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UiUtils {

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static View inflate(int layoutId) {
        return View.inflate(getContext(), layoutId, null);
    }

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5, and 10 dp gives 15.5, cast to 15.
        return (int) (dip * density + 0.5f);
    }

    /**
     * "yyyyMMddHHmmss" 转为毫秒数
     */
    public static String dateTimeMs(String time) {
        try {
            // Parses in the device's default time zone and returns epoch milliseconds as a decimal
            // string. On a parse error it prints the trace and returns null, so callers must
            // handle null.
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isMobile(String mobile) {
        // Whole-string match of 11 digits: a leading 1, a second digit from 3 to 9, then nine
        // more. For example 13800000000 passes and 12345678901 fails. A null argument throws.
        return mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isPWD(String pwd) {
        // Accepts 6 to 16 characters of any kind except whitespace, so a single space anywhere
        // fails the check.
        return pwd.matches("\\S{6,16}");
    }

    public static void goActivity(Context context, String key, String value, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendLoginBroadcast() {
        // Login and logout share one action and one extra key and differ only in the boolean
        // value, so a receiver reads isLogin to tell them apart.
        sendBroadcast("com.cydaria.login", "isLogin", true);
    }

    public static void sendLoginOutBroadcast() {
        sendBroadcast("com.cydaria.login", "isLogin", false);
    }

    public static void sendUpdateBroadcast() {
        sendBroadcast("com.cydaria.update", "update", true);
    }

    public static void sendFinishActivity() {
        sendBroadcast("com.cydaria.finish", "finish", true);
    }

    private static void sendBroadcast(String action, String key, boolean value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        // Sent as a normal app-wide broadcast through the application context; receivers must
        // register for the exact action string.
        getContext().sendBroadcast(intent);
    }

    /**
     * 压缩图片，返回压缩后的 JPEG 路径
     */
    public static String compressImage(String srcPath, String dirPath, int quality) {
        // decodeFile returns null when the source can't be decoded, and the compress call below
        // then throws instead of writing a file.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        String name = new File(srcPath).getName();
        // Only the last extension is dropped, and only when the dot isn't the first character:
        // photo.large.png becomes compress_photo.large.jpg, while .nomedia is kept whole.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File file = new File(dirPath, "compress_" + name + ".jpg");
        try {
            // An existing file with the same name is overwritten. On an IOException the trace is
            // printed and the path is still returned, so the file at that path may be missing or
            // partial.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
