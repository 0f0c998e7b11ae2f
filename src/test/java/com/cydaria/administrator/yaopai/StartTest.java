/*
 * Robolectric tests of the app's start, each run after setUp calls AppRun.server. The first test
 * follows the splash screen into MainActivity and waits for each tab's content. It then checks
 * that the Mine tab starts Login_Activity. The other two edit the version object in AppServer.db
 * before MainActivity starts, so the update flow is asked or forced, and both end with an install
 * intent.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.SplashActivity;
import com.cydaria.administrator.yaopai.view.FlikerProgressBar;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    @Test
    public void startShowsTheFourTabs() throws Exception {
        Activity splash = AppRun.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        final Activity[] main = new Activity[1];
        // The one-element array lets the lambda store the screen it found. A lambda can only
        // capture effectively final locals, and the condition holds once the splash has started
        // another activity.
        AppRun.waitFor(() -> (main[0] = AppRun.next(splash)) != null);
        assertTrue(main[0] instanceof MainActivity);
        Activity a = main[0];

        AppRun.waitText(a, "摄影故事第1期");
        AppRun.waitText(a, "写真专题");
        // The banner's first child is its pager; the next wait passes only when that pager's
        // adapter holds exactly 3 pages.
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        AppRun.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

        a.findViewById(R.id.rb_menu_yaopai).performClick();
        AppRun.waitText(a, "- 郑州 -");

        a.findViewById(R.id.rb_menu_faxian).performClick();
        AppRun.waitText(a, "安琪");
        AppRun.waitText(a, "平面模特");
        a.findViewById(R.id.rl_pager3).performClick();
        AppRun.waitText(a, "新娘妆");
        a.findViewById(R.id.rl_pager4).performClick();
        ViewPager pages = (ViewPager) a.findViewById(R.id.vp_pager);
        // Looks through the pager's current pages for the lv_huodong list that has no header views
        // and has an adapter. The first such list decides the result and must hold 3 rows; lists
        // with headers are skipped, and false is returned while none has loaded.
        AppRun.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView l = (ListView) pages.getChildAt(i).findViewById(R.id.lv_huodong);
                if (l != null && l.getHeaderViewsCount() == 0 && l.getAdapter() != null) return l.getAdapter().getCount() == 3;
            }
            return false;
        });
        // This test leaves the version object as seeded, so no dialog of any kind may have been
        // shown by now.
        assertNull("no update when the versions match", ShadowDialog.getLatestDialog());

        a.findViewById(R.id.rb_menu_wode).performClick();
        // The Mine tab does not switch pages here; Robolectric's shadow records that it started
        // Login_Activity instead.
        assertEquals(Login_Activity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionAsksThenDownloadsAndInstalls() throws Exception {
        // The version object is edited in place before the activity starts. A VersionName of 1.1.0
        // with its own title and description must produce the asking dialog with exactly those
        // texts.
        JsonObject v = AppServer.db.getAsJsonObject("version");
        v.addProperty("VersionName", "1.1.0");
        v.addProperty("Title", "新版本1.1.0");
        v.addProperty("Description", "更快更稳定");
        Activity a = AppRun.start(MainActivity.class, new Intent());
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("新版本1.1.0", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("更快更稳定", ((TextView) ask.findViewById(R.id.tv_desc)).getText().toString());

        // Tapping tv_right accepts the update. waitInstall then returns the install intent, and
        // the progress bar of the latest dialog must reach 100.
        ask.findViewById(R.id.tv_right).performClick();
        Intent install = waitInstall(a);
        FlikerProgressBar bar = (FlikerProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.round_flikerbar);
        AppRun.waitFor(() -> bar.getProgress() == 100);
        // The downloaded file must be exactly ApkSize bytes long, the size read from the same
        // version object.
        assertEquals(v.get("ApkSize").getAsInt(), new File(install.getData().getPath()).length());
        assertEquals("kept where only the app writes", a.getFilesDir().getPath(), new File(install.getData().getPath()).getParent());
    }

    @Test
    public void forcedVersionDownloadsWithoutAsking() throws Exception {
        JsonObject v = AppServer.db.getAsJsonObject("version");
        v.addProperty("VersionName", "2.0.0");
        v.addProperty("IsForce", true);
        Activity a = AppRun.start(MainActivity.class, new Intent());
        waitInstall(a);
        // With IsForce set, the install intent comes without any tap. The latest dialog exists,
        // but its rl_dialog part is not shown.
        assertFalse("no question", ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog).isShown());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so polling it finds the first activity
     * started after earlier reads. The intent must be an ACTION_VIEW of a package archive.
     */
    static Intent waitInstall(Activity a) throws Exception {
        final Intent[] i = new Intent[1];
        AppRun.waitFor(() -> (i[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", i[0].getType());
        assertEquals(Intent.ACTION_VIEW, i[0].getAction());
        return i[0];
    }
}
