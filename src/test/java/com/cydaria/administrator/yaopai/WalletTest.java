/*
 * Robolectric tests of the wallet screens: balance and Alipay account, records by tab, record
 * detail, withdrawing and binding an account. Each test logs in with a test phone, starts a screen
 * directly or by tapping, and gets each screen that opens through AppRun.next. User 13800000002
 * has 2284.5 and eight records; 13800000003 has 0.0, no records and no account. The static helpers
 * wrap the recurring steps: opening the wallet, finding a loaded list, rendering its rows, opening
 * a detail, and idling until late answers arrive. Assertions check the screens and also the
 * server's accounts, withdrawals and funds through Api and AppServer.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.QianBao_MingXi_Detail;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_QianBao_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_QianBao_MingXi_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_QianBao_TiXian_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_QianBao_ZhiFuBao_Activity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import server.Api;
import server.AppServer;
import server.UserApi;

import static com.cydaria.administrator.yaopai.AppRun.text;
import static com.cydaria.administrator.yaopai.AppRun.type;
import static com.cydaria.administrator.yaopai.AppRun.tap;
import static com.cydaria.administrator.yaopai.AppRun.shownList;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Wallet: balance, records, record detail, withdraw, bind an Alipay account. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    /** Logs in and opens the wallet as the Mine tab's wallet row does. */
    static WoDe_QianBao_Activity wallet(String phone) throws Exception {
        // Every test user has the password 123456. The login comes before the start, so the wallet
        // opens for that user.
        AppRun.login(phone, "123456");
        return AppRun.start(WoDe_QianBao_Activity.class, new Intent());
    }

    static JsonObject account(String userId) {
        // Account records are keyed as "a" plus the user id, so user 2's account is "a2".
        return Api.find("accounts", "a" + userId);
    }

    /** The list of the tab that shows, once loaded. */
    static ListView list(Activity a) throws Exception {
        ListView[] l = new ListView[1];
        // Passes only once shownList finds a list and that list has an adapter; the array lets the
        // lambda hand the found list back.
        AppRun.waitFor(() -> (l[0] = shownList(a.getWindow().getDecorView())) != null && l[0].getAdapter() != null);
        return l[0];
    }

    /** Each row of the list as "type time price", one per line. */
    static String rows(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Calling getView with a null convertView builds a fresh row for every position. Rows
            // the ListView has not laid out are included too.
            View r = lv.getAdapter().getView(i, null, lv);
            // Type and time are each followed by a space and the price by a newline, for example
            // "收入 2026-11-05 ￥899\n".
            for (int id : new int[]{R.id.tv_type, R.id.tv_time, R.id.tv_price}) b.append(((TextView) r.findViewById(id)).getText()).append(id == R.id.tv_price ? "\n" : " ");
        }
        return b.toString();
    }

    /** Opens a row's detail and waits until it has shown what the server sent. */
    static Activity detail(Activity mingxi, ListView lv, int row, int id, String shows) throws Exception {
        // performItemClick with a null view and id 0 still reaches the list's item click listener
        // for that row. The detail activity it starts is then taken with AppRun.next.
        lv.performItemClick(null, row, 0);
        Activity d = AppRun.next(mingxi);
        assertTrue(d instanceof QianBao_MingXi_Detail);
        // Waits on one field chosen by the caller, because some detail fields fill in only after a
        // server answer.
        AppRun.waitFor(() -> text(d, id).equals(shows));
        return d;
    }

    /** Lets the answers still on their way arrive and show. */
    static void settle() throws Exception {
        // Runs 30 rounds of AppRun.idle with a 20 ms sleep after each, about 600 ms in all.
        for (int i = 0; i < 30; i++, Thread.sleep(20)) AppRun.idle();
    }

    @Test
    public void walletRowShowsBalanceAndAlipayAccount() throws Exception {
        AppRun.login("13800000002", "123456");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        AppRun.click(main, "我的钱包");
        Activity wallet = AppRun.next(main);
        assertTrue(wallet instanceof WoDe_QianBao_Activity);
        // On first load the wallet shows the balance as 2284.5 with no currency sign, while the
        // balance screen shows ￥2284.5.
        AppRun.waitFor(() -> text(wallet, R.id.tv_jine).equals("2284.5"));
        assertEquals("ajie@alipay.example", text(wallet, R.id.tv_alipaynum));
        tap(wallet, R.id.rl_yue);
        Activity yue = AppRun.next(wallet);
        AppRun.waitFor(() -> text(yue, R.id.yue).equals("￥2284.5"));
        assertEquals("余额可提现到支付宝：ajie@alipay.example", text(yue, R.id.tv_desc));
        tap(yue, R.id.iv_tixian);
        Activity tixian = AppRun.next(yue);
        assertTrue(tixian instanceof WoDe_QianBao_TiXian_Activity);
        // The withdraw screen repeats the balance and account. refusedWithdrawalsChangeNothing
        // passes these as the extras yue and alinum.
        assertEquals("2284.5", text(tixian, R.id.tv_yue));
        assertEquals("ajie@alipay.example", text(tixian, R.id.tv_alinum));
    }

    @Test
    public void withoutAnAccountWithdrawingAsksToBindOne() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000003");
        // A user with no account shows 0.0 and an empty Alipay field.
        AppRun.waitFor(() -> text(wallet, R.id.tv_jine).equals("0.0"));
        assertEquals("", text(wallet, R.id.tv_alipaynum));
        tap(wallet, R.id.rl_yue);
        Activity yue = AppRun.next(wallet);
        AppRun.waitText(yue, "如若需要提现需绑定收款账号");
        tap(yue, R.id.iv_tixian);
        toast("请先绑定支付宝");
        // Without a bound account the tap only shows a toast and starts no screen.
        assertNull(Shadows.shadowOf(yue).getNextStartedActivity());
    }

    @Test
    public void recordTabsListTheCallersRecordsOfTheirType() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000002");
        tap(wallet, R.id.ll_mingxi);
        Activity mingxi = AppRun.next(wallet);
        assertTrue(mingxi instanceof WoDe_QianBao_MingXi_Activity);
        // All eight records of user 2, newest first, with withdrawals carrying a minus sign. Each
        // tab below keeps only its own type, in the same order.
        assertEquals("提现 2026-11-15 -￥1500\n补偿 2026-11-12 ￥88.5\n收入 2026-11-05 ￥899\n提现 2026-11-05 -￥3000\n"
                + "收入 2026-11-02 ￥899\n补偿 2026-10-31 ￥200\n收入 2026-10-30 ￥699\n收入 2026-10-28 ￥3999\n", rows(list(mingxi)));
        // rl_bg must stay hidden while the list has rows.
        assertFalse(mingxi.findViewById(R.id.rl_bg).isShown());
        tap(mingxi, R.id.rb_mingxi_shouru);
        assertEquals("收入 2026-11-05 ￥899\n收入 2026-11-02 ￥899\n收入 2026-10-30 ￥699\n收入 2026-10-28 ￥3999\n", rows(list(mingxi)));
        tap(mingxi, R.id.rb_dingdan_buchang);
        assertEquals("补偿 2026-11-12 ￥88.5\n补偿 2026-10-31 ￥200\n", rows(list(mingxi)));
        tap(mingxi, R.id.rb_dingdan_tixian);
        assertEquals("提现 2026-11-15 -￥1500\n提现 2026-11-05 -￥3000\n", rows(list(mingxi)));
    }

    @Test
    public void recordDetailShowsItsOrderOrItsWithdrawalTimes() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000002");
        tap(wallet, R.id.ll_mingxi);
        Activity mingxi = AppRun.next(wallet);
        ListView all = list(mingxi);
        // Row 2 of the all tab is the 2026-11-05 income of order 4. Its expected title and buyer
        // are read from that order and its Albums object on the server.
        JsonObject order = Api.find("orders", "4"), album = order.getAsJsonObject("Albums");
        Activity income = detail(mingxi, all, 2, R.id.tv_name11, Api.str(album, "Title"));
        assertEquals(Api.str(order, "BuyerName"), text(income, R.id.tv_name22));
        assertEquals("￥899", text(income, R.id.tv_price));
        assertEquals("4", text(income, R.id.tv_id));
        assertEquals("2026-11-05 09:10:00", text(income, R.id.tv_name33));
        assertEquals("订单收入", text(income, R.id.tv_name44));
        // Row 0 is the newest record, the 1500 withdrawal. The wait is on tv_name44, and settle
        // then lets the remaining fields arrive before all six are read.
        Activity w = detail(mingxi, all, 0, R.id.tv_name44, "2026-11-16 10:25:00");
        settle();
        // Joining with single spaces checks six fields in one assertion; an empty field would show
        // as a doubled space.
        assertEquals("提现金额 ￥1500 w2 提现 提现已完成 2026-11-15 20:10:00", String.join(" ", text(w, R.id.tv_name), text(w, R.id.tv_price),
                text(w, R.id.tv_id), text(w, R.id.tv_name11), text(w, R.id.tv_name22), text(w, R.id.tv_name33)));
    }

    @Test
    public void anExpiredSessionShowsTheRecordsOwnDetailAndNoRecords() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000002");
        tap(wallet, R.id.ll_mingxi);
        Activity mingxi = AppRun.next(wallet);
        ListView all = list(mingxi);
        // AppRun.sp sets sessionToken to "gone" after the list has loaded. Both detail screens
        // below are then opened from rows the list already holds.
        AppRun.sp("sessionToken", "gone");
        // tv_name33 holds the record's own time, so the wait can pass even though the order lookup
        // fails.
        Activity income = detail(mingxi, all, 2, R.id.tv_name33, "2026-11-05 09:10:00");
        Activity w = detail(mingxi, all, 0, R.id.tv_name33, "2026-11-15 20:10:00");
        settle();
        // the order and the withdrawal lookups were refused: their fields stay empty
        assertEquals("￥899   订单收入", String.join(" ", text(income, R.id.tv_price), text(income, R.id.tv_name11), text(income, R.id.tv_name22), text(income, R.id.tv_name44)));
        // The empty tv_name44 leaves the trailing space.
        assertEquals("￥1500 提现已完成 ", String.join(" ", text(w, R.id.tv_price), text(w, R.id.tv_name22), text(w, R.id.tv_name44)));
        tap(wallet, R.id.ll_mingxi);
        Activity again = AppRun.next(wallet);
        // A new records screen opened without a valid session gets no rows on any tab, so the
        // empty note must show.
        for (int tab : new int[]{R.id.rb_mingxi_shouru, R.id.rb_dingdan_buchang, R.id.rb_dingdan_tixian}) tap(again, tab);
        settle();
        AppRun.waitText(again, "暂无明细");
    }

    @Test
    public void withdrawingLowersTheBalanceAndAddsARecord() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000002");
        AppRun.waitFor(() -> text(wallet, R.id.tv_jine).equals("2284.5"));
        tap(wallet, R.id.rl_yue);
        Activity yue = AppRun.next(wallet);
        AppRun.waitFor(() -> text(yue, R.id.yue).equals("￥2284.5"));
        tap(yue, R.id.iv_tixian);
        Activity tixian = AppRun.next(yue);
        type(tixian, R.id.et_money, "200");
        tap(tixian, R.id.rl_tixian);
        toast("提交成功");
        // The server balance is checked right after the success toast: 2284.5 − 200 = 2084.5.
        assertEquals(2084.5, account("2").get("Available").getAsDouble(), 0);
        // After the refresh the wallet's balance carries a ￥ sign, unlike the bare 2284.5 shown on
        // first load.
        AppRun.waitFor(() -> text(wallet, R.id.tv_jine).equals("￥2084.5"));
        assertEquals("￥2084.5", text(yue, R.id.yue));
        assertEquals("2084.5", text(tixian, R.id.tv_yue));
        // 2100 exceeds the new 2084.5 balance and is refused. The later total of 1084 = 2084.5 −
        // 1000.5 shows that it took nothing.
        type(tixian, R.id.et_money, "2100");
        tap(tixian, R.id.rl_tixian);
        toast("可提现金额不能超过余额");
        type(tixian, R.id.et_money, "1000.5");
        tap(tixian, R.id.rl_tixian);
        AppRun.waitFor(() -> text(wallet, R.id.tv_jine).equals("￥1084.0"));
        assertEquals(1084, account("2").get("Available").getAsDouble(), 0);
        assertEquals("￥1084.0", text(yue, R.id.yue));
        // the new withdrawals lead the withdrawal records; one is pending: no completion time yet
        tap(wallet, R.id.ll_mingxi);
        Activity mingxi = AppRun.next(wallet);
        tap(mingxi, R.id.rb_dingdan_tixian);
        ListView lv = list(mingxi);
        // The date of the two new records is read from the server's w4 record, not from the test's
        // clock. Its first 10 characters are the date part, and detail expects the time with the T
        // replaced by a space.
        String today = Api.str(Api.find("withdrawals", "w4"), "CreationTime");
        assertEquals("提现 " + today.substring(0, 10) + " -￥1000.5\n提现 " + today.substring(0, 10) + " -￥200\n"
                + "提现 2026-11-15 -￥1500\n提现 2026-11-05 -￥3000\n", rows(lv));
        Activity pending = detail(mingxi, lv, 0, R.id.tv_name33, today.replace("T", " "));
        settle();
        assertEquals("", text(pending, R.id.tv_name44));
    }

    @Test
    public void refusedWithdrawalsChangeNothing() throws Exception {
        AppRun.login("13800000002", "123456");
        // Opens the withdraw screen directly, with the balance and account given as the extras yue
        // and alinum.
        Intent i = new Intent().putExtra("yue", 2284.5).putExtra("alinum", "ajie@alipay.example");
        WoDe_QianBao_TiXian_Activity tixian = AppRun.start(WoDe_QianBao_TiXian_Activity.class, i);
        // Each pair is an input and the toast it must cause. An empty string and a lone "." both
        // count as empty, 99.9 is under the 100 minimum, and 2284.6 is 0.1 over the balance.
        for (String[] t : new String[][]{{"", "提现金额不能为空"}, {".", "提现金额不能为空"}, {"99.9", "可提现金额不能低于100元"}, {"2284.6", "可提现金额不能超过余额"}}) {
            type(tixian, R.id.et_money, t[0]);
            tap(tixian, R.id.rl_tixian);
            toast(t[1]);
        }
        // the server checks too: over the balance
        type(tixian, R.id.et_money, "2284.5");
        // The screen still holds 2284.5, so it accepts the amount. The server account now has only
        // 2000 and refuses it.
        account("2").addProperty("Available", 2000);
        tap(tixian, R.id.rl_tixian);
        toast("提交失败");
        // Nothing was written: the server still has 2 withdrawals and 8 fund records, as on the
        // records list before any withdrawal.
        assertEquals(2, AppServer.table("withdrawals").size());
        assertEquals(8, AppServer.table("funds").size());
    }

    @Test
    public void screensWithoutTheirAccountSurviveAWithdrawalTappedTwice() throws Exception {
        AppRun.login("13800000002", "123456");
        // While http and https are passed to AppRun.offline, the balance screen opened below gets
        // no account and its withdraw tap starts nothing. Calling it with no arguments lets
        // requests through again.
        AppRun.offline("http", "https");
        WoDe_QianBao_Activity wallet = AppRun.start(WoDe_QianBao_Activity.class, new Intent());
        tap(wallet, R.id.rl_yue);
        Activity failed = AppRun.next(wallet);
        settle();
        tap(failed, R.id.iv_tixian);
        assertNull(Shadows.shadowOf(failed).getNextStartedActivity());
        AppRun.offline();
        tap(wallet, R.id.rl_yue);
        Activity yue = AppRun.next(wallet);
        AppRun.waitFor(() -> text(yue, R.id.yue).equals("￥2284.5"));
        tap(yue, R.id.iv_tixian);
        Activity tixian = AppRun.next(yue);
        type(tixian, R.id.et_money, "200");
        // performClick and then tap press the button twice. The server must still end with one new
        // withdrawal (3 in all) and a single deduction to 2084.5.
        tixian.findViewById(R.id.rl_tixian).performClick();
        tap(tixian, R.id.rl_tixian);
        toast("提交成功");
        AppRun.waitFor(() -> text(yue, R.id.yue).equals("￥2084.5"));
        settle();
        assertEquals(3, AppServer.table("withdrawals").size());
        assertEquals(2084.5, account("2").get("Available").getAsDouble(), 0);
        // Both screens opened while offline keep their balance fields empty, so the two texts
        // joined give "".
        assertEquals("", text(wallet, R.id.tv_jine) + text(failed, R.id.yue));
    }

    @Test
    public void noRecordsShowsTheEmptyNote() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000003");
        tap(wallet, R.id.ll_mingxi);
        Activity mingxi = AppRun.next(wallet);
        // The adapter exists but holds 0 rows for a user with no records.
        assertEquals(0, list(mingxi).getAdapter().getCount());
        AppRun.waitText(mingxi, "暂无明细");
    }

    @Test
    public void bindingAnAlipayAccountKeepsItAndShowsItBack() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000003");
        tap(wallet, R.id.ll_zhifubao);
        // The wallet starts the bind screen for a result. The test starts that screen from the
        // recorded intent and later hands its result back by hand.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(wallet).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request code sent through a support
        // fragment carries the fragment's index above them.
        assertEquals(100, asked.requestCode & 0xffff);
        Activity bind = AppRun.start(WoDe_QianBao_ZhiFuBao_Activity.class, asked.intent);
        type(bind, R.id.et_alipaynum, "muzi@alipay.example");
        tap(bind, R.id.tv_getnum);
        toast("已发送验证码");
        // Once the code is sent, tv_getnum turns into a countdown that starts with digits.
        AppRun.waitFor(() -> text(bind, R.id.tv_getnum).matches("\\d+.*"));
        // UserApi.smsCodes holds the code sent to each phone number; here it is keyed by the
        // logged-in user's phone.
        type(bind, R.id.et_yanzheng, UserApi.smsCodes.get("13800000003"));
        tap(bind, R.id.rl_bangding);
        toast("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals("muzi@alipay.example", Api.str(account("3"), "Receivable"));
        ShadowActivity s = Shadows.shadowOf(bind);
        // receiveResult delivers the bind screen's result code and intent to the wallet, which
        // must then show the new account without reloading.
        Shadows.shadowOf(wallet).receiveResult(asked.intent, s.getResultCode(), s.getResultIntent());
        assertEquals("muzi@alipay.example", text(wallet, R.id.tv_alipaynum));
        tap(wallet, R.id.rl_yue);
        Activity yue = AppRun.next(wallet);
        AppRun.waitText(yue, "余额可提现到支付宝：muzi@alipay.example");
        tap(yue, R.id.iv_tixian);
        assertTrue(AppRun.next(yue) instanceof WoDe_QianBao_TiXian_Activity);
    }

    @Test
    public void bindingRefusesMissingInputAndAWrongCode() throws Exception {
        WoDe_QianBao_Activity wallet = wallet("13800000003");
        tap(wallet, R.id.ll_zhifubao);
        Activity bind = AppRun.next(wallet);
        tap(bind, R.id.tv_getnum);
        toast("支付宝账号不能为空");
        type(bind, R.id.et_alipaynum, "muzi@alipay.example");
        tap(bind, R.id.rl_bangding);
        toast("请输入验证码");
        tap(bind, R.id.tv_getnum);
        toast("已发送验证码");
        String code = UserApi.smsCodes.get("13800000003");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(bind, R.id.et_yanzheng, code.equals("000000") ? "111111" : "000000");
        tap(bind, R.id.rl_bangding);
        toast("请输入正确的验证码");
        assertFalse(bind.isFinishing());
        // The refused bind stores no Receivable on the account.
        assertNull(Api.str(account("3"), "Receivable"));
        AppRun.sp("sessionToken", "gone");
        // A fresh bind screen started after the session is gone must refuse to send a code and ask
        // for a login.
        Activity loggedOut = AppRun.start(WoDe_QianBao_ZhiFuBao_Activity.class, new Intent());
        type(loggedOut, R.id.et_alipaynum, "muzi@alipay.example");
        tap(loggedOut, R.id.tv_getnum);
        toast("发送失败请先登录");
    }
}
