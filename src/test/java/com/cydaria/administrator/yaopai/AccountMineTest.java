/*
 * Robolectric tests of the Mine tab for three kinds of user and for its failure cases, of the
 * settings and logout path, and of the help screen. Each test starts from AppRun.server() and a
 * rebuilt marks table, taps views by id, and follows each started activity with AppRun.next.
 * Activity results are passed between screens by hand with receiveResult. Native graphics mode
 * lets the avatar test read real pixel colours from bitmaps.
 */
package com.cydaria.administrator.yaopai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.Set_Help_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_UserDetail_Activity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youzan.sdk.YouzanSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.Api;
import server.AppServer;

import static com.cydaria.administrator.yaopai.AppRun.text;
import static com.cydaria.administrator.yaopai.AppRun.tap;
import static com.cydaria.administrator.yaopai.AccountTest.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Mine tab, profile, settings and help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountMineTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // The table is emptied in place, so each test sees only the seven rows below; mark fetches
        // the table again and appends to it.
        JsonArray marks = AppServer.table("marks");
        while (marks.size() > 0) marks.remove(0);
        // User 1 gets five rows: three of kind Albums or Article and two of kind Photographer or
        // Mote, which match the 3 and 2 that the first test reads on the tab.
        mark("1", "Albums", "1");
        mark("1", "Article", "1");
        mark("1", "Article", "2");
        mark("1", "Photographer", "2");
        mark("1", "Mote", "1");
        mark("3", "Photographer", "2");
        mark("6", "Photographer", "2");
    }

    /**
     * Appends one row with the keys UserId, Kind and Id to the marks table.
     */
    static void mark(String userId, String kind, String id) {
        JsonObject m = new JsonObject();
        m.addProperty("UserId", userId);
        m.addProperty("Kind", kind);
        m.addProperty("Id", id);
        AppServer.table("marks").add(m);
    }

    /** Logs in, starts the app's main screen and opens the Mine tab once it shows the user. */
    static MainActivity mine(String phone, String name) throws Exception {
        // Every phone passed to this helper must have the password 123456 on the server.
        AppRun.login(phone, "123456");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        // Waiting for the name means the profile has loaded before the caller checks the tab.
        AppRun.waitText(main, name);
        return main;
    }

    /** The Mine tab's own view (other tabs use the same ids). */
    static View tab(Activity main) {
        // Assumes the first rl_mProgess in the window belongs to the Mine tab and that its parent
        // is the tab root.
        return (View) main.findViewById(R.id.rl_mProgess).getParent();
    }

    /** The colour in the middle of the picture an ImageView shows (0 for none). */
    static int centre(ImageView v) {
        // getCurrent unwraps container drawables; 0 is also Color.TRANSPARENT, so a transparent
        // centre reads the same as no picture.
        if (v.getDrawable() == null || !(v.getDrawable().getCurrent() instanceof GlideBitmapDrawable)) return 0;
        Bitmap b = ((GlideBitmapDrawable) v.getDrawable().getCurrent()).getBitmap();
        // For example, a 60x60 bitmap is sampled at pixel (30, 30), which lies inside any circle
        // crop.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Taps a view and returns the class name of the screen it starts. */
    static String opens(Activity a, int id) {
        // On the main screen, the view is looked up under the Mine tab only.
        View v = a instanceof MainActivity ? tab(a).findViewById(id) : a.findViewById(id);
        v.performClick();
        // getNextStartedActivity consumes the intent, and the regex drops everything up to the
        // last dot: for example, .controller.activity.WoDe_Set_Activity becomes WoDe_Set_Activity.
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void mineTabShowsTheUser() throws Exception {
        MainActivity main = mine("13800000001", "小雨");
        AppRun.waitText(main, "郑州,河南");
        // The counts arrive after the name, so the test waits for one count before reading the
        // others.
        AppRun.waitFor(() -> text(main, R.id.tv_albumsnum).equals("3"));
        assertEquals("2", text(main, R.id.tv_marks));
        assertEquals("0", text(main, R.id.tv_fans));
        // This user gets ll_normal shown and ll_unnormal hidden; the photographer and model tests
        // expect the reverse.
        assertTrue(main.findViewById(R.id.ll_normal).isShown());
        assertFalse(main.findViewById(R.id.ll_unnormal).isShown());
        tab(main).findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The support library puts a fragment index in the upper 16 bits of a fragment's request
        // code, so only the low 16 bits are compared with 100.
        assertEquals(100, asked.requestCode & 0xffff);
        Activity detail = AppRun.next(main);
        assertTrue(detail instanceof WoDe_UserDetail_Activity);
        String shown = AppRun.texts(detail.getWindow().getDecorView());
        // The trailing newline makes each check match a whole text as AppRun.texts lists them, not
        // part of a longer text.
        assertTrue(shown, shown.contains("小雨\n") && shown.contains("女\n") && shown.contains("郑州\n") && shown.contains("喜欢拍照\n"));
        // a newly picked avatar comes back to the tab
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The test relies on this red PNG being the first item in the picker grid, which it clicks
        // at position 0.
        dir.mkdirs();
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(dir, "me.png"));
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        tap(detail, R.id.iv_avatar);
        // peek keeps the intent queued so that AppRun.next can still open the picker, and
        // pick.intent is needed later to return the result.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(detail).peekNextStartedActivityForResult();
        Activity picker = AppRun.next(detail);
        GridView grid = picker.findViewById(R.id.gv_picture);
        grid.performItemClick(null, 0, 0);
        tap(picker, R.id.btn_ok);
        // The picker's result goes to the detail screen here; further down, the detail screen's
        // result goes to the main screen with the request intent recorded earlier.
        Shadows.shadowOf(detail).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        tap(detail, R.id.iv_back);
        // Back must finish the detail screen before its result is passed on.
        assertTrue(detail.isFinishing());
        Shadows.shadowOf(main).receiveResult(asked.intent, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        ImageView avatar = tab(main).findViewById(R.id.iv_image);
        // The tab shows the new avatar once the centre pixel of its Glide bitmap is pure red.
        AppRun.waitFor(() -> centre(avatar) == Color.RED);
        JsonObject me = Api.find("users", "1"); // and the server keeps it
        // Polls until the Avatar no longer ends in the seeded u1.jpg, then checks that the stored
        // picture's colour is near red rather than exactly red.
        AppRun.waitFor(() -> !Api.str(me, "Avatar").endsWith("u1.jpg"));
        assertTrue(CertificationTest.near(CertificationTest.colour(Api.str(me, "Avatar")), Color.RED));
        // Each entry point for a normal user opens its own screen.
        assertEquals("WoDe_ShouCang_Activity", opens(main, R.id.rl_albumsnum));
        assertEquals("WoDe_GuanZhu_Activity", opens(main, R.id.rl_marks));
        assertEquals("WoDe_DingDan_Activity", opens(main, R.id.ll_order));
        assertEquals("WoDe_QianBao_Activity", opens(main, R.id.ll_qianbao));
        assertEquals("WoDe_Sign_Activity", opens(main, R.id.ll_renzheng));
        assertEquals("WoDe_Set_Activity", opens(main, R.id.iv_set));
    }

    @Test
    public void mineTabOfAPhotographer() throws Exception {
        MainActivity main = mine("13800000002", "光影阿杰");
        // Fans show 0 until the count arrives, so the test waits for a change first.
        AppRun.waitFor(() -> !text(main, R.id.tv_fans).equals("0"));
        assertEquals("4", text(main, R.id.tv_fans));
        assertTrue(main.findViewById(R.id.ll_unnormal).isShown());
        assertFalse(main.findViewById(R.id.ll_normal).isShown());
        assertEquals("WoDe_UserDetail_Activity", opens(main, R.id.ll_userdetail));
        assertEquals("WoDe_DingDan_Activity", opens(main, R.id.ll_dingdanmanage));
        assertEquals("WoDe_Sign_Activity", opens(main, R.id.ll_sign));
        assertEquals("WoDe_Sign_SelectUserType_Activity", opens(main, R.id.ll_upload));
        // The albums screen receives the photographer's id as UserId and isSign set to true.
        tab(main).findViewById(R.id.ll_albums).performClick();
        Intent albums = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("2", albums.getStringExtra("UserId"));
        assertTrue(albums.getBooleanExtra("isSign", false));
    }

    @Test
    public void mineTabOfACertifiedModel() throws Exception {
        MainActivity main = mine("13800000006", "阿满");
        // The layout switches only once the user's data arrives, so the test waits for it.
        AppRun.waitFor(() -> main.findViewById(R.id.ll_unnormal).isShown());
        assertFalse(main.findViewById(R.id.ll_normal).isShown());
    }

    @Test
    public void mineTabWithAnExpiredLogin() throws Exception {
        AppRun.login("13800000001", "123456");
        // The server is reset after the app has logged in, so the saved login no longer matches
        // it; the tab then hides its progress overlay and keeps an empty name and a zero count.
        AppServer.reset();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        AppRun.waitFor(() -> !main.findViewById(R.id.rl_mProgess).isShown());
        assertEquals("", text(main, R.id.tv_name));
        assertEquals("0", text(main, R.id.tv_albumsnum));
    }

    @Test
    public void mineTabWithoutNetwork() throws Exception {
        AppRun.login("13800000001", "123456");
        AppRun.offline("http", "https");
        for (boolean third : new boolean[]{false, true}) { // by the login token, or by the WeChat session
            // The isThird preference is set before a new main screen is started for each round.
            AppRun.sp("isThird", third);
            MainActivity main = AppRun.start(MainActivity.class, new Intent());
            tap(main, R.id.rb_menu_wode);
            AppRun.waitFor(() -> !main.findViewById(R.id.rl_mProgess).isShown());
            AppRun.toast("网络连接失败");
        }
    }

    @Test
    public void settingsAndLogout() throws Exception {
        MainActivity main = mine("13800000001", "小雨");
        // Read before logout, so the test can check afterwards that the server dropped this
        // session.
        String session = (String) sp("sessionToken", "");
        tap(main, R.id.iv_set);
        Activity set = AppRun.next(main);
        assertEquals("Set_Help_Activity", opens(set, R.id.rl_help));
        assertEquals("Set_GuanYu_Activity", opens(set, R.id.rl_guanyu));
        assertEquals("WoDe_Contact_Activity", opens(set, R.id.rl_contact));
        tap(set, R.id.rl_tiaokuan);
        Activity terms = AppRun.next(set);
        assertEquals("隐私和条款", text(terms, R.id.tv_total));
        // The terms page is a bundled asset loaded into the WebView.
        assertEquals("file:///android_asset/index.html", Shadows.shadowOf((WebView) terms.findViewById(R.id.yaopaiWebView)).getLastLoadedUrl());
        tap(set, R.id.btn_logout);
        // The logout confirmation is a PopupWindow, found through the application's shadow.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("退出此账号", ((TextView) pop.getContentView().findViewById(R.id.btn_ok)).getText().toString());
        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse((Boolean) sp("islogin", true));
        // Defaults that differ from the expected values show that each key was written as false or
        // empty rather than removed.
        assertEquals("", sp("sessionToken", "x"));
        assertEquals("", sp("LoginToken", "x"));
        // The SDK user field is cleared as well.
        assertNull(YouzanSDK.user);
        assertTrue(set.isFinishing());
        assertEquals(Login_Activity.class.getName(), Shadows.shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The server session is removed asynchronously, so the test polls until it is gone.
        AppRun.waitFor(() -> !Api.sessions.containsKey(session));
        // idle lets the main screen process the logout before its tab state is checked: the first
        // tab is selected and the Mine tab is hidden.
        AppRun.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_jingxuan)).isChecked());
        assertFalse(tab(main).isShown());
    }

    @Test
    public void helpAnswersAndCall() throws Exception {
        // The help screen is started directly, with no login.
        Set_Help_Activity help = AppRun.start(Set_Help_Activity.class, new Intent());
        ListView questions = help.findViewById(R.id.lv_question);
        // The adapter holds seven questions at once, and the text check then waits for one of them
        // to render.
        assertEquals(7, questions.getAdapter().getCount());
        AppRun.waitText(help, "我多长时间可以收到精修的照片？");
        // Position 3 is the payment question, whose answer screen shows the question and its
        // answer.
        questions.performItemClick(null, 3, 0);
        Activity answer = AppRun.next(help);
        assertEquals("如何付款？", text(answer, R.id.tv_question));
        assertEquals("目前平台支持微信和支付宝两种付款方式；", text(answer, R.id.tv_answer));
        tap(help, R.id.ll_tuikuan);
        Activity process = AppRun.next(help);
        assertEquals("退款问题", text(process, R.id.tv_title));
        tap(help, R.id.ll_call);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the call dialog with its positive button.
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // no call yet: the system asks for the permission first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(help).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(help).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, String.join(",", asked.requestedPermissions));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the application and also reported to the activity, which then dials
        // the number.
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:400-000-0000", Shadows.shadowOf(help).getNextStartedActivity().getDataString());
        // With the permission now held, a second tap dials at once with ACTION_CALL and no
        // request.
        tap(help, R.id.ll_call);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent dial = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
