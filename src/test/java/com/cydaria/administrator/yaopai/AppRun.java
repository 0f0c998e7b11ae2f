package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppServer;

/** Runs the app under Robolectric against the server replacement: start screens, wait, read and click what shows. */
public final class AppRun {
    /**
     * Every controller started, in order.
     */
    public static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Starts the server (if this sandbox runs none) and gives it its seed records again. First lets the answers to the
     * previous test's calls land, and forgets what they wrote (or threw: their screens are gone).
     */
    public static void server() throws Exception {
        // 15 rounds, each 100 ms of looper time plus 10 ms of real time, let late answers from the
        // previous test land. What they throw is swallowed because their screens are gone.
        for (int i = 0; i < 15; i++, Thread.sleep(10)) {
            try {
                idle();
            } catch (RuntimeException previousTest) {
            }
        }
        // Cleared only after that draining, so writes from those late answers are wiped too.
        UiUtils.getContext().getSharedPreferences("config", 0).edit().clear().commit();
        AppServer.ensureStarted();
        AppServer.reset();
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() creates, starts and resumes the activity. Window focus is given as well, and
        // idle() then runs the work it posted.
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true);
        started.add(ac);
        idle();
        return ac.get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        // This takes the intent off the queue, so a second call for the same start returns null.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return start(c, i);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper run what is due, advancing the clock a little. */
    public static void idle() {
        // The main looper is paused, so its clock moves only here: 100 ms per call.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper (time passes) until the condition holds; fails after 30 s of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time because the looper clock jumps 100 ms per round. The sleep
        // lets background threads, such as network calls, make progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the latest toast says the text. */
    public static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a visible text of the view tree contains the given text, and returns its view. */
    public static TextView waitText(final Activity a, final String text) throws Exception {
        final TextView[] found = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The match is stored while the condition is checked, so it can be returned.
                return (found[0] = findText(a.getWindow().getDecorView(), text)) != null;
            }
        });
        return found[0];
    }

    public static TextView findText(View v, String text) {
        // Hidden subtrees are skipped, so only text a user could see counts.
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    static void collect(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            // Blank texts add no line.
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) b.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The text of the TextView with that id, in a view tree (a row) or in a screen. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The view with that id in the row (list item) that shows the text. */
    public static View inRow(Activity a, String text, int id) throws Exception {
        View row = waitText(a, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /** The screen that the activity started last; checks its class unless that is null. */
    public static Intent started(Activity a, Class<?> c) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        // With c null, any started screen is accepted.
        if (c != null && !c.getName().equals(i.getComponent().getClassName())) throw new AssertionError(c.getName() + " != " + i.getComponent().getClassName());
        return i;
    }

    /** The first shown ListView of a view tree, or null. */
    public static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = shownList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Clicks the view that shows the text (or its nearest clickable parent). */
    public static void click(Activity a, String text) throws Exception {
        View v = waitText(a, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Draws the window into a PNG of 720 x 1280, once Glide's fade-in (begun at the first draw) has ended. */
    public static void png(Activity a, File f) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Pass 0 draws at once, which starts the fade-in. Pass 1 first idles 5 times (500 ms of
        // looper time) and then draws the settled frame.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 5 * pass; i++) idle();
            // Exact specs force the 720 x 1280 size whatever the window reports.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(new Canvas(bm));
        }
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** What the server answers at a URL that the app loads (a page or a picture), or null where it answers 404. */
    public static byte[] fetch(String url) throws Exception {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Any status other than 404, errors included, returns its body.
            return r.code() == 404 ? null : r.body().bytes();
        }
    }

    /** Cuts the app's requests of those schemes off the server, as with no network ("http" alone: only https reaches it); none: joins them again. */
    public static void offline(String... schemes) throws Exception {
        AppServer.ensureStarted();
        // This works through the JVM-wide proxyPort property of each scheme named, set to 1.
        for (String scheme : schemes) System.setProperty(scheme + ".proxyPort", "1");
    }

    /** Logs in the way a user does, on Login_Activity, and waits for the session. */
    public static void login(String phone, String password) throws Exception {
        // Both are reset first, so the wait below ends only on values this login writes.
        sp("islogin", false);
        sp("imToken", "");
        Login_Activity a = start(Login_Activity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.iv_login).performClick();
        // Both islogin and a non-empty IM token must be present before the session counts as
        // ready.
        waitFor(() -> (Boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false) && !"".equals(SPUtils.getParam(UiUtils.getContext(), "imToken", "")));
    }

    public static void sp(String key, Object value) {
        SPUtils.setParam(UiUtils.getContext(), key, value);
    }
}
