/*
 * Robolectric tests of the Mine tab's favourites and following screens for user 6, checked against
 * both the rendered lists and the server's stored data. Each test reaches its screen through
 * fromMine, which logs in, opens the tab and taps a row. The tests then tap hearts or rows and
 * compare the visible text, toasts, started intents and the server's mark and thumb counts. The
 * helpers shows and marked read, respectively, the on-screen text of a list and whether the server
 * still holds a user's mark.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_GuanZhu_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_ShouCang_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Api;

import static com.cydaria.administrator.yaopai.AppRun.inRow;
import static com.cydaria.administrator.yaopai.AppRun.started;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourites (albums, liked articles) and following, from the Mine tab. User 6 has 4 albums, 3 articles, 3 photographers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FavouritesTest {
    /**
     * AppRun.server() runs before every test, so each test starts from its own server setup rather
     * than from what an earlier test changed.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    /** Logs in as user 6, opens the Mine tab, taps its row and opens the screen it starts. */
    static Activity fromMine(int row) throws Exception {
        // Login happens before MainActivity starts, so the Mine tab loads as user 6.
        AppRun.login("13800000006", "123456");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_menu_wode).performClick();
        // Waits for this text on the Mine tab before tapping a row, so the tap does not run before
        // the tab has loaded.
        AppRun.waitText(main, "阿满");
        ((View) main.findViewById(R.id.rl_mProgess).getParent()).findViewById(row).performClick();
        // The row lookup is limited to the parent of rl_mProgess, so the id resolves inside that
        // layout. AppRun.next then returns the activity the tap started.
        return AppRun.next(main);
    }

    /**
     * Newlines separate the texts, which is why callers trim the result and swap each newline for
     * "|" before comparing.
     */
    static String shows(Activity a, int list) throws Exception {
        return AppRun.texts(a.findViewById(list));
    }

    /**
     * Looks the user up in the server's "users" collection and asks Api.marked whether that user
     * has a mark of the given kind on the given id.
     */
    static boolean marked(String user, String kind, String id) {
        return Api.marked(Api.find("users", user), kind, id);
    }

    /** The albums user 6 marked; unmark one; a row opens the album, its avatar the photographer. */
    @Test
    public void favouriteAlbums() throws Exception {
        Activity a = fromMine(R.id.rl_albumsnum);
        assertTrue(a instanceof WoDe_ShouCang_Activity);
        AppRun.waitText(a, "『鼓浪屿清新旅拍』");
        // Each album row reads as photo count, title, photographer, price and mark count, in list
        // order.
        assertEquals("6 P|『京郊亲子时光』|光影阿杰|￥899|12|5 P|『梧桐区清新写真』|木子摄影|￥799|17|5 P|『宽窄巷子复古写真』|老周看世界|￥599|14|3 P|『鼓浪屿清新旅拍』|老周看世界|￥1999|27",
                shows(a, R.id.lv_albums).trim().replace('\n', '|'));
        inRow(a, "梧桐区清新写真", R.id.iv_like).performClick();
        toast("已取消收藏");
        // Unmarking removes the mark from the server, and album 6's Marks drops by one, from 17 to
        // 16.
        assertFalse(marked("6", "Albums", "6"));
        assertEquals("16", Api.str(Api.find("albums", "6"), "Marks"));
        // Idles the looper so the list redraws without the unmarked row before the check below.
        AppRun.idle();
        assertFalse(shows(a, R.id.lv_albums).contains("梧桐区"));

        ListView lv = a.findViewById(R.id.lv_albums);
        // After the removal the rows are 京郊, 宽窄巷子 and 鼓浪屿, so position 2 is 鼓浪屿, the album the
        // next lines expect.
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        Activity album = AppRun.next(a);
        assertTrue(album instanceof AlbumsActivity);
        AppRun.waitText(album, "鼓浪屿清新旅拍");
        // The row is looked up in the list activity a, not in the album screen that just opened.
        inRow(a, "宽窄巷子复古写真", R.id.iv_image).performClick();
        Activity ph = AppRun.next(a);
        assertTrue(ph instanceof SheYingShi_Detail_Activity);
        AppRun.waitText(ph, "旅拍十年");
    }

    /** The articles user 6 liked, reached by the pager's tab; unlike one; a row opens the article. */
    @Test
    public void likedArticlesAndPager() throws Exception {
        AppRun.offline("http");
        Activity a = fromMine(R.id.rl_albumsnum);
        ViewPager pager = a.findViewById(R.id.vp_pager);
        a.findViewById(R.id.rl_pager2).performClick();
        // Tapping rl_pager2 turns the pager to page 1. The line2 and line1 checks that follow show
        // which tab indicator is visible.
        settle(pager, 1);
        assertTrue(a.findViewById(R.id.line2).isShown());
        assertFalse(a.findViewById(R.id.line1).isShown());
        AppRun.waitText(a, "这是第8篇文章的摘要");
        assertEquals("这是第3篇文章的摘要|@成都|13|这是第5篇文章的摘要|@武汉|15|这是第8篇文章的摘要|@北京|18",
                shows(a, R.id.lv_article).trim().replace('\n', '|'));
        inRow(a, "这是第5篇文章的摘要", R.id.ib_like).performClick();
        toast("已取消收藏");
        // Unliking article 5 clears the server mark and lowers its Thumbs from 15 to 14.
        assertFalse(marked("6", "Article", "5"));
        assertEquals("14", Api.str(Api.find("articles", "5"), "Thumbs"));
        assertFalse(shows(a, R.id.lv_article).contains("第5篇"));

        ListView lv = a.findViewById(R.id.lv_article);
        // With article 5 gone the rows are 3 and 8, so position 1 opens article 8.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals("8", started(a, SpecialArticleActivity.class).getStringExtra("id"));
    }

    /** Lets the pager's scroll run its frames (draws call computeScroll), then checks the page it rests on. */
    static void settle(ViewPager p, int page) {
        // Ten rounds of idling and computeScroll let the pager's scroll move forward frame by
        // frame until it comes to rest.
        for (int i = 0; i < 10; i++) {
            AppRun.idle();
            p.computeScroll();
        }
        assertEquals(page, p.getCurrentItem());
        // At rest the scroll offset is a whole number of pages. For page 1 that is exactly one
        // pager width.
        assertEquals(page * p.getWidth(), p.getScrollX());
    }

    /** The photographers user 6 follows; a row opens one; after another login the list is that user's. */
    @Test
    public void followingAndLoginBroadcast() throws Exception {
        AppRun.offline("http");
        Activity a = fromMine(R.id.rl_marks);
        assertTrue(a instanceof WoDe_GuanZhu_Activity);
        AppRun.waitText(a, "小北");
        assertEquals("木子摄影|上海|老周看世界|成都|小北|郑州", shows(a, R.id.lv_guanzhu).trim().replace('\n', '|'));
        assertFalse(a.findViewById(R.id.rl_bg).isShown());
        ListView lv = a.findViewById(R.id.lv_guanzhu);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Position 0 is 木子摄影, which the detail screen receives as UserId 3.
        assertEquals("3", started(a, SheYingShi_Detail_Activity.class).getStringExtra("UserId"));

        // This second login happens while the following screen is still open. The list below must
        // then switch to user 1's follows without restarting the screen.
        AppRun.login("13800000001", "123456");
        AppRun.waitText(a, "光影阿杰");
        assertEquals("光影阿杰|北京|老周看世界|成都", shows(a, R.id.lv_guanzhu).trim().replace('\n', '|'));
    }

    /** A user with no favourites and no follows (photographer 2) sees the three empty states. */
    @Test
    public void emptyListsShowTheirEmptyState() throws Exception {
        AppRun.login("13800000002", "123456");
        Activity fav = AppRun.start(WoDe_ShouCang_Activity.class, new Intent());
        AppRun.waitText(fav, "暂无收藏的作品");
        fav.findViewById(R.id.rl_pager2).performClick();
        AppRun.waitText(fav, "暂无收藏的文章");
        Activity follow = AppRun.start(WoDe_GuanZhu_Activity.class, new Intent());
        // Waits for the adapter to be set so that rl_bg and the count are checked only after
        // loading ends.
        AppRun.waitFor(() -> ((ListView) follow.findViewById(R.id.lv_guanzhu)).getAdapter() != null);
        assertTrue(follow.findViewById(R.id.rl_bg).isShown());
        assertEquals(0, ((ListView) follow.findViewById(R.id.lv_guanzhu)).getAdapter().getCount());
    }

    /** Hearts when logged out open the login screen; with an expired session the server refuses and the rows stay. */
    @Test
    public void heartsLoggedOutOrExpired() throws Exception {
        Activity a = fromMine(R.id.rl_albumsnum);
        AppRun.waitText(a, "这是第8篇文章的摘要");
        // Setting this preference makes the app see itself as logged out even though the server
        // session is still alive, so a heart tap goes to the login screen instead of reaching the
        // server.
        AppRun.sp("islogin", false);
        inRow(a, "京郊亲子时光", R.id.iv_like).performClick();
        started(a, Login_Activity.class);
        inRow(a, "这是第3篇文章的摘要", R.id.ib_like).performClick();
        started(a, Login_Activity.class);
        // Both marks survive, since neither logged-out tap reached the server.
        assertTrue(marked("6", "Albums", "3") && marked("6", "Article", "3"));

        AppRun.sp("islogin", true);
        // The app still thinks it is logged in, but with the server's sessions cleared each unmark
        // request is refused.
        Api.sessions.clear();
        inRow(a, "京郊亲子时光", R.id.iv_like).performClick();
        toast("取消收藏失败");
        // Clears recorded toasts so the second check cannot be satisfied by the first toast.
        ShadowToast.reset();
        inRow(a, "这是第3篇文章的摘要", R.id.ib_like).performClick();
        toast("取消收藏失败");
        assertTrue(marked("6", "Albums", "3") && marked("6", "Article", "3"));
        // Album 3's Marks stays at 12 and its row stays listed after the refusals.
        assertEquals("12", Api.str(Api.find("albums", "3"), "Marks"));
        AppRun.waitText(a, "京郊亲子时光");
    }
}
