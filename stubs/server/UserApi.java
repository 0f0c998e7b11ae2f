// The app server replacement's account methods (User.*).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserApi {
    /** LoginToken (kept by the app for the next start) -> user Id. */
    static final Map<String, String> loginTokens = new HashMap<>();
    /** The SMS codes sent, by phone (the SMS gateway stand-in also prints them). */
    public static final Map<String, String> smsCodes = new HashMap<>();
    /** tokenId of a session opened by User.OpenLogin for an unbound openid -> that openid. */
    static final Map<String, String> openIds = new HashMap<>();

    /** A new session for the user: SessionToken (the tokenId of later calls) and LoginToken. */
    static JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString(), loginToken = UUID.randomUUID().toString();
        Api.sessions.put(token, Api.str(u, "Id"));
        loginTokens.put(loginToken, Api.str(u, "Id"));
        JsonObject o = Api.ok();
        o.addProperty("SessionToken", token);
        o.addProperty("LoginToken", loginToken);
        o.addProperty("Id", Api.str(u, "Id"));
        o.addProperty("Name", Api.str(u, "NickName"));
        o.addProperty("Sex", Api.str(u, "Sex"));
        return o;
    }

    public static JsonObject byLoginName(String name) {
        for (JsonElement e : AppServer.table("users")) {
            if (e.getAsJsonObject().get("LoginName").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject sendCode(String tel) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
        return Api.ok();
    }

    static JsonObject verify(String tel, String code) {
        return code != null && code.equals(smsCodes.get(tel)) ? Api.ok() : Api.fail("验证码错误");
    }

    public static JsonObject User_Login(Map<String, String> p) {
        JsonObject u = byLoginName(p.get("loginname"));
        if (u == null || !u.get("Password").getAsString().equals(p.get("password"))) return Api.fail("用户名或密码错误");
        bind(u, p);
        return session(u);
    }

    /** With openUserBind=true, binds the WeChat openid of the tokenId's session (User.OpenLogin) to the user. */
    static void bind(JsonObject u, Map<String, String> p) {
        String openid = openIds.get(p.get("tokenId"));
        if ("true".equals(p.get("openUserBind")) && openid != null) u.addProperty("OpenId", openid);
    }

    /** A session for a WeChat openid: logged in as the user bound to it, else holding the openid for a bind. */
    public static JsonObject User_OpenLogin(Map<String, String> p) {
        for (JsonElement e : AppServer.table("users")) {
            if (p.get("openid").equals(Api.str(e.getAsJsonObject(), "OpenId"))) return session(e.getAsJsonObject());
        }
        String token = UUID.randomUUID().toString();
        openIds.put(token, p.get("openid"));
        JsonObject o = Api.ok();
        o.addProperty("SessionToken", token);
        return o;
    }

    public static JsonObject User_LoginWithToken(Map<String, String> p) {
        String id = loginTokens.get(p.get("token"));
        return id == null ? Api.fail("登录已失效") : session(Api.find("users", id));
    }

    public static JsonObject User_Logout(Map<String, String> p) {
        Api.sessions.remove(p.get("tokenId"));
        return Api.ok();
    }

    public static JsonObject User_CurrentUserDetail(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = u.deepCopy();
        o.remove("Password");
        JsonObject account = new JsonObject();
        account.add("Type", u.get("Type"));
        SignApi.applied(u, account);
        o.add("Account", account);
        o.addProperty("Success", true);
        return o;
    }

    public static JsonObject User_RelationsStatistics(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        String me = Api.str(u, "Id");
        Map<String, Integer> n = new HashMap<>();
        int own = 0;
        for (JsonElement e : AppServer.table("marks")) {
            JsonObject m = e.getAsJsonObject();
            String kind = Api.str(m, "Kind");
            if (me.equals(Api.str(m, "UserId"))) n.merge(kind, 1, Integer::sum);
            JsonObject album = "Albums".equals(kind) ? Api.find("albums", Api.str(m, "Id")) : null;
            if ("Photographer".equals(kind) && me.equals(Api.str(m, "Id")) || album != null && me.equals(Api.str(album, "UserId"))) own++;
        }
        JsonObject o = Api.ok();
        o.addProperty("AlbumsMarks", n.getOrDefault("Albums", 0));
        o.addProperty("ArticleThumbs", n.getOrDefault("Article", 0));
        o.addProperty("PhotographerMarks", n.getOrDefault("Photographer", 0));
        o.addProperty("MoteMarks", n.getOrDefault("Mote", 0));
        o.addProperty("MakeupArtistMarks", n.getOrDefault("MakeupArtist", 0));
        o.addProperty("OwnMarks", own);
        return o;
    }

    public static JsonObject User_SendTelResetPassWord(Map<String, String> p) {
        return byLoginName(p.get("tel")) == null ? Api.fail("该账户不存在") : sendCode(p.get("tel"));
    }

    public static JsonObject User_VerifyTelResetPassWord(Map<String, String> p) {
        return verify(p.get("tel"), p.get("code"));
    }

    public static JsonObject User_ReceiveTelResetPassWord(Map<String, String> p) {
        JsonObject u = byLoginName(p.get("tel"));
        if (u == null || !verify(p.get("tel"), p.get("code")).get("Success").getAsBoolean()) return Api.fail("验证码错误");
        u.addProperty("Password", p.get("password"));
        smsCodes.remove(p.get("tel"));
        return Api.ok();
    }

    public static JsonObject User_SendTelRegister(Map<String, String> p) {
        return byLoginName(p.get("tel")) != null ? Api.fail("该账户已存在") : sendCode(p.get("tel"));
    }

    public static JsonObject User_VerifyTelRegister(Map<String, String> p) {
        return verify(p.get("tel"), p.get("code"));
    }

    public static JsonObject User_ReceiveTelRegister(Map<String, String> p) {
        String tel = p.get("tel");
        if (byLoginName(tel) != null) return Api.fail("该账户已存在");
        if (!verify(p.get("tel"), p.get("code")).get("Success").getAsBoolean()) return Api.fail("验证码错误");
        JsonObject u = new JsonObject();
        u.addProperty("Id", String.valueOf(AppServer.table("users").size() + 1));
        u.addProperty("LoginName", tel);
        u.addProperty("Password", p.get("password"));
        u.addProperty("NickName", tel);
        u.addProperty("Type", 0);
        bind(u, p);
        AppServer.table("users").add(u);
        smsCodes.remove(tel);
        return Api.ok();
    }
}
