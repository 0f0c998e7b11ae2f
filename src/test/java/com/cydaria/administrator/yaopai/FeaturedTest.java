/*
 * Robolectric tests of the Featured tab and the screens it opens, run against the app's server
 * data. Most tests start MainActivity through main(), find list rows or banner pages by their
 * text, then click. They check started intents, toasts, WebView URLs, share data and the counts
 * stored on the server. Small helpers cover the repeated steps: toast clicks a view and waits for
 * the answer, bannerPage builds a banner page, url reads the WebView's last load, tapItem clicks
 * adapter items by text, and backInPage checks back navigation inside a web page.
 */
package com.cydaria.administrator.yaopai;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.Activity_BaoMing_Activity;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.ArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_FengGe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_Special_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.Set_TiaoKuan_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.umeng.socialize.ShareAction;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Api;
import server.AppServer;

import static com.cydaria.administrator.yaopai.AppRun.text;
import static com.cydaria.administrator.yaopai.AppRun.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Featured tab (精选) against the server replacement: banner, feed, likes, reading, topics, albums, styles, events, photographers, tiles. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedTest {
    /**
     * Each test begins from AppRun.server(), so likes and data removed in one test do not carry
     * into another.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    /**
     * Returns only once the first feed title has appeared, so callers can look up rows at once.
     */
    static Activity main() throws Exception {
        Activity a = AppRun.start(MainActivity.class, new Intent());
        AppRun.waitText(a, "摄影故事第1期");
        return a;
    }

    /** The list row that shows the title. */
    static View row(Activity a, String title) throws Exception {
        // Waits for the text and returns the view that contains its TextView, which is the row the
        // title sits in.
        return (View) AppRun.waitText(a, title).getParent();
    }

    /** Whether the server keeps customer 1's like of the article. */
    static boolean liked(String article) {
        // Customer 1 is the account the tests log in as with 13800000001.
        return Api.marked(Api.find("users", "1"), "Article", article);
    }

    /** Clicks the view and returns the toast that answers it. */
    static String toast(View v) throws Exception {
        // Reset comes first, so the wait ends only on a toast raised after this click, not on one
        // left from before.
        ShadowToast.reset();
        v.performClick();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bannerOpensAlbumOrArticle() throws Exception {
        Activity a = main();
        bannerPage(a, 0).performClick();
        // Waits until the click has actually started an activity before reading the intent.
        AppRun.waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("1", started(a, AlbumsActivity.class).getStringExtra("UrlId"));
        bannerPage(a, 1).performClick();
        // The second banner page passes its whole ad bean instead of an id. The test checks
        // ExtraId 12 on that bean.
        AdBean.ADresultBean ad = (AdBean.ADresultBean) started(a, ArticleActivity.class).getSerializableExtra("bean");
        assertEquals("12", ad.ExtraId);
    }

    @Test
    public void feedShowsArticlesAndLoadsMore() throws Exception {
        Activity a = main();
        View r = row(a, "摄影故事第1期");
        assertEquals("这是第1篇文章的摘要|旅拍专题|#北京站|11.15|11", text(r, R.id.tv_desc) + "|" + text(r, R.id.tv_topic) + "|"
                + text(r, R.id.tv_local) + "|" + text(r, R.id.tv_summary) + "|" + text(r, R.id.tv_num));
        WrapRecyclerView rv = (WrapRecyclerView) a.findViewById(R.id.recycle_view);
        // The eleventh article is not listed yet, which shows the first load stops short of it.
        assertTrue(AppRun.findText(rv, "摄影故事第11期") == null);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the last adapter position loads the next page, up to article 14.
        AppRun.waitText(a, "摄影故事第14期");
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitText(a, "没有更多了");
        // The total is one extra row, then 14 articles, then one more extra row.
        assertEquals(1 + 14 + 1, rv.getAdapter().getItemCount());

        r.performClick();
        Intent i = started(a, SpecialArticleActivity.class);
        assertEquals("1|摄影故事第1期", i.getStringExtra("id") + "|" + i.getStringExtra("title"));
        r.findViewById(R.id.tv_topic).performClick();
        assertEquals("1", started(a, JingXuan_Special_Activity.class).getStringExtra("SpecialId"));
    }

    @Test
    public void likeAndUnlikeFromTheFeed() throws Exception {
        Activity a = main();
        // Tapping like while logged out opens the login screen instead of liking.
        row(a, "摄影故事第1期").findViewById(R.id.rl_like).performClick();
        started(a, Login_Activity.class);
        AppRun.login("13800000001", "123456");
        // Waits until iv_xiaoxi is shown, which marks the screen as updated after login, before
        // the test returns to the Featured tab.
        AppRun.waitFor(() -> a.findViewById(R.id.iv_xiaoxi) != null && a.findViewById(R.id.iv_xiaoxi).isShown());
        AppRun.offline("http");
        a.findViewById(R.id.rb_menu_jingxuan).performClick();

        View r1 = row(a, "摄影故事第1期"), r2 = row(a, "摄影故事第2期");
        assertEquals("收藏成功", toast(r1.findViewById(R.id.rl_like)));
        assertEquals("收藏成功", toast(r2.findViewById(R.id.rl_like)));
        // Each like adds one to its row's count: article 1 goes from 11 to 12 and article 2 ends
        // at 13.
        assertEquals("12|13", text(r1, R.id.tv_num) + "|" + text(r2, R.id.tv_num));
        assertEquals(R.mipmap.like, Shadows.shadowOf(r1.findViewById(R.id.ib_like).getBackground()).getCreatedFromResId());
        assertEquals("12", Api.str(Api.find("articles", "1"), "Thumbs"));
        assertTrue(liked("1") && liked("2"));

        assertEquals("已取消收藏", toast(r1.findViewById(R.id.rl_like)));
        // Unliking lowers both the row's count and the server's Thumbs back to 11.
        assertEquals("11|11", text(r1, R.id.tv_num) + "|" + Api.str(Api.find("articles", "1"), "Thumbs"));
        assertEquals(R.mipmap.unlike, Shadows.shadowOf(r1.findViewById(R.id.ib_like).getBackground()).getCreatedFromResId());
        assertTrue(!liked("1") && liked("2"));
    }

    @Test
    public void readingAnArticleAndTheBannerArticle() throws Exception {
        Activity a = main();
        row(a, "摄影故事第5期").performClick();
        Activity r = AppRun.next(a);
        assertEquals("摄影故事第5期", text(r, R.id.tv_title));
        assertEquals("https://api.photo-booking.example/HtmlTransfer/Article?id=5", url(r));
        // The share tap is repeated until ShareAction.lastShare has a title, since the share data
        // may be filled in after the screen opens.
        AppRun.waitFor(() -> {
            r.findViewById(R.id.iv_share).performClick();
            return ShareAction.lastShare.title != null;
        });
        ShareAction s = ShareAction.lastShare;
        assertEquals("摄影故事第5期|这是第5篇文章的摘要|http://img.photoapp.example/article5.jpg|http://api.photo-booking.example/article/index?id=5",
                s.title + "|" + s.text + "|" + s.imageUrl + "|" + s.targetUrl);
        // The WebView URL and the share target both serve the same article HTML.
        for (String u : new String[]{url(r), s.targetUrl}) assertTrue(u, new String(AppRun.fetch(u), "UTF-8").contains("<h1>摄影故事第5期</h1><p>第5篇文章</p>"));

        bannerPage(a, 1).performClick();
        Activity b = AppRun.next(a);
        assertEquals("http://api.photoapp.example/HtmlTransfer/Article?id=12", url(b));
        b.findViewById(R.id.iv_share).performClick();
        s = ShareAction.lastShare;
        // The concatenation puts text before title, so the article's title is read from s.text
        // here.
        assertEquals("摄影故事第12期|约拍故事|http://img.photoapp.example/ad2.jpg|http://api.photoapp.example/article/index?id=12",
                s.text + "|" + s.title + "|" + s.imageUrl + "|" + s.targetUrl);
        backInPage(b);
    }

    @Test
    public void topicListsItsArticlesWithLikes() throws Exception {
        // Logging in before the feed loads lets the like below go straight to the server.
        AppRun.login("13800000001", "123456");
        Activity a = main();
        assertEquals("收藏成功", toast(row(a, "摄影故事第1期").findViewById(R.id.rl_like)));
        row(a, "摄影故事第1期").findViewById(R.id.tv_topic).performClick();
        Activity t = AppRun.next(a);
        AppRun.waitText(t, "摄影故事第13期");
        assertEquals("旅拍专题", text(t, R.id.tv_title));
        AppRun.offline("http");
        String list = AppRun.texts(t.findViewById(R.id.recycle_view));
        assertTrue(list.contains("摄影故事第5期") && list.contains("摄影故事第9期") && !list.contains("摄影故事第2期"));
        View r1 = row(t, "摄影故事第1期"), like = r1.findViewById(R.id.ib_like);
        // The topic screen shows the like made from the feed: a liked heart and a count of 12.
        assertEquals(R.mipmap.like, Shadows.shadowOf(like.getBackground()).getCreatedFromResId());
        assertEquals("12", text(r1, R.id.tv_num));
        assertEquals("已取消收藏", toast(like));
        assertEquals("11", text(r1, R.id.tv_num));
        assertFalse(liked("1"));
        assertEquals("收藏成功", toast(row(t, "摄影故事第5期").findViewById(R.id.ib_like)));
        // Article 5 goes from 15 to 16 after being liked from the topic screen.
        assertEquals("16", text(row(t, "摄影故事第5期"), R.id.tv_num));
        assertTrue(liked("5"));
    }

    @Test
    public void allAlbumsTenAPageAndOpenOne() throws Exception {
        Activity a = main();
        a.findViewById(R.id.ll_quanbu).performClick();
        Activity l = AppRun.next(a);
        AppRun.waitText(l, "故宫红墙婚纱");
        assertEquals("￥ 3999", text(l, R.id.tv_price));
        WrapRecyclerView rv = (WrapRecyclerView) l.findViewById(R.id.recycle_view);
        // The first page holds ten albums plus one extra row.
        assertEquals(10 + 1, rv.getAdapter().getItemCount());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitText(l, "武汉樱花季写真");
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.waitText(l, "没有更多了");
        // After two more loads the list ends with 16 albums plus the extra row.
        assertEquals(16 + 1, rv.getAdapter().getItemCount());
        AppRun.click(l, "西湖婚纱");
        assertEquals("8", started(l, AlbumsActivity.class).getStringExtra("UrlId"));
    }

    @Test
    public void featuredPhotographersOpenTheirPage() throws Exception {
        Activity a = main();
        a.findViewById(R.id.ll_daka).performClick();
        Activity d = AppRun.next(a);
        AppRun.waitText(d, "小北");
        assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("光影阿杰\n北京\n木子摄影\n上海\n老周看世界\n成都\n小北\n郑州"));
        tapItem(d.findViewById(R.id.lv_daka), "老周看世界");
        assertEquals("4", started(d, SheYingShi_Detail_Activity.class).getStringExtra("UserId"));
    }

    @Test
    public void stylesOpenTheAlbumsOfATag() throws Exception {
        Activity a = main();
        a.findViewById(R.id.ll_fengge).performClick();
        Activity f = AppRun.next(a);
        AppRun.waitText(f, "- 清新 -");
        String t = AppRun.texts(f.getWindow().getDecorView());
        assertTrue(t.contains("- 旅拍 -\nLVPAI") && t.contains("- 日系 -") && t.contains("- 复古 -") && !t.contains("婚纱"));
        tapItem(f.findViewById(R.id.gv_view), "- 日系 -");
        Activity y = AppRun.next(f);
        // The style's intent carries CityId 302, which is what the test checks.
        assertEquals("302", y.getIntent().getStringExtra("CityId"));
        AppRun.waitText(y, "胡同里的日系写真");
        t = AppRun.texts(y.getWindow().getDecorView());
        assertTrue(t.contains("东京街头日系旅拍") && t.contains("宝贝成长记") && !t.contains("故宫红墙婚纱"));

        // Removes the element at index 2 of the server's tags array. The styles screen started
        // afterwards must then show an empty grid.
        AppServer.db.getAsJsonArray("tags").remove(2);
        GridView none = (GridView) AppRun.start(JingXuan_FengGe_Activity.class, new Intent()).findViewById(R.id.gv_view);
        // Waits for the adapter before counting, because the grid fills only after loading.
        AppRun.waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void eventsListDetailCallAndSignUp() throws Exception {
        Activity a = main();
        a.findViewById(R.id.ll_huodong).performClick();
        Activity h = AppRun.next(a);
        AppRun.waitText(h, "春季旅拍团");
        String t = AppRun.texts(h.getWindow().getDecorView());
        // The list must include these two events and leave out 夏日海边写真.
        assertTrue(t.contains("冬日摄影大赛") && t.contains("新年亲子写真节") && !t.contains("夏日海边写真"));
        tapItem(h.findViewById(R.id.lv_huodong), "冬日摄影大赛");
        Activity d = AppRun.next(h);
        AppRun.waitText(d, "时间：2026-12-01--2099-01-31");
        assertEquals("冬日摄影大赛|地点：郑州", text(d, R.id.tv_title) + "|" + text(d, R.id.tv_cityname));
        assertEquals("http://api.photo-service.example/HtmlTransfer/Activity?id=1", url(d));
        assertTrue(new String(AppRun.fetch(url(d)), "UTF-8").contains("<h1>冬日摄影大赛</h1><p>冬日摄影大赛</p>"));

        d.findViewById(R.id.tv_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // Confirming the call dialog first asks for the permission, and no call intent is started
        // yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(d, null).getAction()); // no call yet: the permission first
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(d).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, String.join(",", asked.requestedPermissions));
        Shadows.shadowOf(d.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Grants CALL_PHONE and delivers the result with the request's own code. The screen then
        // starts the ACTION_CALL intent.
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = started(d, null);
        assertEquals(Intent.ACTION_CALL + " tel:400-0000-000", call.getAction() + " " + call.getData());

        d.findViewById(R.id.tv_baoming).performClick();
        Activity s = AppRun.next(d);
        assertEquals(Activity_BaoMing_Activity.class, s.getClass());
        assertEquals("https://www.wenjuan.com/s/JRfmIj/", url(s));
        // Runs backInPage on the detail screen d rather than on the sign-up screen s.
        backInPage(d);

        tapItem(h.findViewById(R.id.lv_huodong), "新年亲子写真节");
        Activity d2 = AppRun.next(h);
        AppRun.waitText(d2, "地点：北京");
        d2.findViewById(R.id.tv_baoming).performClick();
        // The second event opens its own sign-up URL, different from the first event's.
        assertEquals("https://www.wenjuan.com/s/miAVVf/", url(AppRun.next(d2)));
    }

    @Test
    public void tileOpensItsWebPage() throws Exception {
        Activity a = main();
        a.findViewById(R.id.ll_qiye).performClick();
        Activity w = AppRun.next(a);
        assertEquals(Set_TiaoKuan_Activity.class, w.getClass());
        assertEquals("企业影像服务 http://u.liveapp.cn/1140781", text(w, R.id.tv_total) + " " + url(w));
    }

    /** Rules the jobs rest on: login-required likes, an expired session, closed sign-up, a refused call permission. */
    @Test
    public void refusedLikesClosedSignUpAndNoCallPermission() throws Exception {
        // Opens topic 2 directly while logged out, so the first like attempt must go to login.
        Activity t = AppRun.start(JingXuan_Special_Activity.class, new Intent().putExtra("SpecialId", "2"));
        row(t, "摄影故事第2期").findViewById(R.id.ib_like).performClick();
        started(t, Login_Activity.class);
        AppRun.sp("islogin", true);
        // The app believes it is logged in, but the stored token is one the server refuses. The
        // like therefore fails, and article 6 keeps its 16 Thumbs.
        AppRun.sp("sessionToken", "expired");
        assertEquals("收藏失败", toast(row(t, "摄影故事第6期").findViewById(R.id.ib_like)));
        assertEquals("16", Api.str(Api.find("articles", "6"), "Thumbs"));

        Activity d = AppRun.start(ActivityDetailActivity.class, new Intent().putExtra("Id", "3").putExtra("position", 2));
        // Event 3 shows that text, and tapping it starts nothing. The assertion at the end checks
        // that no activity was started at all.
        AppRun.waitText(d, "报名截止").performClick();
        d.findViewById(R.id.tv_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(d, null).getAction());
        // Denying the permission must leave no call intent queued.
        d.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(Shadows.shadowOf(d).getNextStartedActivity());
    }

    static View bannerPage(Activity a, int i) throws Exception {
        // The Banner's first child is its ViewPager. The wait for three pages avoids using the
        // adapter before the ads load.
        ViewPager pager = (ViewPager) ((Banner) a.findViewById(R.id.banner)).getChildAt(0);
        AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Builds the page view for index i through the adapter, so the test can click a page that
        // is not on screen.
        return (View) pager.getAdapter().instantiateItem(pager, i);
    }

    /** Back after following a link goes back in the page; the next back closes the screen. */
    static void backInPage(Activity a) {
        WebView web = (WebView) a.findViewById(R.id.yaopaiWebView);
        String page = url(a);
        // Two history entries are pushed, so the WebView can go back once: from the "&from=link"
        // entry to the page itself.
        Shadows.shadowOf(web).pushEntryToHistory(page);
        Shadows.shadowOf(web).pushEntryToHistory(page + "&from=link");
        // The first back goes back inside the page and leaves the activity open. Only the second
        // back finishes the activity.
        a.onBackPressed();
        assertEquals(page, web.getUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    static String url(Activity a) {
        // Reads the last URL loaded into yaopaiWebView from its shadow, not from the page itself.
        return Shadows.shadowOf((WebView) a.findViewById(R.id.yaopaiWebView)).getLastLoadedUrl();
    }

    /** Taps the item of a list or grid that shows the text. */
    static void tapItem(View list, String text) throws Exception {
        AdapterView<?> l = (AdapterView<?>) list;
        // Waits for the text first, because the list may still be filling when the test calls
        // this.
        AppRun.waitText((Activity) l.getContext(), text);
        for (int i = 0; i < l.getChildCount(); i++) {
            // Adapter positions are offset by getFirstVisiblePosition. Every visible child that
            // contains the text gets clicked, not just the first one.
            if (AppRun.findText(l.getChildAt(i), text) != null) l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
        }
    }
}
