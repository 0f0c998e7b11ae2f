/*
 * Drives the booking screens of the app under Robolectric: each test reseeds the server through
 * AppRun.server, then taps and types as a user would. It checks both the visible texts and the
 * server records left behind, read through Api.find, Api.marked and AppServer.table. Shared
 * helpers build the common paths: bookingTab opens MainActivity's booking tab, bookingForm logs in
 * and reaches album 1's form, pickDate and fill complete it, and pay submits it and confirms
 * payment. Static fields on PayTask, ShareAction and RongIM record what the app passed to payment,
 * sharing and chat, so tests reset them before reading them.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.IM_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.PayActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_SearchActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_YuYue_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_DingDan_Activity;
import com.cydaria.administrator.yaopai.controller.activity.YaopaiActivity;
import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import java.util.Calendar;

import server.Api;
import server.AppServer;

import static com.cydaria.administrator.yaopai.AppRun.inRow;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    @Before
    public void setUp() throws Exception {
        // Must run before each test: it drains answers still pending from the previous test,
        // clears the config preferences so nobody is logged in, and restores the seed records, so
        // a test may edit tables freely.
        AppRun.server();
    }

    /** Taps the row of an AdapterView that shows the text. */
    static void item(Activity a, String text) throws Exception {
        // waitText gives the TextView holding the text; climbing until the parent is the
        // AdapterView finds the row itself, the only view the list can give a position for.
        View row = AppRun.waitText(a, text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        // performItemClick hands the row, its adapter position and its id to the list's item click
        // listener, which a click on the row view itself would not reach.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        // Lets the work that the click posted to the main looper run before the caller goes on.
        AppRun.idle();
    }

    static Activity bookingTab() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(R.id.rb_menu_yaopai)).performClick();
        AppRun.idle();
        return main;
    }

    /** Waits until the list's first refresh has ended. */
    static void refreshed(Activity a) throws Exception {
        // Vanishing of the refreshing label does not prove that every request has ended.
        AppRun.waitFor(() -> AppRun.findText(a.getWindow().getDecorView(), "正在刷新...") == null);
        // So the activity's private okHttpClient field is read by reflection, and the wait goes on
        // until its dispatcher runs no call; an activity without that field makes getDeclaredField
        // throw NoSuchFieldException.
        java.lang.reflect.Field f = a.getClass().getDeclaredField("okHttpClient");
        f.setAccessible(true);
        AppRun.waitFor(() -> ((okhttp3.OkHttpClient) f.get(a)).dispatcher().runningCallsCount() == 0);
        // One more idle delivers the callbacks of the last answer to the main thread.
        AppRun.idle();
    }

    /** Pulls the list down, as a user does to refresh it. */
    static void pull(Activity a) {
        View ptrl = a.findViewById(R.id.refresh_view);
        // Down at y 100, move to y 400 and up at y 400 drag the refresh view 300 pixels downward;
        // tests expect a refresh to follow.
        ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
        ptrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    static String texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    @Test
    public void browseByCityAndMark() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity main = bookingTab();
        // City rows show as the name between dashes; this city must be absent from the tab.
        assertFalse(texts(main).contains("- 西安 -"));
        item(main, "- 北京 -");
        Activity list = AppRun.next(main);
        AppRun.waitText(list, "故宫红墙婚纱");
        AppRun.waitText(list, "京郊亲子时光");
        refreshed(list);
        // Albums of other cities must not be in the list once the refresh has ended.
        assertFalse(texts(list).contains("外滩夜色婚纱"));
        // inRow climbs from the album title to the row holding a like icon, so the tap hits this
        // album's icon and no other.
        View like = inRow(list, "胡同里的日系写真", R.id.iv_like);
        like.performClick();
        toast("收藏成功");
        // The server now records user 1's mark on album 2, and the album's Marks field reads 22.
        assertTrue(Api.marked(Api.find("users", "1"), "Albums", "2"));
        assertEquals("22", Api.find("albums", "2").get("Marks").getAsString());
        // A second tap on the same icon removes the mark.
        like.performClick();
        toast("已取消收藏");
        assertFalse(Api.marked(Api.find("users", "1"), "Albums", "2"));
    }

    @Test
    public void moreCitiesAndPullToRefresh() throws Exception {
        Activity main = bookingTab();
        AppRun.click(main, "更多城市");
        Activity more = AppRun.next(main);
        AppRun.waitText(more, "厦门");
        assertFalse(texts(more).contains("北京"));
        item(more, "大理");
        Activity list = AppRun.next(more);
        AppRun.waitText(list, "洱海旅拍婚纱");
        refreshed(list);
        // The record is edited in the server table directly, so only a new request can show the
        // new title; the pull must replace the old one.
        Api.find("albums", "9").addProperty("Title", "洱海秋日婚纱");
        pull(list);
        AppRun.waitText(list, "洱海秋日婚纱");
        assertFalse(texts(list).contains("洱海旅拍婚纱"));
        while (AppServer.table("tags").size() > 1) AppServer.table("tags").remove(1); // a tag list of one group, without the cities
        // A tab built from that one-group tag list must show no city rows.
        Activity tab = bookingTab();
        WalletTest.settle();
        assertFalse(texts(tab).contains("- 北京 -"));
    }

    @Test
    public void marksAndChatNeedLogin() throws Exception {
        // No tap made while logged out may change this count.
        int marks = AppServer.table("marks").size();
        Activity list = AppRun.start(YaopaiActivity.class, new Intent().putExtra("CityId", "202"));
        inRow(list, "胡同里的日系写真", R.id.iv_like).performClick();
        assertTrue(AppRun.next(list) instanceof Login_Activity);
        // Plain http requests are cut while https still reaches the server; the photographer page
        // must still show its text.
        AppRun.offline("http");
        Activity ph = AppRun.start(SheYingShi_Detail_Activity.class, new Intent().putExtra("UserId", "2"));
        AppRun.waitText(ph, "用镜头记录生活");
        // Cleared so that a chat opened by a tap would show in chatTarget.
        RongIM.chatTarget = null;
        // Both follow and contact must send a logged-out user to Login_Activity.
        for (int id : new int[]{R.id.iv_guanzhu, R.id.ib_contact}) {
            ph.findViewById(id).performClick();
            assertTrue(AppRun.next(ph) instanceof Login_Activity);
        }
        assertNull(RongIM.chatTarget);
        assertEquals(marks, AppServer.table("marks").size());
        AppRun.login("13800000006", "123456");
        // After logging in as user 6, the screens still open now mark and follow.
        inRow(list, "胡同里的日系写真", R.id.iv_like).performClick();
        toast("收藏成功");
        ph.findViewById(R.id.iv_guanzhu).performClick();
        toast("关注成功");
        assertTrue(Api.marked(Api.find("users", "6"), "Albums", "2") && Api.marked(Api.find("users", "6"), "Photographer", "2"));
    }

    @Test
    public void listPagesByTenAndShowsEmpty() throws Exception {
        // Eight copies of album 2, with ids 100 to 107 and titles ending in 0 to 7, join city
        // 202's list.
        for (int i = 0; i < 8; i++) {
            JsonObject a = Api.find("albums", "2").deepCopy();
            a.addProperty("Id", "" + (100 + i));
            a.addProperty("Title", "胡同新作" + i);
            AppServer.table("albums").add(a);
        }
        Activity list = AppRun.start(YaopaiActivity.class, new Intent().putExtra("CityId", "202"));
        WrapRecyclerView rv = (WrapRecyclerView) list.findViewById(R.id.recycle_view);
        // The list holds 11 albums here: the first page loads 10, giving 10 + 1 adapter items, so
        // the eighth copy is not yet shown.
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 10 + 1);
        assertFalse(texts(list).contains("胡同新作7"));
        // Scrolling to the end loads the next page, which holds only the 11th album, giving 12
        // items.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitText(list, "胡同新作7");
        assertEquals(11 + 1, rv.getAdapter().getItemCount());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // A further scroll to the end finds nothing more and shows the end label.
        AppRun.waitText(list, "没有更多了");
        rv.scrollToPosition(0);
        pull(list); // the refreshed list pages again
        // After the pull the list is back to one page, and the end scroll loads the 11th album
        // again.
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 10 + 1);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 11 + 1);
        // An empty CityId with a keyword that matches nothing leaves only the three fixed labels
        // on screen: no rows and no empty-list text.
        Activity none = AppRun.start(YaopaiActivity.class, new Intent().putExtra("CityId", "").putExtra("key", "无此作品"));
        refreshed(none);
        assertEquals("约拍\n全部\n价格\n", texts(none));
    }

    @Test
    public void albumPage() throws Exception {
        Activity list = AppRun.start(YaopaiActivity.class, new Intent().putExtra("CityId", "202"));
        AppRun.click(list, "故宫红墙婚纱");
        Activity album = AppRun.next(list);
        AppRun.waitText(album, "在红墙金瓦下留下你们的誓言");
        ImageView cover = (ImageView) album.findViewById(R.id.iv_cover);
        // The cover has loaded once its ImageView holds a drawable.
        AppRun.waitFor(() -> cover.getDrawable() != null);
        String t = texts(album);
        // Each expected text is also the assertion message, so a failure names the text that is
        // missing.
        for (String s : new String[]{"故宫红墙婚纱", "￥3999", "3小时", "90张拍摄", "提供化妆", "婚纱", "复古"}) assertTrue(s, t.contains(s));
        ListView photos = (ListView) album.findViewById(R.id.lv_image);
        // Four photos plus two more adapter items; position 5, the last, is the photographer row.
        assertEquals(4 + 2, photos.getAdapter().getCount());
        View footer = photos.getAdapter().getView(5, null, photos);
        assertEquals("光影阿杰", ((TextView) footer.findViewById(R.id.tv_name)).getText().toString());
        album.findViewById(R.id.iv_share).performClick();
        assertEquals("故宫红墙婚纱", ShareAction.lastShare.title);
        // Sharing carries the album title and a link ending with the album id.
        assertTrue(ShareAction.lastShare.targetUrl.endsWith("/workDetail/1"));
        album.findViewById(R.id.rl_contact).performClick();
        assertTrue(AppRun.next(album) instanceof IM_Activity);
        footer.findViewById(R.id.iv_image).performClick();
        // Tapping the photographer row's image opens the photographer page, which must load that
        // photographer's text.
        AppRun.waitText(AppRun.next(album), "用镜头记录生活");
        album.findViewById(R.id.bt_service).performClick();
        Activity service = AppRun.next(album);
        t = texts(service);
        for (String s : new String[]{"送原片", "外景", "12寸相册一本", "赠送电子相册，可加急交片", "3999"}) assertTrue(s, t.contains(s));
        album.findViewById(R.id.iv_group).performClick();
        album.findViewById(R.id.rl_yuyue).performClick();
        // Booking while logged out leads to Login_Activity; after login the same tap opens the
        // booking form.
        assertTrue(AppRun.next(album) instanceof Login_Activity);
        AppRun.login("13800000001", "123456");
        album.findViewById(R.id.rl_yuyue).performClick();
        Activity book = AppRun.next(album);
        assertTrue(book instanceof SheYingShi_YuYue_Activity);
        AppRun.waitText(book, "故宫红墙婚纱");
    }

    @Test
    public void serviceRowsFollowTheAlbum() throws Exception {
        Activity album = AppRun.start(AlbumsActivity.class, new Intent().putExtra("UrlId", "2"));
        AppRun.waitText(album, "午后的胡同，阳光刚好");
        album.findViewById(R.id.bt_service).performClick();
        String t = texts(AppRun.next(album));
        // Album 2's service screen must show its own values, each label followed by its value on
        // the next line.
        assertTrue(t, t.contains("原片全送\n不送原片\n") && t.contains("实体产品\n不提供\n") && t.contains("拍摄场地\n影棚\n"));
    }

    /** With no network, or for an album that is gone, the pages stay empty and share, chat, booking, service and photographer taps do nothing. */
    @Test
    public void pagesWithoutTheirRecord() throws Exception {
        AppRun.login("13800000001", "123456");
        ShareAction.lastShare = null;
        RongIM.chatTarget = null;
        // Both schemes cut, so no request reaches the server and the album page shows the
        // connection failure toast.
        AppRun.offline("http", "https");
        Activity album = AppRun.start(AlbumsActivity.class, new Intent().putExtra("UrlId", "1"));
        toast("网络连接失败");
        album.findViewById(R.id.iv_share).performClick();
        for (int id : new int[]{R.id.rl_yuyue, R.id.bt_service, R.id.iv_image}) album.findViewById(id).performClick();
        // None of these taps may start a screen.
        assertNull(AppRun.next(album));
        Activity ph = AppRun.start(SheYingShi_Detail_Activity.class, new Intent().putExtra("UserId", "2"));
        // refreshed waits for the photographer page's failing calls to end before contact is
        // tapped.
        refreshed(ph);
        ph.findViewById(R.id.ib_contact).performClick();
        // With no schemes the requests reach the server again, so album 99 is requested and
        // answered without a record.
        AppRun.offline();
        Activity gone = AppRun.start(AlbumsActivity.class, new Intent().putExtra("UrlId", "99"));
        refreshed(gone);
        gone.findViewById(R.id.iv_share).performClick();
        // Neither share tap set a share, and no contact tap opened a chat.
        assertNull(ShareAction.lastShare);
        assertNull(RongIM.chatTarget);
    }

    @Test
    public void photographerPage() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity ph = AppRun.start(SheYingShi_Detail_Activity.class, new Intent().putExtra("UserId", "4"));
        AppRun.waitText(ph, "洱海旅拍婚纱");
        AppRun.waitText(ph, "旅拍十年");
        String t = texts(ph);
        for (String s : new String[]{"老周看世界", "旅拍十年", "成都", "210", "宽窄巷子复古写真", "巴黎铁塔下的婚纱", "鼓浪屿清新旅拍"}) assertTrue(s, t.contains(s));
        // The album count shows 4 for photographer 4.
        assertEquals("4", ((TextView) ph.findViewById(R.id.tv_albumsnum)).getText().toString());
        assertFalse(t.contains("故宫红墙婚纱"));
        // The first tap unfollows, so the seeds must have user 1 following photographer 4.
        ph.findViewById(R.id.iv_guanzhu).performClick();
        toast("取消关注成功");
        assertFalse(Api.marked(Api.find("users", "1"), "Photographer", "4"));
        ph.findViewById(R.id.iv_guanzhu).performClick();
        toast("关注成功");
        assertTrue(Api.marked(Api.find("users", "1"), "Photographer", "4"));
        ph.findViewById(R.id.iv_share).performClick();
        assertEquals("老周看世界 | PHOTOAPP 摄影师", ShareAction.lastShare.title);
        ph.findViewById(R.id.ib_contact).performClick();
        assertEquals("4", RongIM.chatTarget);
        // The chat also gets the logged-in user's id and name as current user info.
        assertEquals("1|小雨", RongIM.currentUserInfo.userId + "|" + RongIM.currentUserInfo.name);
        item(ph, "宽窄巷子复古写真");
        Activity album = AppRun.next(ph);
        // A row of the photographer's album list opens AlbumsActivity with that album's id, here
        // 10.
        assertEquals("10", album.getIntent().getStringExtra("UrlId"));
        AppRun.waitText(album, "老成都的慢时光");
    }

    @Test
    public void searchPhotographersAndAlbums() throws Exception {
        Activity search = AppRun.start(SheYingShi_SearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.et_search)).setText("阿杰");
        search.findViewById(R.id.iv_search).performClick();
        Activity[] found = new Activity[1];
        // The result screen is started only once the server answers, so next is tried again until
        // a screen has been started.
        AppRun.waitFor(() -> (found[0] = AppRun.next(search)) != null);
        // The title line is dropped, leaving one name and one city: exactly one photographer
        // matches.
        assertEquals("光影阿杰\n北京\n", texts(found[0]).replace("搜索结果\n", ""));
        AppRun.click(found[0], "光影阿杰");
        assertEquals("2", AppRun.next(found[0]).getIntent().getStringExtra("UserId"));
        ((EditText) search.findViewById(R.id.et_search)).setText("无此人");
        search.findViewById(R.id.iv_search).performClick();
        AppRun.waitFor(() -> (found[0] = AppRun.next(search)) != null);
        AppRun.waitText(found[0], "没有找到相关摄影师");
        // This switches the search to albums, whose results open as a list screen.
        search.findViewById(R.id.iv_search_albums).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("婚纱");
        search.findViewById(R.id.iv_search).performClick();
        Activity list = AppRun.next(search);
        AppRun.waitText(list, "巴黎铁塔下的婚纱");
        String t = texts(list);
        for (String s : new String[]{"故宫红墙婚纱", "外滩夜色婚纱", "西湖婚纱", "洱海旅拍婚纱"}) assertTrue(s, t.contains(s));
        assertFalse(t.contains("写真"));
        ((EditText) search.findViewById(R.id.et_search)).setText(" ");
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
    }

    /** Opens the booking form of album 1 as AlbumsActivity does (logged in as user 1). */
    static Activity bookingForm() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity album = AppRun.start(AlbumsActivity.class, new Intent().putExtra("UrlId", "1"));
        AppRun.waitText(album, "在红墙金瓦下留下你们的誓言");
        album.findViewById(R.id.rl_yuyue).performClick();
        Activity book = AppRun.next(album);
        AppRun.waitText(book, "故宫红墙婚纱");
        return book;
    }

    /** Turns to the next month and taps the day cell in row 3, column 4 of the calendar; returns the toast (the date). */
    static String pickDate(Activity book) throws Exception {
        // The picked day then lies in next month, which bookAnAlbum checks against the month
        // label.
        book.findViewById(R.id.btnNextMonth).performClick();
        ViewPager vp = (ViewPager) book.findViewById(R.id.vp_calendar);
        View card = null;
        // The ViewPager keeps neighbouring pages as children; the shown card is the one whose left
        // edge is current item times pager width, for example item 2 of a 720-wide pager at left
        // 1440; a matching card must exist.
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) card = vp.getChildAt(i);
        // 3.5/7 of the width is the middle of the fourth of seven columns and 2.5/6 of the height
        // the middle of the third of six rows: on a 700 by 600 card, x 350 and y 250.
        float x = card.getWidth() * 3.5f / 7, y = card.getHeight() * 2.5f / 6;
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
        // The app toasts the chosen date; it is returned so callers can compare it with the order.
        return ShadowToast.getTextOfLatestToast();
    }

    static void fill(Activity book, String name, String tel) {
        ((EditText) book.findViewById(R.id.et_name)).setText(name);
        ((EditText) book.findViewById(R.id.et_tel)).setText(tel);
        // The form's checks on date, empty fields and phone number all run on this tap.
        book.findViewById(R.id.btn_yuyue).performClick();
    }

    @Test
    public void bookAnAlbum() throws Exception {
        Activity book = bookingForm();
        Calendar next = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the label and the date expect one more: MONTH 0 is
        // shown as 1.
        next.add(Calendar.MONTH, 1);
        String date = pickDate(book);
        assertEquals((next.get(Calendar.MONTH) + 1) + "月", ((TextView) book.findViewById(R.id.tvCurrentMonth)).getText().toString());
        // The date begins with the year, the month padded to two digits and a dash.
        assertTrue(date, date.startsWith(String.format("%d-%02d-", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1)));
        ((EditText) book.findViewById(R.id.et_content)).setText("想拍日落");
        // With plain http cut, submitting must still succeed and store the order.
        AppRun.offline("http");
        fill(book, "小雨", "13912345678");
        toast("提交成功");
        Activity pay = AppRun.next(book);
        assertTrue(pay instanceof PayActivity);
        // The pay screen's orderId extra names the server record, whose fields must match the
        // form.
        JsonObject order = Api.find("orders", pay.getIntent().getStringExtra("orderId"));
        assertEquals("WaitingPayment", order.get("State").getAsString());
        assertEquals("1", order.get("UserId").getAsString());
        assertEquals(date, order.get("AppointedTime").getAsString());
        assertEquals("想拍日落", order.get("BuyerMemo").getAsString());
        assertEquals("故宫红墙婚纱", order.getAsJsonObject("Albums").get("Title").getAsString());
    }

    @Test
    public void bookingRefusesBadInput() throws Exception {
        Activity book = bookingForm();
        int orders = AppServer.table("orders").size();
        fill(book, "小雨", "13912345678");
        // Refusals are toasted right after the tap, before any request.
        assertEquals("预约时间不能为空", ShadowToast.getTextOfLatestToast());
        pickDate(book);
        fill(book, "", "13912345678");
        assertEquals("姓名或电话不能为空", ShadowToast.getTextOfLatestToast());
        // A seven-digit phone number is refused.
        fill(book, "小雨", "1391234");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        AppRun.idle();
        // After an idle the order count is still unchanged.
        assertEquals(orders, AppServer.table("orders").size());
        // Once Api.sessions is cleared, a valid submit ends in the toast asking to log in, and no
        // order is added.
        Api.sessions.clear();
        fill(book, "小雨", "13912345678");
        toast("请先登录");
        assertEquals(orders, AppServer.table("orders").size());
    }

    /** Books album 1 and pays on PayActivity's confirm popup; returns the pay screen. */
    static Activity pay() throws Exception {
        // Cleared so lastOrderInfo holds only what this payment sends.
        PayTask.lastOrderInfo = null;
        Activity book = bookingForm();
        pickDate(book);
        fill(book, "小雨", "13912345678");
        toast("提交成功");
        Activity pay = AppRun.next(book);
        assertEquals("3999", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("光影阿杰", ((TextView) pay.findViewById(R.id.tv_syname)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay button opens a PopupWindow; its confirm button is reached through the
        // application shadow's latest popup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        return pay;
    }

    @Test
    public void payUnpaid() throws Exception {
        Activity pay = pay();
        toast("支付失败");
        String id = pay.getIntent().getStringExtra("orderId");
        // The order info passed to PayTask starts with out_trade_no quoting the order id.
        assertTrue(PayTask.lastOrderInfo.startsWith("out_trade_no=\"" + id + "\""));
        assertEquals("WaitingPayment", Api.find("orders", id).get("State").getAsString());
        // A failed payment leaves the order waiting and the pay screen open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payPaid() throws Exception {
        // Makes PayTask report success; restored in finally so later tests again get a failed
        // payment.
        PayTask.paid = true;
        try {
            Activity pay = pay();
            toast("支付成功");
            assertTrue(pay.isFinishing());
            assertTrue(AppRun.next(pay) instanceof WoDe_DingDan_Activity);
            JsonObject order = Api.find("orders", pay.getIntent().getStringExtra("orderId"));
            // Payment moves the order to WaitingReception and records a PaymentTime.
            assertEquals("WaitingReception", order.get("State").getAsString());
            assertTrue(order.has("PaymentTime"));
        } finally {
            PayTask.paid = false;
        }
    }
}
