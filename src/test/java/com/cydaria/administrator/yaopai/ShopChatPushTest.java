/*
 * Robolectric tests cover the shop web screen (SyncWebActivity handing the logged-in user to
 * YouzanSDK and sharing goods through Umeng's ShareAction), the chat entry points (RongIM private
 * chats and the customer-service web page in IM_Activity), and JPush notification-opened
 * broadcasts routed to screens. setUp clears the static fields these library classes record into,
 * so each test reads only its own calls. askUser and answer carry the login-for-result round trip
 * that a logged-out shop starts, and push returns the screen a notification opens.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_Albums_Activity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.IM_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.OrderDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.SplashActivity;
import com.cydaria.administrator.yaopai.controller.activity.SyncWebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop (Youzan stand-in), the chat entries (RongIM stand-in, customer-service page) and opened JPush notifications. */
@RunWith(RobolectricTestRunner.class)
public class ShopChatPushTest {
    /**
     * The shop's start page. Back navigation in the first test must return to it before the screen
     * finishes.
     */
    static final String STORE = "https://shop.photo-booking.example/store";

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // YouzanSDK.user, ShareAction.lastShare, the two flags and the RongIM fields are static,
        // so they would otherwise keep values from an earlier test.
        YouzanSDK.user = null;
        ShareAction.lastShare = null;
        YouzanBrowser.sharePageAsked = RongIM.conversationListShown = false;
        RongIM.token = RongIM.chatTarget = RongIM.chatTitle = null;
    }

    static String synced() {
        // Reads id, nickname and gender of the synced user. It only works after a sync, because a
        // null user throws a NullPointerException.
        return YouzanSDK.user.userId + "|" + YouzanSDK.user.nickName + "|" + YouzanSDK.user.gender;
    }

    static String url(Activity a, int id) {
        // This is the URL the WebView was last told to load, not the current history entry.
        return Shadows.shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** The shop page asks for the user as it loads; a logged-out one gets Login_Activity for a result: the answer of that screen is handed back. */
    static Activity askUser(SyncWebActivity shop) {
        // Peeking leaves the started intent in the queue, so AppRun.next can still build the login
        // screen from it.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(shop).peekNextStartedActivityForResult();
        assertEquals(SyncWebActivity.REQUEST_LOGIN, asked.requestCode);
        return AppRun.next(shop);
    }

    static void answer(SyncWebActivity shop, Activity login) {
        ShadowActivity s = Shadows.shadowOf(login);
        // Robolectric matches this intent's component to the pending request and delivers the
        // login screen's result code and data to the shop's onActivityResult.
        Shadows.shadowOf(shop).receiveResult(new Intent(shop, Login_Activity.class), s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void shopSyncsTheUserSharesGoodsAndGoesBackInThePage() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity main = AppRun.start(MainActivity.class, new Intent());
        AppRun.waitFor(() -> main.findViewById(R.id.ll_yz) != null);
        main.findViewById(R.id.ll_yz).performClick();
        SyncWebActivity shop = (SyncWebActivity) AppRun.next(main);
        WebView web = (WebView) shop.findViewById(R.id.webview);
        assertEquals(STORE, url(shop, R.id.webview));
        // A logged-in user is synced at once without starting any login screen. Gender 0 belongs
        // to the customer account.
        assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
        assertEquals("1|小雨|0", synced());
        GoodsShareModel goods = new GoodsShareModel();
        goods.title = "复古胶片相机";
        goods.desc = "九成新，送胶卷";
        goods.link = STORE + "/goods/7";
        goods.imgUrl = "http://img.photoapp.example/goods7.jpg";
        // Firing the share event directly copies title, description, link and image into a share
        // aimed at WeChat and WeChat moments.
        YouzanBrowser.shareDataEvent.call(null, goods);
        ShareAction s = ShareAction.lastShare;
        assertEquals("复古胶片相机|九成新，送胶卷|" + goods.link + "|" + goods.imgUrl, s.title + "|" + s.text + "|" + s.targetUrl + "|" + s.imageUrl);
        assertArrayEquals(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}, s.platforms);
        shop.findViewById(R.id.iv_share).performClick();
        assertTrue(YouzanBrowser.sharePageAsked);
        // With two history entries, the first back press goes back within the page and the second
        // leaves the screen.
        Shadows.shadowOf(web).pushEntryToHistory(STORE);
        Shadows.shadowOf(web).pushEntryToHistory(goods.link);
        shop.onBackPressed();
        assertEquals(STORE, web.getUrl());
        assertFalse(shop.isFinishing());
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopSendsALoggedOutUserToLoginAndLeavesWhenItIsCancelled() throws Exception {
        SyncWebActivity shop = AppRun.start(SyncWebActivity.class, new Intent());
        Activity login = askUser(shop);
        // Backing out of login returns no user, so nothing is synced and the shop finishes.
        login.onBackPressed();
        answer(shop, login);
        assertNull(YouzanSDK.user);
        assertTrue(shop.isFinishing());
        shop = AppRun.start(SyncWebActivity.class, new Intent());
        login = askUser(shop);
        ((EditText) login.findViewById(R.id.et_login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.iv_login).performClick();
        AppRun.waitFor(login::isFinishing);
        answer(shop, login);
        // Logging in as the photographer hands user 2 with gender 1 to the shop, which then stays
        // open.
        assertEquals("2|光影阿杰|1", synced());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void chatConnectsAfterLoginAndEntriesHandTheirTarget() throws Exception {
        AppRun.login("13800000001", "123456");
        // Login connects chat with the user's token. After the token is cleared, MainActivity must
        // connect again with the stored one.
        assertEquals("im-1", RongIM.token);
        RongIM.token = null;
        Activity main = AppRun.start(MainActivity.class, new Intent());
        AppRun.waitFor(() -> "im-1".equals(RongIM.token));
        main.findViewById(R.id.rb_menu_wode).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.iv_xiaoxi) != null);
        main.findViewById(R.id.iv_xiaoxi).performClick();
        assertTrue(RongIM.conversationListShown);
        Activity ph = AppRun.start(SheYingShi_Detail_Activity.class, new Intent().putExtra("UserId", "3"));
        AppRun.waitText(ph, "温柔的光");
        ph.findViewById(R.id.ib_contact).performClick();
        assertEquals("3|木子摄影", RongIM.chatTarget + "|" + RongIM.chatTitle);
        // Each entry gives a screen, the extra key carrying id "2", a text that proves the page
        // loaded and its contact button. All of them open the customer-service web page in
        // IM_Activity instead of a private chat.
        Object[][] service = {{AlbumsActivity.class, "UrlId", "午后的胡同", R.id.rl_contact}, {MoTe_ZhuYe_Activity.class, "moteId", "你好，我是小鹿", R.id.iv_contact},
                {HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "专业化妆3年", R.id.iv_contact}};
        for (Object[] e : service) {
            @SuppressWarnings("unchecked")
            Activity a = AppRun.start((Class<? extends Activity>) e[0], new Intent().putExtra((String) e[1], "2"));
            AppRun.waitText(a, (String) e[2]);
            a.findViewById((Integer) e[3]).performClick();
            Activity im = AppRun.next(a);
            assertTrue(im instanceof IM_Activity);
            assertTrue(url(im, R.id.yaopaiWebView).startsWith("https://www.sobot.com/chat/h5/"));
        }
        // The chat target is still the photographer from the detail page, so none of the three
        // service buttons changed it.
        assertEquals("3", RongIM.chatTarget);
        // back goes to the previous page of the customer-service chat first, then leaves it
        Activity im = AppRun.start(IM_Activity.class, new Intent());
        WebView web = (WebView) im.findViewById(R.id.yaopaiWebView);
        Shadows.shadowOf(web).pushEntryToHistory("https://www.sobot.com/chat/h5/index.html");
        Shadows.shadowOf(web).pushEntryToHistory("https://www.sobot.com/chat/h5/leave.html");
        im.onBackPressed();
        assertFalse(im.isFinishing());
        im.onBackPressed();
        assertTrue(im.isFinishing());
    }

    @Test
    public void orderDetailChatsWithTheBuyerForThePhotographer() throws Exception {
        JsonObject o = JsonParser.parseString("{\"Id\":\"31\",\"State\":\"WaitingPayment\",\"UserId\":\"1\",\"BuyerName\":\"小雨\",\"BuyerTel\":\"13800000001\","
                + "\"AppointedTime\":\"2030-05-01T10:00:00\",\"Price\":\"699\",\"Albums\":{\"AlbumsId\":\"2\",\"Title\":\"胡同里的日系写真\",\"Price\":\"699\","
                + "\"Cover\":\"http://img.photoapp.example/album2.jpg\"},\"Photographer\":{\"Id\":\"2\",\"NickName\":\"光影阿杰\"}}").getAsJsonObject();
        // Builds the order the detail screen expects by mapping this JSON onto AdBean.ADresultBean
        // with Gson.
        AdBean.ADresultBean bean = new Gson().fromJson(o, AdBean.ADresultBean.class);
        AppRun.login("13800000002", "123456");
        Activity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_menu_wode).performClick();
        // Waits until the Mine tab has stored the photographer's Type of 1, which makes the detail
        // screen treat the viewer as the photographer.
        AppRun.waitFor(() -> "1".equals(String.valueOf(SPUtils.getParam(main, "Type", -1))));
        Activity d = AppRun.start(OrderDetailActivity.class, new Intent().putExtra("bean", bean).putExtra("OrderState", "待付款"));
        AppRun.waitText(d, "胡同里的日系写真");
        d.findViewById(R.id.rl_call).performClick();
        // The photographer chats with the buyer's UserId "1", not with the photographer id "2" in
        // the order.
        assertEquals("1|hello", RongIM.chatTarget + "|" + RongIM.chatTitle);
    }

    /** Opens a notification the way JPush delivers it: a broadcast to the app's manifest receiver. */
    static Intent push(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "约拍").putExtra(JPushInterface.EXTRA_MESSAGE, "有新内容").putExtra(JPushInterface.EXTRA_EXTRA, extra));
        AppRun.idle();
        // Returns null when the receiver started nothing, as for a missing or non-JSON extra.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensTheScreenOfItsCategory() throws Exception {
        // Columns are the category, the key carrying id "2", the screen expected, the extra that
        // must hold that id (null skips the check) and a text to wait for (null checks the web URL
        // instead).
        Object[][] c = {{"article", "articleID", SpecialArticleActivity.class, "id", null}, {"production", "productionID", AlbumsActivity.class, "UrlId", "午后的胡同"},
                {"photoghpy", "photoghpyID", SheYingShi_Detail_Activity.class, "UserId", "光影阿杰"}, {"activity", "activityID", ActivityDetailActivity.class, "Id", "新年亲子写真节"},
                {"makeupDetail", "makeDetailID", HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "彩妆阿兰"}, {"makeupAlbum", "makeupAlbumID", HuaZhuangShi_Albums_Activity.class, "AlbumsId", "通勤也要美美的"},
                {"moterDetail", "moterDetailID", MoTe_ZhuYe_Activity.class, "moteId", "你好，我是小鹿"}, {"moterAlbum", "moterAlbumID", HuaZhuangShi_Albums_Activity.class, "AlbumsId", "城市里的光影"},
                {"splash", "splashID", SplashActivity.class, null, null}};
        assertNull(push(null));
        assertNull(push("约拍"));
        for (Object[] k : c) {
            Intent i = push("{\"category\":\"" + k[0] + "\",\"" + k[1] + "\":\"2\"}");
            assertEquals(k[0] + "", ((Class<?>) k[2]).getName(), i.getComponent().getClassName());
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (k[3] != null) assertEquals("2", i.getStringExtra((String) k[3]));
            // Both album categories open the same screen, and apiId tells them apart: 0 for makeup
            // albums and 1 for model albums.
            if (k[2] == HuaZhuangShi_Albums_Activity.class) assertEquals(k[0].equals("makeupAlbum") ? 0 : 1, i.getIntExtra("apiId", -1));
            @SuppressWarnings("unchecked")
            Activity a = AppRun.start((Class<? extends Activity>) k[2], i);
            if (k[4] != null) AppRun.waitText(a, (String) k[4]);
            else if (k[3] != null) assertTrue(url(a, R.id.yaopaiWebView).endsWith("Article?id=2"));
        }
        // A category outside the table opens no screen.
        assertNull(push("{\"category\":\"coupon\",\"couponID\":\"2\"}"));
    }
}
