/*
 * Robolectric tests that drive the community screens end to end. They cover the home grid and
 * banner, an activity's paged album list, the ranking, liking and commenting on an album, WeChat
 * login, publishing, the personal pages and rejected input. AVObject.store maps a class name to
 * its list of JSONObject records: tests edit it to set up a case, through record(...), and read it
 * back to check what the screens saved. UMShareAPI.weixinAccount decides which WeChat profile a
 * login tap returns, so sqLogin sets it just before tapping. The other helpers tap through the
 * real UI: pick answers the image picker, chooseStyle works the style dialog and openActivity taps
 * the first banner page.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.cydaria.administrator.yaopai.Model.bean.ActivityBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_PaiHangBang_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_PersonAlbums;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_PersonCenter_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_PingLun_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_PublishAlbum_Activity;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The community (社区): LeanCloud screens, against the object store replacement seeded from leancloud-seed.json. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Object ids of seeded records. LIN is the _User that the wx-openid-linxiaxia login resolves
     * to, as asserted after albumLikeAndComment's login. WHITE_DRESS is an Album. SPRING is the
     * activity that a published album is attached to.
     */
    static final String LIN = "e4774cdda0793f86414e8b91", WHITE_DRESS = "1d665b9b1467944c128a5575", SPRING = "8a8bb7cd343aa2ad99b7d762";

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // Answers the "media" authority, so the MediaStore Uris that pick(Activity, String) builds
        // resolve to files in CertificationTest.pictures().
        ShadowContentResolver.registerProviderInternal("media", new CertificationTest.Gallery());
        // Drops records changed by earlier tests; several tests below add likes, comments, users
        // and albums to the store.
        AVObject.store = null;
        // a first query loads the seed again
        new AVQuery<>("Album").findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> list, AVException e) {
            }
        });
        // Clears the WeChat profile and authorisation so each test starts signed out of WeChat;
        // with no account set, a login tap ends in 授权取消, as refusedInputs checks.
        UMShareAPI.weixinAccount = null;
        UMShareAPI.authorized = false;
    }

    @Test
    public void homeShowsActivitiesAndAlbums() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        AppRun.waitFor(() -> main.findViewById(R.id.ll_shequ) != null);
        main.findViewById(R.id.ll_shequ).performClick();
        Activity home = AppRun.next(main);
        assertTrue(home instanceof SheQu_Activity);
        GridView grid = home.findViewById(R.id.pull_refresh_grid);
        AppRun.waitFor(() -> grid.getAdapter() != null);
        // 21 is the same count of Album records that refusedInputs finds in the store after a
        // failed publish.
        assertEquals(21, grid.getAdapter().getCount());
        // Position 0 of the grid must start the album page with that album's objectId as the
        // "objectId" extra.
        grid.performItemClick(null, 0, 0);
        Intent album = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SheQu_PingLun_Activity.class.getName(), album.getComponent().getClassName());
        assertEquals("ad304601e6638bf2bcdd5345", album.getStringExtra("objectId"));
        Activity detail = openActivity(home);
        // The activity page receives the tapped banner's ActivityBean as the "acbean" extra.
        assertEquals("春日花间人像季", ((ActivityBean) detail.getIntent().getSerializableExtra("acbean")).title);
    }

    @Test
    public void activityListsItsAlbumsTenAtATime() throws Exception {
        Activity detail = openActivity(AppRun.start(SheQu_Activity.class, new Intent()));
        RecyclerView rv = detail.findViewById(R.id.recycle_view);
        // The first load gives 12 adapter items; scrolling to the last one must load the next
        // page, which takes the count to 14.
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        android.widget.ImageView content = detail.findViewById(R.id.iv_image);
        AppRun.waitFor(() -> content.getDrawable() != null);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 14);
        rv.scrollToPosition(13);
        // Once the second page is in, the list shows its end-of-data text.
        AppRun.waitText(detail, "没有更多了");
        rv.scrollToPosition(1);
        AppRun.idle();
        // row(rv, 1) is the second child of the RecyclerView's first attached child, which the
        // scroll back to 1 keeps attached.
        row(rv, 1).performClick();
        Intent album = Shadows.shadowOf(detail).getNextStartedActivity();
        // The album row passes the album id and the activity's title, the same extras that
        // openAlbum sends.
        assertEquals("4fdd31503e3aec7b290b5d21", album.getStringExtra("objectId"));
        assertEquals("春日花间人像季", album.getStringExtra("title"));
        detail.findViewById(R.id.rl_join).performClick();
        // Joining while signed out opens the community login screen instead of the publish screen.
        assertEquals(SheQu_Login_Activity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingOrdersByLikes() throws Exception {
        Activity detail = openActivity(AppRun.start(SheQu_Activity.class, new Intent()));
        detail.findViewById(R.id.rl_paiming).performClick();
        Activity ranking = AppRun.next(detail);
        assertTrue(ranking instanceof SheQu_PaiHangBang_Activity);
        RecyclerView rv = ranking.findViewById(R.id.recycle_view);
        // 11 items after the first load, and 13 after scrolling to position 10; row 0 is the
        // most-liked album, ranked 第1名.
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("第1名\n草地上的野餐", rowTexts(rv, 0));
        rv.scrollToPosition(10);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 13);
        rv.scrollToPosition(11);
        AppRun.idle();
        assertEquals("第12名\n春日漫步", rowTexts(rv, 11));
    }

    @Test
    public void albumLikeAndComment() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Backdates the album by 3 days plus 1 minute (259,260,000 ms), written in the ISO UTC
        // format of createdAt, so the page shows 3天前.
        record("Album", WHITE_DRESS).put("createdAt", iso.format(new Date(System.currentTimeMillis() - 3 * 86400000L - 60000)));
        // The comment's createAt is written with Date.toString(), two days back, so its row shows
        // 2天前.
        record("Album", WHITE_DRESS).getJSONArray("comments").getJSONObject(0).put("createAt", new Date(System.currentTimeMillis() - 2 * 86400000L).toString());
        Activity album = openAlbum(WHITE_DRESS);
        String shown = AppRun.texts(album.getWindow().getDecorView());
        // Author, description, like count, activity tag, commenter, comment text and age must all
        // appear somewhere in the window.
        for (String s : new String[]{"阿乔摄影", "逆光里的白裙", "58", "发布于 #春日花间人像季", "陈默", "构图很舒服", "3天前"}) {
            assertTrue(s, shown.contains(s));
        }
        album.findViewById(R.id.ll_like).performClick();
        // A like tap while signed out starts the login screen for a result with request code 200.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(album).getNextStartedActivityForResult();
        assertEquals(200, login.requestCode);
        // The login is started from that very intent, so its result goes back the way the album
        // page expects.
        sqLogin(AppRun.start(SheQu_Login_Activity.class, login.intent), "wx-openid-linxiaxia", "林小夏");
        assertEquals(LIN, SPUtils.getParam(UiUtils.getContext(), "objectId", ""));

        album.findViewById(R.id.ll_like).performClick();
        // The second tap, now signed in, raises the stored like count from 58 to 59.
        AppRun.waitFor(() -> record("Album", WHITE_DRESS).getInt("like") == 59);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("59", ((TextView) album.findViewById(R.id.tv_like)).getText().toString());
        // After this like, the album has 3 Like records pointing at it, the new one among them.
        assertEquals(3, AVObject.store.get("Like").stream().filter(l -> WHITE_DRESS.equals(l.optString("albumId"))).count());

        ((EditText) album.findViewById(R.id.et_pinglun)).setText("  春天的感觉 ");
        album.findViewById(R.id.tv_send).performClick();
        ListView comments = album.findViewById(R.id.lv_pinglun);
        AppRun.waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) album.findViewById(R.id.et_pinglun)).getText().toString());
        // the new comment in the row that showed the first one (2天前)
        View row = comments.getAdapter().getView(1, comments.getAdapter().getView(0, null, comments), comments);
        assertEquals("春天的感觉", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The comment was just created, so its age rounds down to 0 minutes.
        assertEquals("0分前", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        JSONObject comment = record("Album", WHITE_DRESS).getJSONArray("comments").getJSONObject(1);
        assertEquals("春天的感觉", comment.getString("content"));
        assertEquals("林小夏", comment.getJSONObject("author").getString("nickName"));
    }

    @Test
    public void communityLoginThroughWeChat() throws Exception {
        Activity home = AppRun.start(SheQu_Activity.class, new Intent());
        home.findViewById(R.id.rl_wode).performClick();
        Activity login = AppRun.next(home);
        assertTrue(login instanceof SheQu_Login_Activity);
        // The openid is new, so the login must create a _User record from the WeChat profile.
        sqLogin(login, "wx-openid-new", "新朋友");
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        // Result code 1 is what the login screen hands back to its caller on success.
        assertEquals(1, Shadows.shadowOf(login).getResultCode());
        assertTrue((Boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false));
        JSONObject user = record("_User", (String) SPUtils.getParam(UiUtils.getContext(), "objectId", ""));
        assertEquals("wx-openid-new", user.getJSONObject("authData").getJSONObject("weixin").getString("openid"));
        // gender "1" from the weixin map is saved as 男; city, province and country are copied as
        // given.
        assertEquals("新朋友|男|杭州|浙江|中国", user.getString("nickName") + "|" + user.getString("sex") + "|"
                + user.getString("city") + "|" + user.getString("province") + "|" + user.getString("country"));
        // The new account brings the _User class to 5 records.
        assertEquals(5, AVObject.store.get("_User").size());
    }

    @Test
    public void loginReusesTheWeChatProfileOfTheAppLogin() throws Exception {
        Activity appLogin = AppRun.start(Login_Activity.class, new Intent());
        UMShareAPI.weixinAccount = weixin("wx-openid-mili", "米粒");
        // Signs in on the app's own login screen with the mili profile, then removes the profile
        // again.
        appLogin.findViewById(R.id.tv_weixin).performClick();
        UMShareAPI.weixinAccount = null;
        Activity login = AppRun.start(SheQu_Login_Activity.class, new Intent());
        // With weixinAccount null, this tap succeeds only from what the app login left behind; in
        // refusedInputs the same tap with no earlier login is cancelled.
        login.findViewById(R.id.iv_login).performClick();
        AppRun.waitFor(login::isFinishing);
        // The result is the existing _User record for wx-openid-mili; no new account is made.
        assertEquals("7b8d62fd2f0f5b2e3ba5437e", SPUtils.getParam(UiUtils.getContext(), "objectId", ""));
    }

    @Test
    public void publishAlbumForActivity() throws Exception {
        sqLogin(AppRun.start(SheQu_Login_Activity.class, new Intent()), "wx-openid-linxiaxia", "林小夏");
        Activity detail = openActivity(AppRun.start(SheQu_Activity.class, new Intent()));
        detail.findViewById(R.id.rl_join).performClick();
        Activity publish = AppRun.next(detail);
        assertTrue(publish instanceof SheQu_PublishAlbum_Activity);
        File pic = new File(CertificationTest.pictures(), "pic.png");
        // Writes a PNG to pic.png so the gallery provider can serve its bytes.
        AppRun.png(detail, pic);
        pick(publish, "pic.png");
        ((EditText) publish.findViewById(R.id.et_desc)).setText("樱花与风");
        // 写真 is index 2 of the style list, which becomes the saved typeIndex of 2.
        chooseStyle(publish, "写真");
        publish.findViewById(R.id.rl_publish).performClick();
        AppRun.waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = null;
        for (JSONObject a : AVObject.store.get("Album")) if ("樱花与风".equals(a.optString("description"))) saved = a;
        // The album is tied to SPRING, starts at 0 likes and is authored by LIN, the signed-in
        // user.
        assertEquals(SPRING + "|2|0|" + LIN, saved.getString("activityId") + "|" + saved.getString("typeIndex")
                + "|" + saved.getInt("like") + "|" + saved.getJSONObject("author").getString("objectId"));
        // The cover URL must serve exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), AppRun.fetch(saved.getString("cover")));

        Activity again = openActivity(AppRun.start(SheQu_Activity.class, new Intent()));
        RecyclerView rv = again.findViewById(R.id.recycle_view);
        // Still 12 items, but row 1 now opens the new album, so the newest album is listed first.
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        row(rv, 1).performClick();
        assertEquals(saved.getString("objectId"), Shadows.shadowOf(again).getNextStartedActivity().getStringExtra("objectId"));
        Activity mine = AppRun.start(SheQu_PersonAlbums.class, new Intent());
        // myCommunityPage shows 6 albums for LIN, so 7 here counts the one just published.
        AppRun.waitFor(() -> "7".equals(((TextView) mine.findViewById(R.id.tv_num)).getText().toString()));
    }

    @Test
    public void myCommunityPage() throws Exception {
        sqLogin(AppRun.start(SheQu_Login_Activity.class, new Intent()), "wx-openid-linxiaxia", "林小夏");
        Activity home = AppRun.start(SheQu_Activity.class, new Intent());
        home.findViewById(R.id.rl_wode).performClick();
        Activity me = AppRun.next(home);
        assertTrue(me instanceof SheQu_PersonCenter_Activity);
        AppRun.waitText(me, "林小夏");
        // LIN's seeded album count.
        AppRun.waitFor(() -> "6".equals(((TextView) me.findViewById(R.id.tv_num)).getText().toString()));
        me.findViewById(R.id.rl_albums).performClick();
        Activity albums = AppRun.next(me);
        GridView grid = albums.findViewById(R.id.pull_refresh_grid);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Position 5 is the last of the 6 albums; its page must show the author's name.
        grid.performItemClick(null, 5, 5);
        Activity album = AppRun.next(albums);
        assertTrue(album instanceof SheQu_PingLun_Activity);
        AppRun.waitText(album, "林小夏");
    }

    @Test
    public void likesAtMostThreeADay() throws Exception {
        // The chenmo account is used here for its like history on WHITE_DRESS.
        sqLogin(AppRun.start(SheQu_Login_Activity.class, new Intent()), "wx-openid-chenmo", "陈默");
        Activity album = openAlbum(WHITE_DRESS);
        for (int i = 1; i <= 4; i++) {
            album.findViewById(R.id.ll_like).performClick();
            // Each tap gets ten idle passes so its save finishes before the next tap is counted.
            for (int k = 0; k < 10; k++) AppRun.idle();
        }
        assertEquals("今天点赞次数已经到达3次，请明天再试", ShadowToast.getTextOfLatestToast());
        // 58 plus three accepted likes gives 61; the fourth tap is refused with the daily-limit
        // toast.
        assertEquals(61, record("Album", WHITE_DRESS).getInt("like"));
    }

    @Test
    public void refusedInputs() throws Exception {
        Activity album = openAlbum(WHITE_DRESS);
        album.findViewById(R.id.tv_send).performClick();
        // Sending a comment while signed out opens the login screen.
        assertEquals(SheQu_Login_Activity.class.getName(), Shadows.shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        Activity login = AppRun.start(SheQu_Login_Activity.class, new Intent());
        // No WeChat account is set, so authorisation is cancelled and SQ_Login stays false.
        login.findViewById(R.id.iv_login).performClick();
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false));

        sqLogin(login, "wx-openid-mili", "米粒");
        ((EditText) album.findViewById(R.id.et_pinglun)).setText("   ");
        album.findViewById(R.id.tv_send).performClick();
        AppRun.idle();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, record("Album", WHITE_DRESS).getJSONArray("comments").length());

        Intent forActivity = new Intent().putExtra("isActivity", true).putExtra("activityId", SPRING);
        Activity publish = AppRun.start(SheQu_PublishAlbum_Activity.class, forActivity);
        // Publish checks description, then photo, then style; the loop fixes each field only after
        // its toast, so the toasts must come in this order.
        String[] expected = {"请对您的作品进行描述", "请上传一张照片", "请选择作品风格"};
        for (String toast : expected) {
            publish.findViewById(R.id.rl_publish).performClick();
            AppRun.idle();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            if (toast.equals(expected[0])) ((EditText) publish.findViewById(R.id.et_desc)).setText("只有描述");
            if (toast.equals(expected[1])) pick(publish, writeFile());
        }
        // the picked picture is gone when it is published
        chooseStyle(publish, "写真");
        // Removing the picked file between choosing it and publishing makes the upload fail.
        new File(CertificationTest.pictures(), "bad.jpg").delete();
        publish.findViewById(R.id.rl_publish).performClick();
        AppRun.idle();
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        // On failure the progress view is hidden, the screen stays open and no Album record is
        // added, leaving 21.
        assertFalse(publish.findViewById(R.id.mProgess).isShown());
        assertFalse(publish.isFinishing());
        assertEquals(21, AVObject.store.get("Album").size());
    }

    @Test
    public void publishTakesAPictureOfADocumentProvider() throws Exception {
        sqLogin(AppRun.start(SheQu_Login_Activity.class, new Intent()), "wx-openid-linxiaxia", "林小夏");
        Activity publish = AppRun.start(SheQu_PublishAlbum_Activity.class, new Intent());
        // a document (or cloud) provider's picture: no file path, only its content
        byte[] bytes = Files.readAllBytes(new File(CertificationTest.pictures(), writeFile()).toPath());
        // A document Uri has no file path behind it, so the screen can only read the picture
        // through the ContentResolver stream registered below.
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        Shadows.shadowOf(publish.getContentResolver()).registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(bytes));
        pick(publish, doc);
        ((EditText) publish.findViewById(R.id.et_desc)).setText("文档里的照片");
        chooseStyle(publish, "旅拍");
        publish.findViewById(R.id.rl_publish).performClick();
        AppRun.waitFor(publish::isFinishing);
        // Index 21 is the first record after the 21 seeded albums, so it is the one this publish
        // added.
        JSONObject saved = AVObject.store.get("Album").get(21);
        assertArrayEquals(bytes, AppRun.fetch(saved.getString("cover")));
    }

    /** Writes a picture to the pictures folder; returns its name. */
    private static String writeFile() throws Exception {
        // Creates the folder when missing; the three bytes are enough for a picker path and
        // upload, not a real image.
        CertificationTest.pictures().mkdirs();
        Files.write(new File(CertificationTest.pictures(), "bad.jpg").toPath(), new byte[]{1, 2, 3});
        return "bad.jpg";
    }

    /** Taps the picture, and the system picker answers the started intent with the gallery's Uri of the picture. */
    private static void pick(Activity publish, String name) {
        // Builds the same kind of Uri a gallery returns: EXTERNAL_CONTENT_URI with the file name
        // appended, answered by the provider registered in setUp.
        pick(publish, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name));
    }

    /**
     * Asserts that the tap started ACTION_GET_CONTENT with request code 42, then delivers
     * RESULT_OK with the Uri as data; the idle lets the screen handle the result before the caller
     * continues.
     */
    private static void pick(Activity publish, Uri uri) {
        publish.findViewById(R.id.iv_addimage).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " 42", started.intent.getAction() + " " + started.requestCode);
        Shadows.shadowOf(publish).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.idle();
    }

    private static void chooseStyle(Activity publish, String style) throws Exception {
        publish.findViewById(R.id.rl_select).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = findList(picker.getWindow().getDecorView());
        // The position is the style's index in 旅拍, 全家福, 写真; for example 写真 gives 2.
        list.performItemClick(null, Arrays.asList("旅拍", "全家福", "写真").indexOf(style), 0);
        AppRun.findText(picker.getWindow().getDecorView(), "确定").performClick();
        AppRun.idle();
        // After 确定 the chosen style must be shown on the screen.
        assertEquals(style, ((TextView) publish.findViewById(R.id.tv_select)).getText().toString());
    }

    /**
     * Depth-first search of the view tree for the first ListView, used to reach the list inside
     * the dialog; it returns null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Signs in on the community login screen with the WeChat account the sign-in stand-in answers with. */
    private static void sqLogin(Activity login, String openid, String name) throws Exception {
        UMShareAPI.weixinAccount = weixin(openid, name);
        login.findViewById(R.id.iv_login).performClick();
        // Waits for the login screen to finish, which happens once the sign-in is done.
        AppRun.waitFor(login::isFinishing);
    }

    /**
     * Builds the WeChat profile map from key/value pairs. The token is derived from the openid,
     * and gender "1" is what communityLoginThroughWeChat sees saved as 男.
     */
    private static Map<String, String> weixin(String openid, String name) {
        Map<String, String> wx = new HashMap<>();
        String[] kv = {"access_token", "token-" + openid, "expires_in", "7200", "openid", openid, "gender", "1", "screen_name", name,
                "city", "杭州", "province", "浙江", "country", "中国", "profile_image_url", "http://img.community.example/avatar/x.jpg"};
        // Steps by two through the flat array, so it must hold an even number of entries.
        for (int i = 0; i < kv.length; i += 2) wx.put(kv[i], kv[i + 1]);
        return wx;
    }

    /** Opens the first activity of the home banner (the oldest). */
    private static Activity openActivity(Activity home) throws Exception {
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // The banner is ready once its adapter has 5 pages.
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // Gives the pager an exact 720×300 size and lays it out so that getChildAt(0) is a page
        // view that can be clicked.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 300);
        pager.getChildAt(0).performClick();
        return AppRun.next(home);
    }

    /** Opens an album as the activity page does. */
    private static Activity openAlbum(String objectId) throws Exception {
        Activity a = AppRun.start(SheQu_PingLun_Activity.class, new Intent().putExtra("objectId", objectId)
                .putExtra("isActivity", true).putExtra("title", "春日花间人像季"));
        // A non-empty like count means the album record has loaded and been bound.
        AppRun.waitFor(() -> ((TextView) a.findViewById(R.id.tv_like)).getText().length() > 0);
        return a;
    }

    private static String rowTexts(RecyclerView rv, int position) {
        View row = row(rv, position);
        // Rank text and description joined by a newline, the form the ranking test compares.
        return ((TextView) row.findViewById(R.id.tv_paiming)).getText() + "\n" + ((TextView) row.findViewById(R.id.tv_desc)).getText();
    }

    private static View row(RecyclerView rv, int position) {
        // Reads child position of the RecyclerView's first attached child, so that child must hold
        // the rows and position must be within its child count.
        return ((ViewGroup) rv.getChildAt(0)).getChildAt(position);
    }

    private static JSONObject record(String className, String objectId) {
        // Linear scan by objectId; returns null when no record matches, and assumes the class has
        // a list in the store.
        for (JSONObject r : AVObject.store.get(className)) if (r.optString("objectId").equals(objectId)) return r;
        return null;
    }
}
