/*
 * Shows a short toast from any thread by posting it to a handler bound to the main looper, so
 * Toast always runs on the UI thread; it uses the application context from UiUtils.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UiUtils.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
