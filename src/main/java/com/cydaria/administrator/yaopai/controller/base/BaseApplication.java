/*
 * Application subclass that keeps the application context in a static field for code that has no
 * Context of its own, and can look up the name of the current process.
 */
package com.cydaria.administrator.yaopai.controller.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this onCreate has run, since the static field starts out
        // null.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running app processes and returns null when no
        // entry matches.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
