/*
 * Robolectric tests of the Discover tab's four sub-pages and the screens they open: recommended
 * banner ads, the model strip and categories, make-up artist lists, search and pages, following,
 * and events. Server data lives in AppServer tables of Gson objects keyed by "Id". Tests change
 * these tables before starting a screen and read them afterwards to check counts and marks. page
 * switches to a sub-tab and returns its fragment's view, list waits for an adapter to reach an
 * exact count, and opened checks and consumes the last started intent. row and texts flatten
 * visible text for comparison.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.ArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.DragPhotoActivity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_Albums_Activity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.IM_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Api;
import server.AppServer;

import static com.cydaria.administrator.yaopai.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Discover tab (发现): recommended, models, make-up artists, events, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    /** MainActivity's Discover tab, sub-tab n (0..3) tapped: that page's view once shown. */
    static View page(Activity main, int n) throws Exception {
        // Taps the Discover tab first; the sub-tab buttons exist only once it is shown.
        main.findViewById(R.id.rb_menu_faxian).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.rl_pager1) != null);
        main.findViewById(new int[]{R.id.rl_pager1, R.id.rl_pager2, R.id.rl_pager3, R.id.rl_pager4}[n]).performClick();
        final View[] v = new View[1];
        AppRun.waitFor(() -> {
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the fragment of sub-tab n. The view is stored through the array because a
            // lambda cannot assign a local.
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + n);
            return f != null && (v[0] = f.getView()) != null;
        });
        return v[0];
    }

    static AdapterView<?> list(View root, int id, int count) throws Exception {
        AdapterView<?> l = (AdapterView<?>) root.findViewById(id);
        // Waits for the adapter to hold exactly count items, so a list that loads more or fewer
        // rows keeps the wait going.
        AppRun.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    /** Asserts the screen that the activity started last, and one String extra of it. */
    static Intent opened(Activity from, Class<?> c, String key, String value) {
        // getNextStartedActivity consumes the intent, so each call checks a newer start; a null
        // key skips the extra check.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getStringExtra(key));
        return i;
    }

    /** The texts of row i of a list, as its adapter makes it. */
    static String row(AdapterView<?> l, int i) {
        // A null convertView makes the adapter build a fresh row.
        return texts(l.getAdapter().getView(i, null, l), new StringBuilder());
    }

    static String texts(View v, StringBuilder b) {
        // Invisible or gone views are skipped with their whole subtree, so hidden labels do not
        // appear in the text.
        if (v.getVisibility() != View.VISIBLE) return b.toString();
        // Every TextView's text is followed by '|', which gives row strings such as
        // 『安琪·城市街拍』|未审核|3| their trailing bar.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        return b.toString();
    }

    static void search(Activity a, String key) {
        ((EditText) a.findViewById(R.id.et_search)).setText(key);
        a.findViewById(R.id.iv_search).performClick();
    }

    static JsonObject record(String table, String id) {
        // Compares the "Id" field as a string; returns null when no row matches.
        for (Object o : AppServer.table(table)) if (((JsonObject) o).get("Id").getAsString().equals(id)) return (JsonObject) o;
        return null;
    }

    @Test
    public void recommendedShowsItsListsAndOpensEachItem() throws Exception {
        // Adds two RecommendSlide ads, one with action ArticleId and one with GrapherId, bringing
        // the banner to 5 pages.
        for (String ad : new String[]{"{\"Id\":\"7\",\"Image\":\"a\",\"Action\":\"ArticleId\",\"Position\":\"RecommendSlide\",\"ExtraId\":\"2\"}",
                "{\"Id\":\"8\",\"Image\":\"b\",\"Action\":\"GrapherId\",\"Position\":\"RecommendSlide\",\"ExtraId\":\"3\"}"}) {
            AppServer.table("ads").add(JsonParser.parseString(ad));
        }
        Activity main = AppRun.start(MainActivity.class, new Intent());
        View p = page(main, 0);
        ViewPager banner = (ViewPager) ((ViewGroup) p.findViewById(R.id.banner)).getChildAt(0);
        AppRun.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 5);
        // What each banner page must open, in order. Page 3 opens an article with no id extra, and
        // page 4 opens a photographer with UserId 3, taken from its ad's ExtraId.
        Object[][] opens = {{ActivityDetailActivity.class, "Id", "1"}, {MoTe_ZhuYe_Activity.class, "moteId", "1"},
                {HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "1"}, {ArticleActivity.class, null, null}, {SheYingShi_Detail_Activity.class, "UserId", "3"}};
        for (int i = 0; i < 5; i++) {
            ((View) banner.getAdapter().instantiateItem(banner, i)).performClick();
            Intent in = opened(main, (Class<?>) opens[i][0], (String) opens[i][1], (String) opens[i][2]);
            // The article screen receives the whole ad bean, which carries ExtraId 2.
            if (i == 3) assertEquals("2", ((AdBean.ADresultBean) in.getSerializableExtra("bean")).ExtraId);
        }
        // models with a card only (小雪 has none), make-up artists 6 of a page
        ViewGroup strip = (ViewGroup) p.findViewById(R.id.ll_layout);
        AppRun.waitFor(() -> strip.getChildCount() == 6);
        assertTrue(AppRun.texts(strip).startsWith("安琪\n平面模特\n小鹿\n外景模特"));
        assertFalse(AppRun.texts(strip).contains("小雪"));
        strip.getChildAt(2).performClick();
        // The third card in the strip is the model with id 3.
        opened(main, MoTe_ZhuYe_Activity.class, "moteId", "3");
        AdapterView<?> artists = list(p, R.id.gv_detail, 6);
        assertTrue(AppRun.texts(artists).contains("彩妆阿兰"));
        artists.performItemClick(null, 1, 0);
        opened(main, HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "2");
        // the three events not yet ended (event 4 ended in August)
        AppRun.waitFor(() -> {
            p.findViewById(R.id.iv_activity3).performClick();
            return Shadows.shadowOf(main).peekNextStartedActivity() != null;
        });
        opened(main, ActivityDetailActivity.class, "Id", "3");
    }

    @Test
    public void modelCategoryFiltersByGender() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        View p = page(main, 1);
        list(p, R.id.gv_detail, 6);
        ViewGroup tags = (ViewGroup) p.findViewById(R.id.ll_layout);
        // Four category tags; tag 1 shows its name and romanised label.
        AppRun.waitFor(() -> tags.getChildCount() == 4);
        assertEquals("外景模特\nWAIJING\n", AppRun.texts(tags.getChildAt(1)));
        tags.getChildAt(1).performClick();
        Activity c = AppRun.next(main);
        assertEquals("外景模特", text(c, R.id.tv_total));
        AdapterView<?> grid = list(c.getWindow().getDecorView(), R.id.gv_detail, 2);
        c.findViewById(R.id.tv_fenlei).performClick();
        c.findViewById(R.id.tv_male).performClick();
        // The male filter leaves one model, 阿紫 (id 6); female leaves 小鹿, and tv_gender brings both
        // back.
        list(grid, R.id.gv_detail, 1);
        assertEquals("男模/Male", text(c, R.id.tv_fenlei));
        assertTrue(AppRun.texts(grid).contains("阿紫"));
        grid.performItemClick(null, 0, 0);
        opened(c, MoTe_ZhuYe_Activity.class, "moteId", "6");
        c.findViewById(R.id.tv_female).performClick();
        assertTrue(AppRun.texts(list(grid, R.id.gv_detail, 1)).contains("小鹿"));
        c.findViewById(R.id.tv_gender).performClick();
        list(grid, R.id.gv_detail, 2);
    }

    @Test
    public void modelSearchByKeywordWithEmptyState() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        page(main, 1).findViewById(R.id.rl_search).performClick();
        Activity s = AppRun.next(main);
        search(s, "");
        // An empty keyword is refused with a toast before any search runs.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search(s, "安");
        AdapterView<?> l = list(s.getWindow().getDecorView(), R.id.lv_mote, 1);
        assertEquals("安琪\n北京\nNO.1\n平面模特\n166cm\n84/60/88\n", AppRun.texts(l));
        l.performItemClick(null, 0, 0);
        opened(s, MoTe_ZhuYe_Activity.class, "moteId", "1");
        // Remembers the row's height on screen so the same spot can be tapped after the list
        // empties.
        float y = l.getChildAt(0).getY() + l.getChildAt(0).getHeight() / 2;
        search(s, "无此人");
        AppRun.waitFor(() -> s.findViewById(R.id.rl_bg).getVisibility() == View.VISIBLE);
        // Tapping where the old row was must start nothing once the no-result search has cleared
        // the list.
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        AppRun.idle();
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
        AppRun.idle();
        assertEquals(null, Shadows.shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void modelPageShowsCardPhotosAlbumsSharesAndSaves() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        list(page(main, 1), R.id.gv_detail, 6).performItemClick(null, 0, 0);
        Activity m = AppRun.next(main);
        AppRun.waitText(m, "你好，我是安琪");
        // The card fields in display order; shape shows bust/waist/hip.
        assertEquals("模特主页|安琪|北京|平面模特|2|10|100|166|46|84/60/88|37|黑色|黑色", String.join("|", text(m, R.id.tv_total), text(m, R.id.tv_name),
                text(m, R.id.tv_desc), text(m, R.id.tv_tag1), text(m, R.id.tv_albumsnum), text(m, R.id.tv_fans), text(m, R.id.tv_views),
                text(m, R.id.tv_height), text(m, R.id.tv_weight), text(m, R.id.tv_shape), text(m, R.id.tv_shoes), text(m, R.id.tv_hair), text(m, R.id.tv_eyes)));
        AdapterView<?> albums = list(m.getWindow().getDecorView(), R.id.lv_makeuplist, 3);
        // Row 2's album is still under review and has 3 pictures.
        assertEquals("『安琪·城市街拍』|未审核|3|", row(albums, 2));
        // a card photo opens the photo viewer
        m.findViewById(R.id.iv_image3).performClick();
        Intent photo = opened(m, DragPhotoActivity.class, null, null);
        // iv_image3 is the third card picture, passed as page 2 because pages count from 0.
        assertEquals(2, photo.getIntExtra("page", -1));
        assertEquals("安琪", ((PhotographerBean) photo.getSerializableExtra("mocard")).NickName);
        Activity d = AppRun.start(DragPhotoActivity.class, photo);
        d.findViewById(R.id.iv_photo).performClick();
        // A tap on the photo closes the viewer.
        assertTrue(d.isFinishing());
        m.findViewById(R.id.share).performClick();
        // Sharing a model uses the card image.
        assertEquals("http://img.photoapp.example/mocard1.jpg", ShareAction.lastShare.imageUrl);
        m.findViewById(R.id.iv_download).performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("下载成功，请到图库中查看"));
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        // The download is announced with a media-scan broadcast whose file must be non-empty.
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        // an album opens the album page of a model (apiId 1)
        albums.performItemClick(null, 1, 0);
        Intent in = opened(m, HuaZhuangShi_Albums_Activity.class, "AlbumsId", "1");
        // Albums opened from a model page carry apiId 1; from a make-up artist page they carry 0.
        assertEquals(1, in.getIntExtra("apiId", 0));
        Activity a = AppRun.start(HuaZhuangShi_Albums_Activity.class, in);
        AppRun.waitText(a, "海边的夏天");
        assertEquals("作品|安琪|北京|平面模特|外景模特|淘宝模特", String.join("|", text(a, R.id.tv_total), text(a, R.id.tv_name), text(a, R.id.tv_desc),
                text(a, R.id.tv_tag1), text(a, R.id.tv_tag2), text(a, R.id.tv_tag3)));
        list(a.getWindow().getDecorView(), R.id.lv_makeuplist, 4);
        a.findViewById(R.id.iv_share).performClick();
        // The album share link ends with the model album's path and id.
        assertTrue(ShareAction.lastShare.targetUrl.endsWith("#/discover/mote/workDetail/1"));
    }

    /** A card of two pictures shows those; the viewer opens an empty slot blank, as it does for a model with no card. */
    @Test
    public void modelCardWithFewerThanSixPictures() throws Exception {
        // Only two card URLs, comma-separated, so slots 3 to 6 are empty.
        record("motes", "2").addProperty("CardPictures", "http://img.photoapp.example/card2_1.jpg,http://img.photoapp.example/card2_2.jpg");
        Activity m = AppRun.start(MoTe_ZhuYe_Activity.class, new Intent().putExtra("moteId", "2"));
        AppRun.waitText(m, "你好，我是小鹿");
        m.findViewById(R.id.iv_image6).performClick();
        // Starting the viewer on an empty slot must not throw.
        AppRun.start(DragPhotoActivity.class, opened(m, DragPhotoActivity.class, null, null));
    }

    /** Pages of a record the server no longer has, or opened with no network: they stay open, and share or save nothing. */
    @Test
    public void pagesWithoutTheirRecord() throws Exception {
        ShareAction.lastShare = null;
        // Id 99 exists in none of the three tables.
        Activity[] gone = {AppRun.start(HuaZhuangShi_Albums_Activity.class, new Intent().putExtra("AlbumsId", "99")),
                AppRun.start(MoTe_ZhuYe_Activity.class, new Intent().putExtra("moteId", "99")),
                AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "99"))};
        WalletTest.settle();
        gone[0].findViewById(R.id.iv_share).performClick();
        // Pages opened from here on cannot reach the server, so they never get their record.
        AppRun.offline("http", "https");
        Activity a = AppRun.start(HuaZhuangShi_Albums_Activity.class, new Intent().putExtra("AlbumsId", "1"));
        a.findViewById(R.id.iv_share).performClick();
        Activity m = AppRun.start(MoTe_ZhuYe_Activity.class, new Intent().putExtra("moteId", "1"));
        for (int id : new int[]{R.id.share, R.id.iv_download, R.id.iv_image1}) m.findViewById(id).performClick();
        // Share, save and photo taps without a record leave no share, no started screen and no
        // toast.
        assertEquals(null, ShareAction.lastShare);
        assertEquals(null, Shadows.shadowOf(m).getNextStartedActivity());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeupArtistsOfATag() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        // Row 1 of the tag list opens the artists of that tag.
        list(page(main, 2), R.id.lv_huodong, 5).performItemClick(null, 1, 0);
        Activity l = AppRun.next(main);
        AdapterView<?> rows = list(l.getWindow().getDecorView(), R.id.lv_makeuplist, 3);
        String t = AppRun.texts(rows);
        // The list starts with 美妆小七 and includes an artist with no albums.
        assertTrue(t, t.startsWith("美妆小七\n北京\n专业化妆2年\n新娘妆、日常妆\n作品  2\n资历  15年\n粉丝  6\n糖糖") && t.contains("作品  0"));
        rows.performItemClick(null, 2, 0);
        opened(l, HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "5");
    }

    @Test
    public void makeupArtistSearchWithEmptyState() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        list(page(main, 2), R.id.lv_huodong, 5).findViewById(R.id.rl_search).performClick();
        Activity s = AppRun.next(main);
        search(s, "小");
        AdapterView<?> l = list(s.getWindow().getDecorView(), R.id.lv_mote, 2);
        // 小 matches two artists, 美妆小七 and 小桃; row 1 is 小桃, id 3.
        assertEquals("美妆小七\n北京\nNO.1\n新娘妆\n小桃\n成都\nNO.3\n舞台妆\n", AppRun.texts(l));
        l.performItemClick(null, 1, 0);
        opened(s, HuaZhuangShi_ZhuYe_Activity.class, "hzsId", "3");
        search(s, "无此人");
        AppRun.waitFor(() -> s.findViewById(R.id.rl_bg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void makeupArtistPageFollowsContactsAndOpensAnAlbum() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity h = AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "1"));
        AppRun.waitText(h, "专业化妆2年");
        assertEquals("美妆小七|北京|日常妆|2|6|80", String.join("|", text(h, R.id.tv_name), text(h, R.id.tv_desc), text(h, R.id.tv_tag2),
                text(h, R.id.tv_albumsnum), text(h, R.id.tv_fans), text(h, R.id.tv_views)));
        h.findViewById(R.id.iv_guanzhu).performClick();
        AppRun.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Following marks the artist on user 1 and raises her Marks from 6 to 7.
        assertTrue(Api.marked(record("users", "1"), "MakeupArtist", "1"));
        assertEquals(7, record("makeupArtists", "1").get("Marks").getAsInt());
        Activity again = AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "1"));
        AppRun.waitText(again, "专业化妆2年");
        // A reopened page shows the followed icon, so the follow state is read back from the
        // server.
        assertEquals(R.mipmap.ygz, Shadows.shadowOf(((ImageView) again.findViewById(R.id.iv_guanzhu)).getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.iv_guanzhu).performClick();
        AppRun.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Api.marked(record("users", "1"), "MakeupArtist", "1"));
        // Unfollowing undoes both changes, bringing Marks back to 6.
        assertEquals(6, record("makeupArtists", "1").get("Marks").getAsInt());
        h.findViewById(R.id.iv_contact).performClick();
        opened(h, IM_Activity.class, null, null);
        AdapterView<?> albums = list(h.getWindow().getDecorView(), R.id.lv_image, 2);
        assertEquals("『新娘跟妆作品』|审核通过|20|", row(albums, 0));
        albums.performItemClick(null, 0, 0);
        Intent in = opened(h, HuaZhuangShi_Albums_Activity.class, "AlbumsId", "1");
        assertEquals(0, in.getIntExtra("apiId", 1));
        Activity a = AppRun.start(HuaZhuangShi_Albums_Activity.class, in);
        AppRun.waitText(a, "婚礼当天的全程跟妆");
        assertEquals("美妆小七|日常妆", text(a, R.id.tv_name) + "|" + text(a, R.id.tv_tag2));
        list(a.getWindow().getDecorView(), R.id.lv_makeuplist, 4);
    }

    @Test
    public void eventsListOnlyThoseNotEnded() throws Exception {
        Activity main = AppRun.start(MainActivity.class, new Intent());
        list(page(main, 3), R.id.lv_huodong, 3).performItemClick(null, 2, 0);
        // The third of the three listed events has Id 3, and its list position is passed as well.
        assertEquals(2, opened(main, ActivityDetailActivity.class, "Id", "3").getIntExtra("position", -1));
    }

    @Test
    public void followNeedsALoginAndALiveSession() throws Exception {
        AppRun.offline("http");
        Activity h = AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "2"));
        AppRun.waitText(h, "彩妆阿兰");
        h.findViewById(R.id.iv_guanzhu).performClick();
        // Following while signed out opens the login screen.
        opened(h, Login_Activity.class, null, null);
        // Marks the app as signed in but with an expired session token.
        AppRun.sp("islogin", true);
        AppRun.sp("sessionToken", "expired");
        Activity again = AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "2"));
        AppRun.waitText(again, "彩妆阿兰");
        again.findViewById(R.id.iv_guanzhu).performClick();
        for (int i = 0; i < 30; i++, Thread.sleep(20)) AppRun.idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The follow with the expired session shows no toast and leaves Marks at 12.
        assertEquals(12, record("makeupArtists", "2").get("Marks").getAsInt());
        AppRun.login("13800000001", "123456");
        // After a real login, following from the first page succeeds.
        h.findViewById(R.id.iv_guanzhu).performClick();
        AppRun.toast("关注成功");
        assertTrue(Api.marked(record("users", "1"), "MakeupArtist", "2"));
    }

    @Test
    public void noAlbumsShowsAnEmptyListAndNoCardFailsToSave() throws Exception {
        Activity h = AppRun.start(HuaZhuangShi_ZhuYe_Activity.class, new Intent().putExtra("hzsId", "4"));
        AppRun.waitText(h, "糖糖");
        // Artist 4 has no albums, so her count shows 0 and the album list is empty.
        assertEquals("0", text(h, R.id.tv_albumsnum));
        list(h.getWindow().getDecorView(), R.id.lv_image, 0);
        Activity m = AppRun.start(MoTe_ZhuYe_Activity.class, new Intent().putExtra("moteId", "7"));
        AppRun.waitText(m, "还没有模卡");
        m.findViewById(R.id.iv_download).performClick();
        // Model 7 has no card, so saving reports failure; tapping a card slot still opens the
        // viewer.
        AppRun.waitFor(() -> ShadowToast.showedToast("下载失败，请检查网络"));
        m.findViewById(R.id.iv_image1).performClick();
        AppRun.start(DragPhotoActivity.class, opened(m, DragPhotoActivity.class, null, null));
    }
}
