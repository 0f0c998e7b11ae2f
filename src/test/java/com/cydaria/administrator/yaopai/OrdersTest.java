/*
 * Robolectric tests drive the order list screen, WoDe_DingDan_Activity, for a customer account and
 * a photographer account against the orders that AppRun.server serves. The orders helper logs in
 * and walks through the Mine tab to the list screen. The tab helper then loads one status tab, and
 * rows, pos, row and open read its adapter or act on its rows. Tests change an order's State
 * directly with Api.find to mimic the server moving on. They then check the toast, the stored
 * State from state() and the refreshed rows. A list must come from tab() before any row helper is
 * used on it.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.OrderDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.OrderTuiKuanActivity;
import com.cydaria.administrator.yaopai.controller.activity.Order_TuiKuanShuoMing_Activity;
import com.cydaria.administrator.yaopai.controller.activity.PayActivity;
import com.cydaria.administrator.yaopai.controller.activity.ServiceDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_DingDan_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;


import server.Api;

import static com.cydaria.administrator.yaopai.AppRun.shownList;
import static com.cydaria.administrator.yaopai.AppRun.text;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Each test indexes both these tabs and its own expected arrays by the same position. The last
     * entry is the closed-orders tab, whose rows read 已关闭.
     */
    static final int[] TABS = {R.id.rb_dingdan_dfk, R.id.rb_dingdan_dqr, R.id.rb_dingdan_psz, R.id.rb_dingdan_ywc, R.id.rb_dingdan_ygb};

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from a fresh AppRun.server call before it
        // edits orders through Api.find.
        AppRun.server();
    }

    /** Logs in, opens the Mine tab (it writes the user's Type) and taps its orders row, as a user does. */
    private static Activity orders(String phone, String row) throws Exception {
        AppRun.sp("islogin", false); // as a logout leaves them, so that login waits for this login
        AppRun.sp("imToken", "");
        AppRun.login(phone, "123456");
        Activity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_menu_wode).performClick();
        // The phone must end in the stored CurrentId, so 13800000001 waits for CurrentId "1". This
        // means the Mine tab has loaded this user, and its row label (我的订单 for the customer, 订单管理
        // for the photographer) is the one clicked next.
        AppRun.waitFor(() -> phone.equals("1380000000" + SPUtils.getParam(main, "CurrentId", "")));
        AppRun.click(main, row);
        // AppRun.next returns the screen that main started from the tapped row.
        Activity a = AppRun.next(main);
        assertTrue(a instanceof WoDe_DingDan_Activity);
        return a;
    }

    /** Opens the tab and waits for its list to load; returns the shown list. */
    private static ListView tab(Activity a, int tab) throws Exception {
        // Clicking the radio button makes the screen load that status. The one-element array lets
        // the polling lambda hand the found list back out. The second idle lets the adapter finish
        // filling before the list is returned.
        a.findViewById(TABS[tab]).performClick();
        AppRun.idle();
        ListView[] l = new ListView[1];
        AppRun.waitFor(() -> (l[0] = shownList(a.getWindow().getDecorView())) != null && l[0].getAdapter() != null);
        AppRun.idle();
        return l[0];
    }

    /** Each row of the list as "title state contact". */
    private static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row from its current data, so a
            // list with no entries yields an empty string.
            View r = l.getAdapter().getView(i, null, l);
            b.append(text(r, R.id.tv_name)).append(' ').append(text(r, R.id.tv_state)).append(' ').append(text(r, R.id.tv_callname)).append('\n');
        }
        return b.toString();
    }

    private static int pos(ListView l, String title) {
        // The first row whose title matches wins. A title missing from this tab fails the test
        // with an AssertionError naming it.
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (text(l.getAdapter().getView(i, null, l), R.id.tv_name).equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    /** The row of the list that shows the title (as the adapter makes it, with its listeners). */
    private static View row(ListView l, String title) {
        // The view is newly built and is not the one on screen, but clicks on its children still
        // reach the listeners the adapter attached.
        return l.getAdapter().getView(pos(l, title), null, l);
    }

    /** Taps the row and returns the screen it opens. */
    private static Activity open(Activity a, ListView l, String title) {
        // Passes the fresh row and its position, the same pair a real tap on that item gives the
        // list's click listener.
        l.performItemClick(row(l, title), pos(l, title), 0);
        AppRun.idle();
        return AppRun.next(a);
    }

    private static String state(String id) {
        // Reads the server's copy of the order, not the screen. An order without a State field
        // makes getAsString fail with a NullPointerException.
        return Api.find("orders", id).get("State").getAsString();
    }

    @Test
    public void customerTabsListTheOrdersOfTheirState() throws Exception {
        Activity a = orders("13800000001", "我的订单");
        String[] expected = {
                "胡同里的日系写真 等待用户支付 光影阿杰\n梧桐区清新写真 等待用户支付 木子摄影\n",
                "宽窄巷子复古写真 用户已付款，等待摄影师确认 老周看世界\n故宫红墙婚纱 用户已付款，等待摄影师确认 光影阿杰\n",
                "京郊亲子时光 客户已付款，等待摄影师发片 光影阿杰\n郑州胶片写真 已确认发片，等待客户收片 小北\n",
                "京郊亲子时光 该订单已完成 光影阿杰\n故宫红墙婚纱 该订单已完成 光影阿杰\n",
                "洱海旅拍婚纱 该订单已关闭,已完成 老周看世界\n外滩夜色婚纱 该订单已关闭,无退款信息 木子摄影\n"};
        // Customer accounts label the first two tabs as awaiting payment and awaiting
        // confirmation. Compare the photographer labels checked in the next test.
        assertEquals("待付款|待确认", ((TextView) a.findViewById(TABS[0])).getText() + "|" + ((TextView) a.findViewById(TABS[1])).getText());
        for (int i = 0; i < TABS.length; i++) assertEquals(expected[i], rows(tab(a, i)));
        Api.sessions.clear(); // the session has ended: each tab shows an empty list
        // With the sessions cleared, a freshly started list screen must show an empty list in
        // every one of the five tabs instead of failing.
        AppRun.offline("http");
        Activity b = AppRun.start(WoDe_DingDan_Activity.class, new Intent());
        for (int i = 0; i < TABS.length; i++) assertEquals("", rows(tab(b, i)));
    }

    @Test
    public void photographerTabsShowTheBuyersAndAnEmptyList() throws Exception {
        Activity a = orders("13800000002", "订单管理");
        // Photographer rows show the buyer's name in the contact column. The closed tab has no
        // orders for this account, so its expected text is empty.
        String[] expected = {"胡同里的日系写真 已预约，未支付 小雨\n", "故宫红墙婚纱 请摄影师接单 小雨\n", "京郊亲子时光 客户已付款，等待摄影师发片 小雨\n",
                "长沙夜市复古大片 该订单已完成 阿满\n京郊亲子时光 该订单已完成 小雨\n胡同里的日系写真 该订单已完成 阿满\n故宫红墙婚纱 该订单已完成 小雨\n", ""};
        assertEquals("已预约|待接单", ((TextView) a.findViewById(TABS[0])).getText() + "|" + ((TextView) a.findViewById(TABS[1])).getText());
        for (int i = 0; i < TABS.length; i++) assertEquals(expected[i], rows(tab(a, i)));
        // The empty closed tab, loaded last in the loop, shows the no-orders message.
        AppRun.waitText(a, "暂无相关订单");
        ListView l = tab(a, 0);
        // The photographer's call button opens a chat with the buyer. Account 13800000001 is user
        // "1" by the CurrentId rule in orders().
        row(l, "胡同里的日系写真").findViewById(R.id.rl_call).performClick();
        assertEquals("1", RongIM.chatTarget);
        Activity d = open(a, l, "胡同里的日系写真");
        String t = AppRun.texts(d.getWindow().getDecorView());
        for (String s : new String[]{"已预约，未支付", "联系客户:", "客户姓名:", "小雨", "订单尚未交易", "备注:无"}) assertTrue(s, t.contains(s));
    }

    @Test
    public void payOpensThePayScreenAndCancelClosesTheOrder() throws Exception {
        Activity a = orders("13800000001", "我的订单");
        ListView l = tab(a, 0);
        // The pay button of an unpaid row opens PayActivity, which shows the order's contact,
        // album, photographer, phone and time.
        row(l, "梧桐区清新写真").findViewById(R.id.rl_pay).performClick();
        Activity pay = AppRun.next(a);
        assertTrue(pay instanceof PayActivity);
        String t = AppRun.texts(pay.getWindow().getDecorView());
        for (String s : new String[]{"小雨", "梧桐区清新写真", "木子摄影", "2026-12-12", "13800000001", "周末上午"}) assertTrue(s, t.contains(s));
        assertEquals("799|799", text(pay.getWindow().getDecorView(), R.id.tv_money) + "|" + text(pay.getWindow().getDecorView(), R.id.tv_sfmoney));
        pay.findViewById(R.id.btn_pay).performClick();
        // The pay button opens a popup window, and its confirm button starts the Alipay call,
        // which reports failure here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        toast("支付失败");
        // The order info sent to PayTask carries order id 5, the album title and the price 799
        // shown above.
        assertTrue(PayTask.lastOrderInfo, PayTask.lastOrderInfo.startsWith("out_trade_no=\"5\"&subject=\"梧桐区清新写真\"&total_fee=\"799\""));
        Api.find("orders", "6").addProperty("State", "WaitingReception"); // paid meanwhile: the server refuses to cancel
        row(l, "胡同里的日系写真").findViewById(R.id.iv_cancel).performClick();
        // Lets the refused cancel request finish. The row count then proves that a refusal leaves
        // both unpaid rows in place.
        WalletTest.settle();
        assertEquals(2, l.getAdapter().getCount());
        Api.find("orders", "6").addProperty("State", "WaitingPayment");
        row(l, "胡同里的日系写真").findViewById(R.id.iv_cancel).performClick();
        toast("取消成功");
        // Once the server accepts, order 6 is closed on the server, drops out of the unpaid tab
        // and heads the closed tab.
        assertEquals("Closed", state("6"));
        assertEquals("梧桐区清新写真 等待用户支付 木子摄影\n", rows(l));
        assertTrue(rows(tab(a, 4)).startsWith("胡同里的日系写真 该订单已关闭,无退款信息 光影阿杰\n"));
    }

    @Test
    public void photographerConfirmsAndCustomerMayAskARefund() throws Exception {
        Activity a = orders("13800000002", "订单管理");
        ListView l = tab(a, 1);
        View r = row(l, "故宫红墙婚纱");
        // In the awaiting-confirmation tab the same action button reads 接单 (accept) for the
        // photographer and 退款 (refund) for the customer.
        assertEquals("接单", text(r, R.id.tv_tuikuan));
        Api.find("orders", "7").addProperty("State", "Closed"); // closed meanwhile: the server refuses
        r.findViewById(R.id.tv_tuikuan).performClick();
        WalletTest.settle();
        // A refusal leaves the row and its state text unchanged.
        assertEquals("故宫红墙婚纱 请摄影师接单 小雨\n", rows(l));
        Api.find("orders", "7").addProperty("State", "WaitingReception");
        r.findViewById(R.id.tv_tuikuan).performClick();
        toast("接单成功");
        // Acceptance moves order 7 from WaitingReception to WaitingDelivery. The row leaves this
        // tab and appears in the delivery tab beside the order already there.
        assertEquals("WaitingDelivery", state("7"));
        assertEquals("", rows(l));
        assertEquals("故宫红墙婚纱 客户已付款，等待摄影师发片 小雨\n京郊亲子时光 客户已付款，等待摄影师发片 小雨\n", rows(tab(a, 2)));
        // Calling orders() again logs in as the customer in the same test and opens a second list
        // screen.
        Activity c = orders("13800000001", "我的订单");
        r = row(tab(c, 1), "宽窄巷子复古写真");
        assertEquals("退款", text(r, R.id.tv_tuikuan));
        r.findViewById(R.id.tv_tuikuan).performClick();
        Activity refund = AppRun.next(c);
        assertTrue(refund instanceof OrderTuiKuanActivity);
        // The refund screen shows order id 8 and the price 599 taken from the row it was opened
        // from.
        assertEquals("8|￥599", text(refund.getWindow().getDecorView(), R.id.tv_orderId) + "|" + text(refund.getWindow().getDecorView(), R.id.tv_tuikuanprice));
    }

    @Test
    public void photographerDeliversAndCustomerAccepts() throws Exception {
        Activity c = orders("13800000001", "我的订单");
        ListView l = tab(c, 2);
        // For the customer, the delivery-tab button reads 确认收片 (confirm receipt).
        assertEquals("确认收片", text(row(l, "京郊亲子时光"), R.id.tv_orderstate));
        row(l, "京郊亲子时光").findViewById(R.id.rl_pay).performClick();
        // Order 9 is still WaitingDelivery, so confirming receipt is refused and the state is
        // unchanged. Order 10 is WaitingAcceptance, so it becomes Completed and gains a
        // CompleteTime.
        toast("摄影师尚未发片");
        assertEquals("WaitingDelivery", state("9"));
        Activity d = open(c, l, "京郊亲子时光");
        assertEquals("客户已付款，等待摄影师发片", text(d.getWindow().getDecorView(), R.id.tv_state));
        row(l, "郑州胶片写真").findViewById(R.id.rl_pay).performClick();
        toast("已确认收片");
        assertEquals("Completed", state("10"));
        assertTrue(Api.find("orders", "10").has("CompleteTime"));
        Activity p = orders("13800000002", "订单管理");
        l = tab(p, 2);
        View r = row(l, "京郊亲子时光");
        // For the photographer, the same button reads 确认发片 (confirm delivery). It is refused with
        // the same message when the order is closed, and it moves WaitingDelivery to
        // WaitingAcceptance otherwise.
        assertEquals("确认发片", text(r, R.id.tv_orderstate));
        Api.find("orders", "9").addProperty("State", "Closed"); // closed meanwhile: the server refuses
        r.findViewById(R.id.rl_pay).performClick();
        toast("摄影师尚未发片");
        assertEquals("京郊亲子时光 客户已付款，等待摄影师发片 小雨\n", rows(l));
        Api.find("orders", "9").addProperty("State", "WaitingDelivery");
        r.findViewById(R.id.rl_pay).performClick();
        toast("已确认发片");
        assertEquals("WaitingAcceptance", state("9"));
        // The row is updated in place with the new state text rather than leaving the tab.
        assertEquals("京郊亲子时光 已确认发片，等待客户收片 小雨\n", rows(l));
    }

    @Test
    public void refundClosesTheOrderWithItsRefundPending() throws Exception {
        Activity c = orders("13800000001", "我的订单");
        row(tab(c, 2), "京郊亲子时光").findViewById(R.id.tv_tuikuan).performClick();
        Activity refund = AppRun.next(c);
        AppRun.waitText(refund, "京郊亲子时光");
        refund.findViewById(R.id.tv_tuikuanshuoming).performClick();
        Activity policy = AppRun.next(refund);
        assertTrue(policy instanceof Order_TuiKuanShuoMing_Activity);
        AppRun.waitText(policy, "约定拍摄日期前7天以上");
        refund.findViewById(R.id.rl_reason).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Picks the third reason in the picker dialog, with position 2 counted from zero. The
        // confirm button then copies the reason onto the refund screen.
        shownList(picker.getWindow().getDecorView()).performItemClick(null, 2, 0);
        AppRun.findText(picker.getWindow().getDecorView(), "确定").performClick();
        ((EditText) refund.findViewById(R.id.et_content)).setText("日期冲突");
        refund.findViewById(R.id.bt_tuikuan).performClick();
        toast("退款成功,请注意查收");
        JsonObject o = Api.find("orders", "9");
        // A submitted refund closes order 9 on the server with RefundState Pending and stores both
        // the chosen reason and the typed explanation.
        assertEquals("Closed Pending 计划有变,没时间消费 日期冲突", state("9") + " " + o.get("RefundState").getAsString() + " "
                + o.get("RefundReason").getAsString() + " " + o.get("RefundExplication").getAsString());
        Activity[] list = new Activity[1];
        // After success the refund screen starts a new list screen. The test polls for it because
        // it may start after a delay.
        AppRun.waitFor(() -> (list[0] = AppRun.next(refund)) != null);
        assertTrue(list[0] instanceof WoDe_DingDan_Activity);
        assertTrue(rows(tab(list[0], 4)).startsWith("京郊亲子时光 该订单已关闭,待受理 光影阿杰\n洱海旅拍婚纱"));
    }

    @Test
    public void orderDetailShowsTheOrderItsServiceAndChat() throws Exception {
        Activity c = orders("13800000001", "我的订单");
        Activity d = open(c, tab(c, 3), "故宫红墙婚纱");
        assertTrue(d instanceof OrderDetailActivity);
        String t = AppRun.texts(d.getWindow().getDecorView());
        for (String s : new String[]{"该订单已完成", "联系摄影师:", "光影阿杰", "13800000001", "故宫红墙婚纱", "￥3999", "2026-10-20", "2026-10-28 18:30:00", "备注:想在红墙下拍一组"}) assertTrue(s, t.contains(s));
        // The order number field shows the order's id, 1.
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_order_num));
        GridView grid = (GridView) d.findViewById(R.id.gv_detail);
        AppRun.waitText(d, "90张拍摄");
        // The service items of the album fill a six-cell grid, each with its own icon in the same
        // order as the texts.
        assertEquals("3小时\n90张拍摄\n21张精修\n拍摄3组\n提供2套服装\n提供化妆\n", AppRun.texts(grid));
        int[] icons = {R.mipmap.time, R.mipmap.image, R.mipmap.mobang, R.mipmap.group_paishe, R.mipmap.dress, R.mipmap.meizhuang};
        for (int i = 0; i < 6; i++) assertEquals(icons[i], Shadows.shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.bt_service).performClick();
        Activity service = AppRun.next(d);
        assertTrue(service instanceof ServiceDetailActivity);
        t = AppRun.texts(service.getWindow().getDecorView());
        for (String s : new String[]{"送原片", "外景", "赠送电子相册，可加急交片", "在红墙金瓦下留下你们的誓言", "3999"}) assertTrue(s, t.contains(s));
        d.findViewById(R.id.rl_call).performClick();
        // From the customer's detail screen the call button chats with the photographer, user "2",
        // with the title hello.
        assertEquals("2|hello", RongIM.chatTarget + "|" + RongIM.chatTitle);
    }
}
