// The app server replacement's orders (Order.*).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OrderApi {
    /** The caller's own order named by the form's id, or null. */
    static JsonObject own(JsonObject u, Map<String, String> p) {
        JsonObject o = Api.find("orders", String.valueOf(p.get("id")));
        return o != null && Api.str(u, "Id").equals(Api.str(o, "UserId")) ? o : null;
    }

    /** The order named by the form's id if the caller is its photographer, or null. */
    static JsonObject shot(JsonObject u, Map<String, String> p) {
        JsonObject o = Api.find("orders", String.valueOf(p.get("id")));
        return o != null && Api.str(u, "Id").equals(Api.str(o.getAsJsonObject("Photographer"), "Id")) ? o : null;
    }

    /** The caller's orders as buyer or as photographer, in the form's states (a comma list), newest first. */
    static JsonObject search(Map<String, String> p, boolean buyer) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        List<String> states = Arrays.asList(String.valueOf(p.get("state")).split(","));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : Api.all("orders")) {
            String side = buyer ? Api.str(o, "UserId") : Api.str(o.getAsJsonObject("Photographer"), "Id");
            if (Api.str(u, "Id").equals(side) && (p.get("state") == null || states.contains(Api.str(o, "State")))) l.add(o);
        }
        l.sort((a, b) -> Api.str(b, "CreationTime").compareTo(Api.str(a, "CreationTime")));
        return Api.result(Api.page(l, p));
    }

    /** Moves the caller's order (as buyer or as photographer) from one of the states "from" to "to". */
    static JsonObject step(Map<String, String> p, boolean buyer, String from, String to) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = buyer ? own(u, p) : shot(u, p);
        if (o == null) return Api.fail("订单不存在");
        if (!Arrays.asList(from.split(",")).contains(Api.str(o, "State"))) return Api.fail("订单当前状态不能进行此操作");
        o.addProperty("State", to);
        return Api.ok();
    }

    public static JsonObject Order_OutSearch(Map<String, String> p) {
        return search(p, true);
    }

    public static JsonObject Order_InSearch(Map<String, String> p) {
        return search(p, false);
    }

    /** The order, flat, for its buyer or its photographer. */
    public static JsonObject Order_Get(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = own(u, p);
        if (o == null) o = shot(u, p);
        if (o == null) return Api.fail("订单不存在");
        JsonObject r = o.deepCopy();
        r.addProperty("Success", true);
        return r;
    }

    public static JsonObject Order_Cancel(Map<String, String> p) {
        return step(p, true, "WaitingPayment", "Closed");
    }

    public static JsonObject Order_Reception(Map<String, String> p) {
        return step(p, false, "WaitingReception", "true".equals(p.get("approved")) ? "WaitingDelivery" : "Closed");
    }

    public static JsonObject Order_Delivery(Map<String, String> p) {
        return step(p, false, "WaitingDelivery", "WaitingAcceptance");
    }

    public static JsonObject Order_Acceptance(Map<String, String> p) {
        JsonObject r = step(p, true, "WaitingAcceptance", "Completed");
        if (r.get("Success").getAsBoolean()) Api.find("orders", p.get("id")).addProperty("CompleteTime", Api.now());
        return r;
    }

    /** A refund of a paid order that is not completed: the order closes with its refund pending. */
    public static JsonObject Order_RefundApply(Map<String, String> p) {
        JsonObject r = step(p, true, "WaitingReception,WaitingDelivery,WaitingAcceptance", "Closed");
        if (!r.get("Success").getAsBoolean()) return r;
        JsonObject o = Api.find("orders", p.get("id"));
        o.addProperty("RefundState", "Pending");
        o.addProperty("RefundReason", p.get("reason"));
        o.addProperty("RefundExplication", p.get("explication"));
        return r;
    }

    public static JsonObject Order_Add(Map<String, String> p) {
        JsonObject u = Api.user(p), a = Api.find("albums", String.valueOf(p.get("albumsId")));
        if (u == null) return Api.fail("请先登录");
        if (a == null) return Api.fail("作品不存在");
        int id = 0;
        for (JsonObject o : Api.all("orders")) id = Math.max(id, Integer.parseInt(Api.str(o, "Id")));
        JsonObject o = new JsonObject(), al = new JsonObject(), ph = new JsonObject(), pu = Api.find("users", Api.str(a, "UserId"));
        o.addProperty("Id", String.valueOf(id + 1));
        o.addProperty("State", "WaitingPayment");
        o.addProperty("UserId", Api.str(u, "Id"));
        al.addProperty("AlbumsId", Api.str(a, "Id"));
        for (String k : new String[]{"Title", "Price", "Cover"}) al.add(k, a.get(k));
        o.add("Albums", al);
        ph.addProperty("Id", Api.str(pu, "Id"));
        ph.add("NickName", pu.get("NickName"));
        ph.add("Avatar", pu.get("Avatar"));
        o.add("Photographer", ph);
        o.addProperty("BuyerName", p.get("buyerName"));
        o.addProperty("BuyerTel", p.get("buyerTel"));
        o.addProperty("BuyerMemo", p.get("buyerMemo"));
        o.addProperty("AppointedTime", p.get("appointedTime"));
        o.add("Price", a.get("Price"));
        o.addProperty("CreationTime", Api.now());
        AppServer.table("orders").add(o);
        JsonObject r = Api.ok();
        r.addProperty("Result", Api.str(o, "Id"));
        return r;
    }

    /** The signed order string that the app hands to Alipay. */
    public static JsonObject Order_AlipayAppPayToken(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = own(u, p);
        if (o == null || !"WaitingPayment".equals(Api.str(o, "State"))) return Api.fail("订单无法支付");
        JsonObject r = Api.ok();
        // The sign is the hex hash code of the order's JSON, not an RSA signature made with the
        // merchant's key as Alipay's order strings carry.
        r.addProperty("Sign", "out_trade_no=\"" + Api.str(o, "Id") + "\"&subject=\"" + Api.str(o.getAsJsonObject("Albums"), "Title")
                + "\"&total_fee=\"" + Api.str(o, "Price") + "\"&notify_url=\"http://api.photoapp.example/alipay/notify\"&sign=\""
                + Integer.toHexString(o.toString().hashCode()) + "\"");
        return r;
    }

    /** Alipay's asynchronous notice (its notify_url): a paid order moves from WaitingPayment to WaitingReception and keeps its PaymentTime. */
    static String alipayNotify(Map<String, String> p) {
        synchronized (AppServer.class) {
            JsonObject o = Api.find("orders", String.valueOf(p.get("out_trade_no")));
            if (o == null || !"TRADE_SUCCESS".equals(p.get("trade_status"))) return "fail";
            if ("WaitingPayment".equals(Api.str(o, "State"))) {
                o.addProperty("State", "WaitingReception");
                o.addProperty("PaymentTime", Api.now());
            }
            return "success";
        }
    }

    /** The order as the server holds it (its state is set by Alipay's notice). */
    public static JsonObject Order_Refresh(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = own(u, p);
        if (o == null) return Api.fail("订单不存在");
        JsonObject r = Api.ok();
        r.addProperty("Id", Api.str(o, "Id"));
        r.addProperty("State", Api.str(o, "State"));
        return r;
    }
}
