// The app server replacement's wallet (UserFunds.*).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FundsApi {
    /** The user's account record, made empty on first use. */
    static JsonObject account(JsonObject u) {
        for (JsonElement e : AppServer.table("accounts")) if (Api.str(u, "Id").equals(Api.str(e.getAsJsonObject(), "UserId"))) return e.getAsJsonObject();
        JsonObject a = new JsonObject();
        a.addProperty("Id", "a" + Api.str(u, "Id"));
        a.addProperty("UserId", Api.str(u, "Id"));
        for (String k : new String[]{"Available", "Frozen", "TotalRevenue"}) a.addProperty(k, 0);
        AppServer.table("accounts").add(a);
        return a;
    }

    public static JsonObject UserFunds_CurrentAccount(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = account(u).deepCopy();
        o.addProperty("Success", true);
        return o;
    }

    public static JsonObject UserFunds_RecordsSearch(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : Api.all("funds")) if (Api.str(u, "Id").equals(Api.str(f, "UserId"))) l.add(0, f);
        l.sort((a, b) -> Api.str(b, "CreationTime").compareTo(Api.str(a, "CreationTime")));
        return Api.result(Api.page(l, p));
    }

    public static JsonObject UserFunds_WithdrawalGet(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject w = Api.find("withdrawals", String.valueOf(p.get("id")));
        if (w == null || !Api.str(u, "Id").equals(Api.str(w, "UserId"))) return Api.fail("提现记录不存在");
        JsonObject o = w.deepCopy();
        o.addProperty("Success", true);
        return o;
    }

    public static JsonObject UserFunds_WithdrawalAdd(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject a = account(u);
        if (Api.str(a, "Receivable") == null || Api.str(a, "Receivable").isEmpty()) return Api.fail("请先绑定支付宝");
        BigDecimal amount, available = a.get("Available").getAsBigDecimal();
        try {
            amount = new BigDecimal(p.get("amount"));
        } catch (RuntimeException e) {
            return Api.fail("提现金额不正确");
        }
        if (amount.compareTo(new BigDecimal(100)) < 0) return Api.fail("提现金额不能低于100元");
        if (amount.compareTo(available) > 0) return Api.fail("余额不足");
        a.addProperty("Available", available.subtract(amount));
        JsonObject w = new JsonObject(), f = new JsonObject();
        w.addProperty("Id", "w" + (AppServer.table("withdrawals").size() + 1));
        w.addProperty("UserId", Api.str(u, "Id"));
        w.addProperty("Amount", amount);
        w.addProperty("State", "Pending");
        w.addProperty("CreationTime", Api.now());
        AppServer.table("withdrawals").add(w);
        f.addProperty("Id", "f" + (AppServer.table("funds").size() + 1));
        f.addProperty("UserId", Api.str(u, "Id"));
        f.addProperty("Amount", amount);
        f.add("CreationTime", w.get("CreationTime"));
        f.add("AssociatedId", w.get("Id"));
        f.addProperty("FundsType", "Withdrew");
        AppServer.table("funds").add(f);
        return Api.ok();
    }

    public static JsonObject UserFunds_SendTelAccountChange(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        return UserApi.sendCode(Api.str(u, "LoginName"));
    }

    public static JsonObject UserFunds_VerifyTelAccountChange(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        return UserApi.verify(Api.str(u, "LoginName"), p.get("code"));
    }

    public static JsonObject UserFunds_ReceiveTelAccountChange(Map<String, String> p) {
        JsonObject r = UserFunds_VerifyTelAccountChange(p);
        if (!r.get("Success").getAsBoolean()) return r;
        if (p.get("receivable") == null || p.get("receivable").isEmpty()) return Api.fail("支付宝账号不能为空");
        JsonObject u = Api.user(p);
        account(u).addProperty("Receivable", p.get("receivable"));
        UserApi.smsCodes.remove(Api.str(u, "LoginName"));
        return r;
    }
}
