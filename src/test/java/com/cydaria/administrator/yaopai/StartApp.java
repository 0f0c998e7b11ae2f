/*
 * Starts SplashActivity from a launcher intent under Robolectric with native graphics, then for
 * about 8 seconds follows whichever screen the app opens next, and finally saves the last screen
 * as a PNG and prints its class name and texts.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;

import com.cydaria.administrator.yaopai.controller.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start: the launcher activity under Robolectric, following the screens the app opens (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = AppRun.start(SplashActivity.class, launcher);
        // Idles and checks for a new activity every 10 ms for 8000 ms. Each non-null result of
        // AppRun.next replaces screen, so a chain such as splash, then main, ends on the newest
        // screen.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppRun.idle();
            Activity next = AppRun.next(screen);
            if (next != null) screen = next;
        }
        // The screen.png system property sets the output path; without it the file goes to
        // target/screen.png under the working directory.
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        AppRun.png(screen, png);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppRun.texts(screen.getWindow().getDecorView()) + "== PNG: " + png.getAbsolutePath());
    }
}
