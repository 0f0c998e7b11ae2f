// The app server replacement's orders (Order.*).
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class OrderApi {
    /** The caller's own order named by the form's id, or null. */
    static JsonObject own(JsonObject u, Map<String, String> p) {
        JsonObject o = Api.find("orders", String.valueOf(p.get("id")));
        return o != null && Api.str(u, "Id").equals(Api.str(o, "UserId")) ? o : null;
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
        o.addProperty("CreationTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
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
        r.addProperty("Sign", "out_trade_no=\"" + Api.str(o, "Id") + "\"&subject=\"" + Api.str(o.getAsJsonObject("Albums"), "Title")
                + "\"&total_fee=\"" + Api.str(o, "Price") + "\"&sign=\"" + Integer.toHexString(o.toString().hashCode()) + "\"");
        return r;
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
